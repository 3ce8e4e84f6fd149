/*
 * Pager adapter with four fixed tabs whose titles come from mTitles. getItem creates each ranking
 * fragment the first time its position is asked for and caches it in mFragments, so later calls
 * and getPositionFragment return that same instance. destroyItem has an empty body and does not
 * call the base class.
 */
package com.video.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.video.fragment.RankingDianShiJu_fm;
import com.video.fragment.RankingDianYing_fm;
import com.video.fragment.RankingDongMan_fm;
import com.video.fragment.RankingZongYi_fm;

public class BangDanFragment_adapter extends FragmentStatePagerAdapter {
    private static final String[] mTitles = { "剧集", "电影", "综艺", "动漫" };
    /**
     * Indexed like mTitles; a slot stays null until getItem fills it.
     */
    private Fragment[] mFragments = new Fragment[mTitles.length];

    public BangDanFragment_adapter(FragmentManager fm, Context mContext) {
        super(fm);
    }

    /**
     * 显示当前item的fragment
     * @param position 当前item的id
     * @return
     */
    @Override
    public Fragment getItem(int position) {
        // A cached fragment is returned as is, so each tab keeps one instance.
        if(mFragments[position]!=null){
            return mFragments[position];
        }
        switch (position) {
            case 0:
                mFragments[0] = new RankingDianShiJu_fm();
                return mFragments[0];
            case 1:
                mFragments[1] = new RankingDianYing_fm();
                return mFragments[1];
            case 2:
                mFragments[2] = new RankingZongYi_fm();
                return mFragments[2];
            case 3:
                mFragments[3] = new RankingDongMan_fm();
                return mFragments[3];
                default:
                    return new RankingDianShiJu_fm();
        }

    }

    /**
     * 页面的数量
     * @return
     */
    @Override
    public int getCount() {
        return mTitles.length;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }


    /**
     * 设置每个页面要显示的title
     * @param position
     * @return
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }

    /**
     * Gives the same count as getCount.
     */
    public int getsize(){
        return mTitles.length;
    }

    /**
     * Returns null for a tab that getItem has not created yet.
     */
    public Fragment getPositionFragment(int position){
        return mFragments[position];
    }
}
