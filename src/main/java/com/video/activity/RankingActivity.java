/*
 * Wires the back button, a ViewPager fed by BangDanFragment_adapter and a SlidingTabLayout bound
 * to that pager. Reselecting the current tab asks the adapter for that page's fragment and calls
 * its Top method. Each cast assumes the adapter places RankingDianShiJu_fm, RankingDianYing_fm,
 * RankingZongYi_fm and RankingDongMan_fm at positions 0 to 3.
 */
package com.video.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.privelin.Mytool;
import com.video.R;
import com.video.adapter.BangDanFragment_adapter;
import com.video.fragment.RankingDianShiJu_fm;
import com.video.fragment.RankingDianYing_fm;
import com.video.fragment.RankingDongMan_fm;
import com.video.fragment.RankingZongYi_fm;

/**
 * Ranking lists: the four tabs of BangDanFragment_adapter (剧集, 电影, 综艺, 动漫) over a ViewPager;
 * tapping the selected tab again scrolls its list to the top.
 */
public class RankingActivity extends AppCompatActivity {

    /**
     * Kept in a field so that the tab listener can look up page fragments later.
     */
    private BangDanFragment_adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_activity_ranking);
        Mytool.setTranslucentStatus(this, false);
        // setSystemUiVisibility replaces the whole flag set to request dark status bar icons, so
        // this call must come after anything else that sets those flags.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ViewPager viewPager = findViewById(R.id.ViewPager);
        adapter = new BangDanFragment_adapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(adapter);
        SlidingTabLayout tabLayout = findViewById(R.id.SlidingTabLayout);
        // setViewPager reads tab count and titles from the pager's adapter, so the adapter must be
        // set first.
        tabLayout.setViewPager(viewPager);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {

            }

            @Override
            public void onTabReselect(int position) {
                try {
                    // Each position must match the adapter's order; for example, reselecting tab 1
                    // calls Top on the RankingDianYing_fm page. A fragment of a different type
                    // throws ClassCastException and a null fragment throws on the call, and both
                    // are caught below. Positions outside 0 to 3 do nothing.
                    switch (position) {
                        case 0:
                            ((RankingDianShiJu_fm) adapter.getPositionFragment(position)).Top();
                            break;
                        case 1:
                            ((RankingDianYing_fm) adapter.getPositionFragment(position)).Top();
                            break;
                        case 2:
                            ((RankingZongYi_fm) adapter.getPositionFragment(position)).Top();
                            break;
                        case 3:
                            ((RankingDongMan_fm) adapter.getPositionFragment(position)).Top();
                            break;
                    }
                } catch (Exception e) {
                    // A failure here is only logged, so reselecting a tab does not crash the
                    // screen.
                    e.printStackTrace();
                    Mytool.logs(e.toString());
                }
            }
        });
    }
}
