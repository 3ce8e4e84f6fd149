/*
 * Stand-in for the Bytedance (CSJ) ad SDK, which is not on Maven Central: only the members the app
 * calls. Loads succeed, a shown ad closes at once, feed ads add no view. Callbacks come on the main
 * looper.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdManager;

public class TTFullScreenVideoAd {

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    private final MediationAdManager mediationManager = new MediationAdManager();
    private FullScreenVideoAdInteractionListener listener;
    private boolean shown;

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    /** Shows nothing: reports show, completion and close; an ad shows once, a destroyed one never. */
    public void showFullScreenVideoAd(Activity activity) {
        if (shown || mediationManager.isDestroyed()) {
            return;
        }
        shown = true;
        TTAdSdk.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null || mediationManager.isDestroyed()) {
                    return;
                }
                listener.onAdShow();
                listener.onVideoComplete();
                listener.onAdClose();
            }
        });
    }

    public MediationAdManager getMediationManager() {
        return mediationManager;
    }
}
