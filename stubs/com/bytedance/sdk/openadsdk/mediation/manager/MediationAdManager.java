/*
 * Stand-in for the Bytedance (CSJ) ad SDK, which is not on Maven Central: only the members the app
 * calls. Loads succeed, a shown ad closes at once, feed ads add no view. Callbacks come on the main
 * looper.
 */
package com.bytedance.sdk.openadsdk.mediation.manager;

public class MediationAdManager {
    private boolean destroyed;

    /** After this the ad reports nothing more. */
    public void destroy() {
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
