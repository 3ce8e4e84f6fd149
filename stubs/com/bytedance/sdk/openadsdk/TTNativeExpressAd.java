/*
 * Stand-in for the Bytedance (CSJ) ad SDK, which is not on Maven Central: only the members the app
 * calls. Loads succeed, a shown ad closes at once, feed ads add no view. Callbacks come on the main
 * looper.
 */
package com.bytedance.sdk.openadsdk;

import android.view.View;

public class TTNativeExpressAd {

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    private final String codeId;
    private ExpressAdInteractionListener listener;
    private boolean destroyed;

    TTNativeExpressAd(String codeId) {
        this.codeId = codeId;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /** The stand-in draws no ad, so rendering reports a failure and no view is handed out. */
    public void render() {
        TTAdSdk.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !destroyed) {
                    listener.onRenderFail(null, "no ad view in the stand-in (" + codeId + ")", 0);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
