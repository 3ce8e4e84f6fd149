package com.selrevan;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import java.io.File;

/**
 * Ad setup: the SDK init, the ad code ids, and the screens that show an interstitial (ChaActivity)
 * or a reward video (JLActivity).
 */
public class csj_init {

    public static String appId = "5000000";
    /** 插屏（全屏视频） */
    public static String cha2 = "900000001";
    /** 信息流 */
    public static String xxl = "900000002";
    /** 激励视频，竖屏 / 横屏 */
    public static String jlsp_s = "900000003";
    public static String jlsp_h = "900000004";

    /** How long (ms) an ad screen waits for its ad before giving up. */
    public static int timeOut = 5000;

    public interface AdvertisingStatus {
        void onAdShow(Activity activity);
    }

    /**
     * Once an ad has been shown, the marker file full.load lets later ad screens show an ad as soon
     * as it loads, without waiting for its cache.
     */
    public static AdvertisingStatus advertisingStatus = new AdvertisingStatus() {
        @Override
        public void onAdShow(Activity activity) {
            try {
                File file = new File(activity.getFilesDir().getAbsolutePath() + "/full.load");
                if (!file.exists()) {
                    file.createNewFile();
                }
            } catch (Exception e) {
                logs("full.load:" + e);
            }
        }
    };

    public static void init(Application application) {
        try {
            TTAdSdk.init(application, new TTAdConfig.Builder().appId(appId).appName(application.getPackageName()).build());
        } catch (Exception e) {
            logs("init:" + e);
        }
    }

    /***
     * 插屏广告
     */
    public static void goCha(Activity activity, String codeId) {
        Intent intent = new Intent(activity, ChaActivity.class);
        intent.putExtra("codeId", codeId);
        activity.startActivity(intent);
    }

    /***
     * 激励视频广告
     */
    public static void goJL(Activity activity, boolean isVertical) {
        Intent intent = new Intent(activity, JLActivity.class);
        if (isVertical) {
            intent.putExtra("isVertical", "1");
        }
        activity.startActivity(intent);
    }

    public static void logs(String msg) {
        Log.e("csj_init", String.valueOf(msg));
    }
}
