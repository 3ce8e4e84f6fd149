/*
 * Supplies two pages to a ViewPager, a Downloading fragment and a Downloadend fragment, with
 * titles taken from mTitles. Each page's fragment is built on first request and kept in a public
 * field, so later requests return the same instance and callers can reach the pages through those
 * fields.
 */
package com.weldatra.heyou.jayca.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.weldatra.heyou.jayca.fragment.Downloadend;
import com.weldatra.heyou.jayca.fragment.Downloading;

public class DownloadFragmentAdapter extends FragmentPagerAdapter {

    /**
     * Page count and titles both come from this array, so its order must match the cases in
     * getItem.
     */
    private static final String[] mTitles = {"下载中","已完成"};
    public DownloadFragmentAdapter(FragmentManager fch, Context context) {
        super(fch);
    }

    public Downloading downloading=null;
    public Downloadend downloadend=null;

    @Override
    public Fragment getItem(int position) {
        switch (position) {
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

            // Any other position gets a fresh Downloading fragment that is not stored.
            default:
                return Downloading.newInstance();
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
        // pages are kept alive and reused, so nothing is destroyed here
    }
}
