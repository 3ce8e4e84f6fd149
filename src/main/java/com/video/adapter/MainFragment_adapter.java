/*
 * Supplies the five main tabs to a ViewPager, taking their titles from mTitles. Each page fragment
 * is built the first time getItem asks for it, stored in mFragments and returned again on later
 * requests. destroyItem does nothing, so pages that leave the window are kept rather than removed,
 * and getPositionFragment can reach any page built so far.
 */
package com.video.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.video.fragment.DianShiJu_fm;
import com.video.fragment.DianYing_fm;
import com.video.fragment.DongMan_fm;
import com.video.fragment.TuiJian_fm;
import com.video.fragment.ZongYi_fm;

public class MainFragment_adapter extends FragmentStatePagerAdapter {
    // 显示的文字
    private static final String[] mTitles = {"推荐", "电视剧", "电影", "综艺", "动漫"};
    // 已创建的Fragment
    private Fragment[] mFragments=new Fragment[5];
    // 构造方法
    public MainFragment_adapter(FragmentManager fm, Context context) {
        super(fm);
    }

    /**
     * 得到每个页面
     */
    @Override
    public Fragment getItem(int position) {
        // A cached page is returned as is, so each tab keeps a single fragment instance.
        if (mFragments[position]!=null){
            return mFragments[position];
        }
        switch (position){
            case 0:
                mFragments[0]=new TuiJian_fm();
                return mFragments[0];
            case 1:
                mFragments[1]=new DianShiJu_fm();
                return mFragments[1];
            case 2:
                mFragments[2]=new DianYing_fm();
                return mFragments[2];
            case 3:
                mFragments[3]=new ZongYi_fm();
                return mFragments[3];
            case 4:
                mFragments[4]=new DongMan_fm();
                return mFragments[4];
            default:
                return new TuiJian_fm();
        }
    }

    @Override
    public int getCount() {
        return mTitles.length;
    }

    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }

    public int getsize(){
        return mTitles.length;
    }

    /**
     * Returns null for a page that getItem has not built yet.
     */
    public Fragment getPositionFragment(int position) {
        return mFragments[position];
    }

    // 不销毁页面，保留已创建的Fragment
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
