/*
 * Stand-in for youth banner 1.x's com.youth.banner.listener.OnBannerListener (not on Maven
 * Central): a tap on a banner page reports its position in the images list.
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
