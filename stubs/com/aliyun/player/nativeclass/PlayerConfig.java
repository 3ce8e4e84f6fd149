/*
 * Stand-in for the Aliyun player SDK's PlayerConfig: network timeout (ms), retries and the
 * request headers ("Name:value").
 */
package com.aliyun.player.nativeclass;

public class PlayerConfig {
    public int mNetworkTimeout;
    public int mNetworkRetryCount;
    private String[] customHeaders;

    public void setCustomHeaders(String[] headers) {
        customHeaders = headers;
    }

    public String[] getCustomHeaders() {
        return customHeaders;
    }
}
