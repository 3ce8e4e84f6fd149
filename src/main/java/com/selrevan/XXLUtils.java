/*
 * Loads one express feed ad for a code id and, once the SDK has rendered it, puts the ad's view
 * into the caller's container in place of whatever was there. The isCloss flag is shared by the
 * load and render callbacks. It lets closs stop an ad that arrives after the screen has given it
 * up, and closs also destroys the ad it holds.
 */
package com.selrevan;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.privelin.Mytool;

import java.util.List;

/**
 * A feed (信息流) ad shown inside a container of the calling screen, as wide as the container.
 */
public class XXLUtils {

    /**
     * Holds the loaded ad so that closs can destroy it; it is null before the load and after
     * closs.
     */
    private TTNativeExpressAd mTTAd;
    private boolean isCloss;

    public void show(final Activity activity, final ViewGroup container, String codeId, int widthPx) {
        if (activity == null || container == null) {
            return;
        }
        // The width is converted from pixels to dp because the SDK takes express sizes in dp; the
        // height is passed as 0.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setAdCount(1)
                .setExpressViewAcceptedSize(Mytool.px2dip(activity, widthPx), 0)
                .build();
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(activity);
        adNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                csj_init.logs("xxl " + code + "==" + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // Ignores a result that arrives after closs, and an empty or null list; only the
                // first ad is used.
                if (isCloss || ads == null || ads.size() == 0) {
                    return;
                }
                mTTAd = ads.get(0);
                mTTAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        // Showing an ad creates the full.load marker through the shared status
                        // hook.
                        csj_init.advertisingStatus.onAdShow(activity);
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        csj_init.logs("xxl render " + code + "==" + msg);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // Rendering can finish after closs or after the activity has begun
                        // finishing, so the view is added only while the screen is still live.
                        if (isCloss || view == null || activity.isFinishing()) {
                            return;
                        }
                        container.removeAllViews();
                        container.addView(view);
                    }
                });
                mTTAd.render();
            }
        });
    }

    /**
     * This may be called before the load returns; the flag then stops both callbacks from doing
     * anything.
     */
    public void closs() {
        isCloss = true;
        if (mTTAd != null) {
            mTTAd.destroy();
            mTTAd = null;
        }
    }
}
