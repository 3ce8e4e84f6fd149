package com.raltatix.download;

/**
 * 常量
 */
public class Constants {
    /**
     * 单个下载任务最大线程数
     */
    public static final int MAX_DOWNLOAD_THREADS = 3;
    /**
     * 最大下载任务数
     */
    public static final int MAX_DOWNLOAD_TASKS = 3;
    /**
     * 下载出错后，重试次数
     */
    public static final int MAX_RETRYCOUNT = 3;
}
