/*
 * Stand-in for the Aliyun player SDK's PlayerConfig: network timeout (ms), retries and the
 * request headers ("Name:value").
 */
package com.aliyun.player.nativeclass;

public class PlayerConfig {
    public int mNetworkTimeout = 15000;
    public int mNetworkRetryCount = 2;
    private String[] customHeaders;

    public void setCustomHeaders(String[] headers) {
        customHeaders = headers;
    }

    public String[] getCustomHeaders() {
        return customHeaders;
    }
}
