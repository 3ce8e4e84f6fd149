/*
 * Picks a default circle radius and spacing from the default display's width in pixels. The width
 * is read once, when the object is built, so later rotation or size changes are not reflected.
 */
package com.raltatix;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ParamsCreator {
    private int screenWidth;
    private int densityDpi;

    public ParamsCreator(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = manager.getDefaultDisplay().getWidth();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(displayMetrics);
        densityDpi = displayMetrics.densityDpi;
    }

    /**
     * Bands are checked from the largest threshold down; for example, 1080 gives 48, 720 gives 34,
     * and anything under 700 gives 30.
     */
    public int getDefaultCircleRadius(){
        int r;
        if (screenWidth >= 1400) {
            r = 50;
        } else if (screenWidth >= 1000) {
            r = 48;
        } else if (screenWidth >= 700) {
            r = 34;
        } else {
            r = 30;
        }
        return r;
    }

    /**
     * Same width bands as the radius, except that the two widest bands share 12; for example, 1080
     * gives 12, 720 gives 8 and 600 gives 5.
     */
    public int getDefaultCircleSpacing(){
        int mHorizontalSpacing;
        if (screenWidth >= 1400) {
            mHorizontalSpacing = 12;
        } else if (screenWidth >= 1000) {
            mHorizontalSpacing = 12;
        } else if (screenWidth >= 700) {
            mHorizontalSpacing = 8;
        } else {
            mHorizontalSpacing = 5;
        }
        return mHorizontalSpacing;
    }


}
