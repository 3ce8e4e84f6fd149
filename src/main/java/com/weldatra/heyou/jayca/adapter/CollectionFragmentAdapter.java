/*
 * Feeds a two-page pager: the song collection first, then the playlist collection, titled from
 * mTitles. Each fragment is created on first request and kept in a public field so the host can
 * reach it. destroyItem is left empty, so pages are not detached when they scroll out of range.
 */
package com.weldatra.heyou.jayca.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.weldatra.heyou.jayca.fragment.CollectionDanFragment;
import com.weldatra.heyou.jayca.fragment.CollectionSongFragment;

public class CollectionFragmentAdapter extends FragmentPagerAdapter {
    /**
     * The array length sets the page count, and its order matches the cases in getItem.
     */
    private static final String[] mTitles = {"歌曲", "歌单"};
    public CollectionDanFragment danFragment=null;
    public CollectionSongFragment songFragment=null;
    public CollectionFragmentAdapter(FragmentManager fm, Context context) {
        super(fm);
    }
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                if (songFragment == null) {
                    songFragment = CollectionSongFragment.newInstance();
                }
                return songFragment;
            case 1:
                if (danFragment == null) {
                    danFragment = CollectionDanFragment.newInstance();
                }
                return danFragment;
            // getCount limits positions to 0 and 1, so the pager does not reach this branch.
            default:
                return CollectionSongFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        return mTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
