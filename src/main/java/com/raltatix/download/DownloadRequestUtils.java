/*
 * Holds one OkHttpClient for downloads. It is created lazily behind a synchronized getInstance, so
 * every caller shares the same client and settings.
 */
package com.raltatix.download;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 下载用的 OkHttpClient（单例，跟随重定向，带超时）。
 */
public class DownloadRequestUtils {
    private static volatile DownloadRequestUtils mInstance;
    private final OkHttpClient okHttpClient;

    private DownloadRequestUtils() {
        // Allows 15 s to connect and 30 s between reads. Redirects are followed, including those
        // between HTTP and HTTPS, and failed connections are retried.
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .followRedirects(true)
                .followSslRedirects(true)
                .retryOnConnectionFailure(true)
                .build();
    }

    public static synchronized DownloadRequestUtils getInstance() {
        if (mInstance == null) {
            mInstance = new DownloadRequestUtils();
        }
        return mInstance;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
