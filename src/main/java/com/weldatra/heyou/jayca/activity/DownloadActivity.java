/*
 * Runs the download screen: a ViewPager with two pages tied to a sliding tab strip, and a bottom
 * menu opened from the gengduo view. The page at index 0 is served by the adapter's downloading
 * field and index 1 by downloadend. Both fields can still be null before the adapter builds them,
 * so every menu action and page refresh checks for null before forwarding. Selecting a page asks
 * that page's fragment to refresh.
 */
package com.weldatra.heyou.jayca.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.weldatra.heyou.jayca.R;
import com.weldatra.heyou.jayca.adapter.DownloadFragmentAdapter;
import com.flyco.tablayout.SlidingTabLayout;
import com.privelin.Mytool;

public class DownloadActivity extends AppCompatActivity {
    private Context context;
    private ViewPager viewPager;
    private DownloadFragmentAdapter downloadFragmentAdapter;
    /**
     * Kept as a field so a tap that arrives while the menu is showing is ignored instead of
     * stacking a second menu.
     */
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        Mytool.setTranslucentStatus(this, false);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        init();
    }

    private void init() {
        context = this;

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.gengduo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    return;
                }
                View d = LayoutInflater.from(context).inflate(R.layout.download_gengduo, null);
                // The window is changed only after show(), because AlertDialog installs its own
                // content when it is first shown, and that would replace an earlier setContentView
                // on the window.
                dialog = new AlertDialog.Builder(context).create();
                dialog.setCancelable(true);
                dialog.show();
                dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(lp);
                // A null background drops the dialog's default frame, so the inflated layout's own
                // background spans the full width at the bottom.
                dialog.getWindow().setBackgroundDrawable(null);
                dialog.getWindow().setContentView(d);
                // Start-all and stop-all only ever reach the index-0 fragment, so on any other
                // page those items and their x1/x2 companions are hidden.
                if (viewPager.getCurrentItem() != 0) {
                    d.findViewById(R.id.stop).setVisibility(View.GONE);
                    d.findViewById(R.id.start).setVisibility(View.GONE);
                    d.findViewById(R.id.x1).setVisibility(View.GONE);
                    d.findViewById(R.id.x2).setVisibility(View.GONE);
                }
                d.findViewById(R.id.quxiao).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                d.findViewById(R.id.piliang).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // Batch mode goes to the current page only; a page other than 0 or 1, or a
                        // fragment that is not built yet, makes the tap do nothing beyond closing
                        // the menu.
                        if (viewPager.getCurrentItem() == 0) {
                            if (downloadFragmentAdapter.downloading != null) {
                                downloadFragmentAdapter.downloading.batch();
                            }
                        } else if (viewPager.getCurrentItem() == 1) {
                            if (downloadFragmentAdapter.downloadend != null) {
                                downloadFragmentAdapter.downloadend.batch();
                            }
                        }
                    }
                });
                d.findViewById(R.id.stop).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // False means stop everything and true means start everything, as the
                        // start button below shows.
                        star2stopAll(false);
                    }
                });
                d.findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        star2stopAll(true);
                    }
                });
            }
        });

        SlidingTabLayout slidingTabLayout = findViewById(R.id.SlidingTabLayout);
        viewPager = findViewById(R.id.ViewPager);
        downloadFragmentAdapter = new DownloadFragmentAdapter(getSupportFragmentManager(), context);
        viewPager.setAdapter(downloadFragmentAdapter);// 为ViewPager设置适配器
        viewPager.setCurrentItem(0);
        slidingTabLayout.setViewPager(viewPager);
        // Each selected page reloads its list, so after switching tabs the list is rebuilt rather
        // than left as it was when that page was last shown.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 1 && downloadFragmentAdapter.downloadend != null) {
                    downloadFragmentAdapter.downloadend.shuaxin();
                } else if (position == 0 && downloadFragmentAdapter.downloading != null) {
                    downloadFragmentAdapter.downloading.shuaxin();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }
        });
    }


    /**
     * Forwards the start (true) or stop (false) flag to the index-0 fragment. If that fragment
     * does not exist yet, the user sees a short toast asking them to retry instead of the action
     * being dropped silently.
     */
    private void star2stopAll(boolean daizhong) {
        if (downloadFragmentAdapter.downloading == null) {
            Toast.makeText(context, "加载中，请一秒后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        downloadFragmentAdapter.downloading.star2stopAll(daizhong);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
