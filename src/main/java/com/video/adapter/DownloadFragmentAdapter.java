/*
 * Supplies a two-page pager with a downloading page and a completed page, titled from mTitles.
 * Each page fragment is created on first request and cached in a public field so other code can
 * reach it. A position other than 0 or 1 returns a new, uncached Downloading fragment.
 */
package com.video.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.video.fragment.Downloadend;
import com.video.fragment.Downloading;

public class DownloadFragmentAdapter extends FragmentPagerAdapter {
    private static final String[] mTitles = new String[] { "下载中","已完成"};
    public Downloading downloading = null;
    public Downloadend downloadend = null;

    public DownloadFragmentAdapter(FragmentManager fm, Context context) {
        super(fm);
    }
    @Override
    public Fragment getItem(int position) {
        switch (position){
            case 0:
                if (downloading==null){
                    downloading = Downloading.newInstance();
                }
                return downloading;
            case 1:
                if (downloadend==null){
                    downloadend = Downloadend.newInstance();
                }
                return downloadend;
        }
        return Downloading.newInstance();
    }

    @Override
    public int getCount() {
        // The page count equals the number of titles, so getItem and getPageTitle are only asked
        // for positions 0 and 1.
        return mTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }

    // Pages are kept alive: nothing is destroyed here
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
