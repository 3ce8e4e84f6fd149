/*
 * Adapts java.util.Observer to a typed callback: update ignores any payload that is not a
 * DownloadEntry and passes the rest to notifyUpdate.
 */
package com.raltatix.download;

import java.util.Observable;
import java.util.Observer;

/**
 * 下载状态观察者：DataChanger 每次上报状态时，把 DownloadEntry 交给 notifyUpdate（在上报的线程上调用）。
 */
public abstract class DataWatcher implements Observer {

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof DownloadEntry) {
            notifyUpdate((DownloadEntry) data);
        }
    }

    public abstract void notifyUpdate(DownloadEntry entry);
}
