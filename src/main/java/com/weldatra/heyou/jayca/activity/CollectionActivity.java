/*
 * Screen for the user's collections: a SlidingTabLayout over a ViewPager whose pages come from
 * CollectionFragmentAdapter. On every onResume it takes the shared PlayControl, moves its play bar
 * view into this screen, and registers itself for play callbacks. onDestroy removes that callback
 * again. Only song-change events are passed on, to the adapter's songs fragment.
 */
package com.weldatra.heyou.jayca.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.privelin.Mytool;
import com.weldatra.heyou.jayca.R;
import com.weldatra.heyou.jayca.adapter.CollectionFragmentAdapter;
import com.weldatra.heyou.jayca.utils.PlayControl;
import com.weldatra.heyou.jayca.utils.PlayControlState;

/**
 * "我的收藏": tab 歌曲 (CollectionSongFragment) and tab 歌单 (CollectionDanFragment) over a ViewPager,
 * with the shared play bar below. A song change is handed on to the songs tab for its highlight.
 */
public class CollectionActivity extends AppCompatActivity implements PlayControl.CallBack {
    private Context context;
    private ViewPager viewPager;
    private CollectionFragmentAdapter collectionFragmentAdapter;
    private LinearLayout music_playbarLayout;
    private PlayControl playControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        Mytool.setTranslucentStatus(this, false);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        init();
    }

    private void init() {
        context = this;
        // Container at the bottom that receives the shared play bar view each time the screen
        // resumes.
        music_playbarLayout = (LinearLayout) findViewById(R.id.music_playbar);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        SlidingTabLayout slidingTabLayout = findViewById(R.id.SlidingTabLayout);
        viewPager = findViewById(R.id.ViewPager);
        collectionFragmentAdapter = new CollectionFragmentAdapter(getSupportFragmentManager(), context);
        viewPager.setAdapter(collectionFragmentAdapter);
        viewPager.setCurrentItem(0);
        // The tab layout reads its titles and count from the adapter, so the adapter must be set
        // on the pager before this call.
        slidingTabLayout.setViewPager(viewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The callback is registered under the class name, which is the same key removeCallBack
        // uses in onDestroy.
        playControl = PlayControl.getInstance((Activity) context);
        addBarView();
        playControl.addCallBack(getClass().getName(), this);
    }

    @Override
    protected void onDestroy() {
        if (playControl != null) {
            playControl.removeCallBack(getClass().getName());
        }
        super.onDestroy();
    }

    private void addBarView() {
        // A View can have only one parent, and addView throws if v is still attached elsewhere. So
        // the old parent is emptied first; removeAllViews clears every child of that parent, not
        // only the bar.
        music_playbarLayout.removeAllViews();
        View v = playControl.playBarView;
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        music_playbarLayout.addView(v);
    }

    @Override
    public void onStateChange(PlayControlState state) {
        // songFragment may still be null if the adapter has not created that page yet, and then
        // the change is skipped.
        if (state == PlayControlState.NextPlayMusicChange && collectionFragmentAdapter.songFragment != null) {
            collectionFragmentAdapter.songFragment.MusicChange(playControl.CurrentPlayingData);
        }
    }

    @Override
    public void onPlaybackProgress(int progress) {

    }
}
