package com.privelin;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/***
 * 网络请求
 */
public class RequestUtils {

    private static volatile RequestUtils instance;

    private final OkHttpClient okHttpClient;

    private RequestUtils() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .followRedirects(true)
                .build();
    }

    public synchronized static RequestUtils getInstance() {
        if (instance == null) {
            instance = new RequestUtils();
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    private Request request(String url, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    builder.header(e.getKey(), e.getValue());
                }
            }
        }
        return builder.build();
    }

    /***
     * GET 文本；charset 为空时按 UTF-8。非 2xx 或网络错误时抛出异常
     */
    public String Get(String url, Map<String, String> headers, String charset) throws Exception {
        try (Response response = okHttpClient.newCall(request(url, headers)).execute()) {
            if (!response.isSuccessful()) {
                throw new Exception("HTTP " + response.code() + " " + url);
            }
            ResponseBody body = response.body();
            if (body == null) {
                return null;
            }
            return new String(body.bytes(), charset == null ? "UTF-8" : charset);
        }
    }

    /***
     * GET 字节；失败时为 null，调用方可以换备用地址
     */
    public byte[] GetBytes(String url, Map<String, String> headers) {
        try (Response response = okHttpClient.newCall(request(url, headers)).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                Mytool.logs("GetBytes " + response.code() + " " + url);
                return null;
            }
            return response.body().bytes();
        } catch (Exception e) {
            Mytool.logs("GetBytes " + url + " " + e);
            return null;
        }
    }
}
