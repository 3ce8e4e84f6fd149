/*
 * Shows one full-screen video ad in portrait and then closes itself. onCreate hides the system
 * bars, requests the ad with the code id from the intent extra "codeId", and starts a timer of
 * csj_init.timeOut. The SDK callbacks pass the ad to load, which keeps only the first ad, shows
 * it, and finishes the activity when the ad is closed. When the timer fires, it swaps the card
 * view for an exit view and finishes the activity if onAdShow has not fired yet. A load error
 * finishes the activity at once, and onDestroy clears the timer and handler so late callbacks do
 * nothing.
 */
package com.selrevan;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;

import java.io.File;

public class ChaActivity extends Activity {

    /**
     * Posts the timeout task; set to null in onDestroy, which load treats as a sign the activity
     * is gone.
     */
    private Handler handler;
    /**
     * The ad accepted by load; once non-null, every later load call returns without showing
     * anything.
     */
    private TTFullScreenVideoAd mTTFullScreenVideoAd;

    /**
     * Set to true by the ad's onAdShow callback and read by the timeout task to decide whether to
     * finish.
     */
    private boolean isAdShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //全屏隐藏系统栏
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = this.getWindow().getDecorView();
            // SDK 12 to 18 gets no immersive flag, only hidden navigation and fullscreen.
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= 19) {
            // for new api versions.
            View decorView = getWindow().getDecorView();
            // From SDK 19 the sticky immersive flag keeps the bars hidden, and they reappear only
            // briefly after a swipe.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        setContentView(R.layout.activity_cha);

        try {
            // Any exception from the orientation request is ignored so the ad request still goes
            // ahead.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ignored) {
        }

        isAdShow = false;


        // Created in onCreate on the main thread, so the timeout task also runs there and may
        // change views.
        handler = new Handler();

        //step2:创建TTAdNative对象,用于调用广告请求接口
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);

        //step3:创建全屏广告请求参数AdSlot,具体参数含义参考文档
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(getIntent().getStringExtra("codeId"))
                .setAdCount(1)
                .setAdLoadType(TTAdLoadType.LOAD)
                .setOrientation(TTAdConstant.VERTICAL)//必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL或TTAdConstant.VERTICAL
                .setMediationAdSlot(new MediationAdSlot.Builder().setBidNotify(false).build())
                .build();

        //step4:请求广告，调用全屏视频广告请求接口
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // Logs "code==message" and closes at once instead of waiting for the timeout.
                csj_init.logs(code + "==" + message);
                finish();
            }

            //全屏视频广告加载成功
            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                //存在 full.load 标记文件时直接展示
                if (new File(getFilesDir().getAbsolutePath() + "/full.load").exists()) {
                    // When a full.load file exists in the app files directory, the ad is shown as
                    // soon as it loads, before its media is cached; load's guard then stops the
                    // cached callback from showing it again.
                    load(ad);
                }
            }

            //全屏视频广告素材加载完毕
            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                // Default path: show once the media is cached; if the early path already showed an
                // ad, load returns without acting.
                load(ad);
            }

            // Only the cached callback that carries the ad is used; this one does nothing.
            @Override
            public void onFullScreenVideoCached() {
            }
        });

        // Runs once after csj_init.timeOut milliseconds unless onDestroy removes it first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    findViewById(R.id.shangCardView).setVisibility(View.GONE);
                    // After the timeout, the exit view becomes a tap target that finishes the
                    // activity, since the back key is blocked.
                    findViewById(R.id.exitView).setVisibility(View.VISIBLE);
                    findViewById(R.id.exitView).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                    // Example: if the timer fires before onAdShow sets isAdShow, the activity
                    // finishes, and once onDestroy sets handler to null, a late ad is dropped by
                    // load's first check.
                    if (!isAdShow) {
                        //超时内未调取到广告
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, csj_init.timeOut);
    }

    /**
     * Returns early if the activity is already destroyed, finishes on a null ad, and ignores any
     * ad after the first; otherwise it stores the ad, attaches callbacks and shows it.
     */
    private void load(TTFullScreenVideoAd videoAd) {
        if (handler == null) {
            return;
        }
        if (videoAd == null) {
            csj_init.logs("videoAd为空");
            finish();
            return;
        }
        // Both the loaded and the cached callbacks can deliver an ad, so this check keeps the
        // second one from being shown.
        if (mTTFullScreenVideoAd != null) {
            return;
        }
        mTTFullScreenVideoAd = videoAd;

        //设置广告互动监听回调
        mTTFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                csj_init.logs("onAdShow");
                // Marks the ad as shown so the timeout task leaves the activity open, then reports
                // the show to csj_init.advertisingStatus.
                isAdShow = true;
                csj_init.advertisingStatus.onAdShow(ChaActivity.this);
            }

            @Override
            public void onAdVideoBarClick() {
            }

            @Override
            public void onAdClose() {
                // Closing the ad also ends this activity.
                finish();
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onSkippedVideo() {
            }
        });


        //step5:在获取到广告后展示
        mTTFullScreenVideoAd.showFullScreenVideoAd(ChaActivity.this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the user can leave only through the ad's close, the exit
        // view, an error or the timeout.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Removes the pending timeout task so it cannot touch the views of a destroyed
            // activity.
            handler.removeCallbacksAndMessages(null);
        }

        if (mTTFullScreenVideoAd != null && mTTFullScreenVideoAd.getMediationManager() != null) {
            // Releases the ad's mediation resources when the SDK provides a manager.
            mTTFullScreenVideoAd.getMediationManager().destroy();
        }
        // With handler null, any late load call returns at its first check.
        handler = null;
        mTTFullScreenVideoAd = null;
        super.onDestroy();
    }
}
