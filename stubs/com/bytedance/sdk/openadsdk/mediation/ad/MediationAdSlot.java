/*
 * Stand-in for the Bytedance (CSJ) ad SDK, which is not on Maven Central: only the members the app
 * calls. Loads succeed, a shown ad closes at once, feed ads add no view. Callbacks come on the main
 * looper.
 */
package com.bytedance.sdk.openadsdk.mediation.ad;

public class MediationAdSlot {
    private final boolean bidNotify;

    private MediationAdSlot(boolean bidNotify) {
        this.bidNotify = bidNotify;
    }

    public boolean isBidNotify() {
        return bidNotify;
    }

    public static class Builder {
        private boolean bidNotify;

        public Builder setBidNotify(boolean bidNotify) {
            this.bidNotify = bidNotify;
            return this;
        }

        public MediationAdSlot build() {
            return new MediationAdSlot(bidNotify);
        }
    }
}
