/*
 * Stand-in for youth banner 1.x's com.youth.banner.Transformer (not on Maven Central): the page
 * animations setBannerAnimation takes. The app uses only Default, a plain slide.
 */
package com.youth.banner;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class Transformer {
    public static final Class<? extends ViewPager.PageTransformer> Default = DefaultTransformer.class;

    public static class DefaultTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
        }
    }
}
