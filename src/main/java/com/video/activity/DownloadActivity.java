/*
 * Hosts a two-page download screen: a ViewPager filled by DownloadFragmentAdapter and linked to a
 * sliding tab strip, with a back button and a batch button. The batch button and page changes
 * reach into the adapter's downloading and downloadend fields, which serve pages 0 and 1. Each use
 * checks those fields for null because a page's object may not exist yet.
 */
package com.video.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.privelin.Mytool;
import com.video.R;
import com.video.adapter.DownloadFragmentAdapter;

public class DownloadActivity extends AppCompatActivity {

    private Context context;
    private ViewPager viewPager;
    private DownloadFragmentAdapter downloadFragmentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_activity_download);
        Mytool.setTranslucentStatus(this,false);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        init();
    }

    private void init() {

        context=this;

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.batch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Batch acts only on the visible page: page 0 forwards to downloading and page 1
                // to downloadend. Any other index, or a page whose object is still null, does
                // nothing.
                if (viewPager.getCurrentItem()==0 && downloadFragmentAdapter.downloading!=null) {
                    downloadFragmentAdapter.downloading.batch();
                }
                else if (viewPager.getCurrentItem()==1 && downloadFragmentAdapter.downloadend!=null){
                    downloadFragmentAdapter.downloadend.batch();
                }
            }
        });

        SlidingTabLayout slidingTabLayout = findViewById(R.id.SlidingTabLayout);
        viewPager = findViewById(R.id.ViewPager);
        downloadFragmentAdapter = new DownloadFragmentAdapter(getSupportFragmentManager(), context);
        viewPager.setAdapter(downloadFragmentAdapter);
        viewPager.setCurrentItem(0);
        slidingTabLayout.setViewPager(viewPager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selecting page 1 calls downloadend.shuaxin, so the second page reloads each time
                // the user switches to it. Returning to page 0 triggers nothing.
                if (position==1 && downloadFragmentAdapter.downloadend!=null)downloadFragmentAdapter.downloadend.shuaxin();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The lifecycle overrides below only call through to the superclass.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
