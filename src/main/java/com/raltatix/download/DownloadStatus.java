/*
 * Lists the states a download entry moves through in this package.
 */
package com.raltatix.download;

public enum DownloadStatus {
    idle,
    waiting,
    downloading,
    pauseed,//用户暂停
    completed,
    error,
    cancelled,
    pauseeding,
}
