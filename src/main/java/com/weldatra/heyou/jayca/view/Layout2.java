/*
 * Builds a tabbed page of fragments inside a host view. init stores the activity, context and root
 * view, creates a MainFragment_adapter on the activity's support fragment manager, attaches it to
 * the ViewPager and binds the SlidingTabLayout to that pager. Tab reselection and page selection
 * are the only events handled: reselecting a tab calls Top() on that page's fragment, and
 * selecting a page enlarges its tab title. Three header views each open another activity.
 * SelectAgain reads genView and activity, so it must be called after init.
 */
package com.weldatra.heyou.jayca.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.weldatra.heyou.jayca.R;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.privelin.Mytool;
import com.video.activity.DownloadGroupActivity;
import com.video.activity.LiShiActivity;
import com.video.activity.SearchActivity;
import com.video.adapter.MainFragment_adapter;
import com.video.fragment.DianShiJu_fm;
import com.video.fragment.DianYing_fm;
import com.video.fragment.DongMan_fm;
import com.video.fragment.TuiJian_fm;
import com.video.fragment.ZongYi_fm;

public class Layout2 {
    private Activity activity;
    private Context context;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private MainFragment_adapter fragmentAdapter;
    private View genView;

    public void init(Activity activity, Context context, View genView) {
        this.genView = genView;
        this.activity = activity;
        this.context = context;
        initView(genView);
    }

    private void initView(View genView) {
        tabLayout = genView.findViewById(R.id.SlidingTabLayout);
        viewPager = genView.findViewById(R.id.ViewPager);
        // The cast requires the passed activity to be an AppCompatActivity, or init fails with a
        // ClassCastException.
        fragmentAdapter = new MainFragment_adapter(((AppCompatActivity) activity).getSupportFragmentManager(), context);
        // A limit of 1 keeps one page on each side of the current page attached.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(fragmentAdapter);
        tabLayout.setViewPager(viewPager);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {

            }

            @Override
            public void onTabReselect(int position) {
                // Each cast assumes that positions 0 to 4 hold these fragment types in this order.
                // A mismatch, or a fragment the adapter cannot return yet, throws; the exception
                // is logged and ignored. Any position above 4 does nothing.
                try {
                    switch (position) {
                        case 0:
                            ((TuiJian_fm) fragmentAdapter.getPositionFragment(position)).Top();
                            break;
                        case 1:
                            ((DianShiJu_fm) fragmentAdapter.getPositionFragment(position)).Top();
                            break;
                        case 2:
                            ((DianYing_fm) fragmentAdapter.getPositionFragment(position)).Top();
                            break;
                        case 3:
                            ((ZongYi_fm) fragmentAdapter.getPositionFragment(position)).Top();
                            break;
                        case 4:
                            ((DongMan_fm) fragmentAdapter.getPositionFragment(position)).Top();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Mytool.logs(e.toString());
                }
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every title is first reset to 16 and then the selected one is raised to 19. For
                // example, selecting page 2 leaves titles 0, 1, 3 and 4 at 16 and title 2 at 19.
                // This assumes getsize() equals the number of tabs.
                for (int i = 0; i < fragmentAdapter.getsize(); i++) {
                    tabLayout.getTitleView(i).setTextSize(16);
                }
                tabLayout.getTitleView(position).setTextSize(19);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
        // The pager starts on page 0 without calling onPageSelected, so the first title is
        // enlarged here by hand.
        tabLayout.getTitleView(0).setTextSize(19);
        // Each header click starts a new activity with an explicit intent and passes no extras.
        genView.findViewById(R.id.rl_home_top_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, SearchActivity.class));
            }
        });

        genView.findViewById(R.id.iv_look).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, LiShiActivity.class));
            }
        });
        genView.findViewById(R.id.iv_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, DownloadGroupActivity.class));

            }
        });
    }

    public void SelectAgain() {
        Mytool.setTranslucentStatus(activity, false);
        // The cast requires the root view's parent to be a LinearLayout, since only then are its
        // params LinearLayout.LayoutParams.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) genView.findViewById(R.id.root).getLayoutParams();
        // The margin is the sum of the two Mytool results; for example, 63 and 26 give a top
        // margin of 89.
        layoutParams.topMargin = Mytool.getStatusBarHeight(activity) + Mytool.di2px(context, 10);
        // The params are set back on the view so that the new margin takes effect in the next
        // layout pass.
        genView.findViewById(R.id.root).setLayoutParams(layoutParams);
    }
}
