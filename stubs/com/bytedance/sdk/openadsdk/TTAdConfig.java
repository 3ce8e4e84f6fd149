/*
 * Stand-in for the Bytedance (CSJ) ad SDK, which is not on Maven Central: only the members the app
 * calls. Loads succeed, a shown ad closes at once, feed ads add no view. Callbacks come on the main
 * looper.
 */
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    private final String appId;

    private TTAdConfig(Builder b) {
        appId = b.appId;
    }

    public String getAppId() {
        return appId;
    }

    public static class Builder {
        private String appId;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(this);
        }
    }
}
