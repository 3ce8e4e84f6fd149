/*
 * Stand-in for the Bytedance (CSJ) ad SDK, which is not on Maven Central: only the members the app
 * calls. Loads succeed, a shown ad closes at once, feed ads add no view. Callbacks come on the main
 * looper.
 */
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    LOAD
}
