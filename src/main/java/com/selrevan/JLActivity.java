/*
 * Shows one rewarded video ad and then closes itself: vertical when the intent has an "isVertical"
 * extra, horizontal otherwise. onCreate hides the system bars, builds the request with the
 * matching code id from csj_init, locks the screen orientation to match, then starts the request
 * and a timer of csj_init.timeOut. The SDK callbacks pass the ad to handleAD, which keeps only the
 * first ad, shows it, and finishes the activity when the ad is closed or skipped. The timer swaps
 * the card view for an exit view and finishes the activity if no ad has shown; onDestroy clears
 * the timer and handler so late callbacks do nothing.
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
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import java.io.File;

public class JLActivity extends Activity {
    /**
     * Posts the timeout task; null after onDestroy, and handleAD checks this first.
     */
    private Handler handler;
    /**
     * Becomes true in onAdShow; the timeout task finishes the activity only while it is still
     * false.
     */
    private boolean isAdShow;
    /**
     * The first accepted ad; once non-null, later handleAD calls return without showing anything.
     */
    private TTRewardVideoAd mTTRewardVideoAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //全屏隐藏系统栏
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = this.getWindow().getDecorView();
            // SDK 12 to 18: the bars are hidden without immersive mode.
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= 19) {
            // for new api versions.
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        setContentView(R.layout.activity_jlactivity);

        isAdShow = false;
        // Bound to the main thread's looper, so the timeout task can change views.
        handler = new Handler();

        AdSlot adSlot;
        // Only whether the extra exists matters: any non-null value picks the vertical ad. The
        // vertical request sets only the code id and orientation, while the horizontal one also
        // sets an ad count of 1 and the LOAD type.
        if (getIntent().getStringExtra("isVertical") != null) {
            //全屏竖广告
            adSlot = new AdSlot.Builder()
                    .setCodeId(csj_init.jlsp_s)
                    .setOrientation(TTAdConstant.VERTICAL)
                    .build();//必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL或TTAdConstant.VERTICAL


            try {
                // The portrait lock matches the vertical ad; exceptions are ignored so loading
                // continues.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } catch (Exception ignored) {
            }
        } else {
            //全屏横广告
            adSlot = new AdSlot.Builder()
                    .setCodeId(csj_init.jlsp_h)
                    .setAdCount(1)
                    .setAdLoadType(TTAdLoadType.LOAD)
                    .setOrientation(TTAdConstant.HORIZONTAL)//必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL或TTAdConstant.VERTICAL
                    .build();

            try {
                // The landscape lock matches the horizontal ad, and exceptions are ignored the
                // same way.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } catch (Exception ignored) {
            }
        }
        // Starts the request; the results come back only through the listener below.
        TTAdSdk.getAdManager().createAdNative(this).
                loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        // Logs "code==message" and closes at once instead of waiting for the
                        // timeout.
                        csj_init.logs(code + "==" + message);
                        finish();
                    }

                    //渲染广告前准备
                    @Override
                    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                        // When a full.load file exists in the app files directory, the ad is shown
                        // on load without waiting for caching; the guard in handleAD stops the
                        // later cached callback from showing it a second time.
                        if (new File(getFilesDir().getAbsolutePath() + "/full.load").exists()) {
                            handleAD(ad);
                        }
                    }

                    // Only the cached callback that carries the ad is used.
                    @Override
                    public void onRewardVideoCached() {
                    }


                    //视频素材加载完毕
                    @Override
                    public void onRewardVideoCached(TTRewardVideoAd ad) {
                        // Default path: show once the video is cached.
                        handleAD(ad);
                    }
                });


        // Fires once after csj_init.timeOut milliseconds unless onDestroy removes it first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    findViewById(R.id.shangCardView).setVisibility(View.GONE);
                    findViewById(R.id.exitView).setVisibility(View.VISIBLE);
                    // After the timeout, the exit view gives a way out, since the back key is
                    // swallowed.
                    findViewById(R.id.exitView).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                    // Example: an ad still loading when the timer fires is dropped, because once
                    // onDestroy has run, handler is null and handleAD returns at its first check.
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
     * Shows a rewarded ad at most once: skips the work after destruction, finishes on a null ad,
     * and ignores any ad after the first.
     */
    private void handleAD(TTRewardVideoAd ttRewardVideoAd) {
        if (handler == null) {
            return;
        }
        if (ttRewardVideoAd == null) {
            csj_init.logs("ttRewardVideoAd null");
            finish();
            return;
        }

        // Both the load and the cached callbacks can pass an ad; only the first one gets through.
        if (mTTRewardVideoAd != null) {
            return;
        }
        mTTRewardVideoAd = ttRewardVideoAd;

        mTTRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                // Keeps the timeout task from finishing the activity, then reports the show to
                // csj_init.advertisingStatus.
                isAdShow = true;
                csj_init.advertisingStatus.onAdShow(JLActivity.this);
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
            public void onVideoError() {
            }

            // The reward callbacks are empty, so no reward handling happens in this activity.
            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
            }

            @Override
            public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
            }

            @Override
            public void onSkippedVideo() {
                // Skipping logs the event and closes the activity without waiting for onAdClose.
                csj_init.logs("onSkippedVideo");
                finish();
            }

        });

        mTTRewardVideoAd.showRewardVideoAd(JLActivity.this);

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed, so leaving depends on the ad's close or skip, the exit view, an error
        // or the timeout.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Cancels the pending timeout task so it cannot run against a destroyed activity.
            handler.removeCallbacksAndMessages(null);
        }

        if (mTTRewardVideoAd != null && mTTRewardVideoAd.getMediationManager() != null) {
            // Releases the ad's mediation resources when a manager exists.
            mTTRewardVideoAd.getMediationManager().destroy();
        }

        // With handler null, a late handleAD call returns at once.
        handler = null;
        mTTRewardVideoAd = null;
        super.onDestroy();
    }

}
