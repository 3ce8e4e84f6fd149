/*
 * Stand-in for the Aliyun player SDK's IPlayer: the listener types, modes and options the app
 * uses. States reported through OnStateChangedListener: 0 idle, 2 prepared, 3 started, 4 paused,
 * 5 stopped, 6 completion, 7 error.
 */
package com.aliyun.player;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;

public interface IPlayer {
    enum SeekMode {Accurate}

    enum ScaleMode {SCALE_ASPECT_FIT, SCALE_ASPECT_FILL}

    enum Option {DownloadBitrate}

    interface OnErrorListener {
        void onError(ErrorInfo errorInfo);
    }

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnCompletionListener {
        void onCompletion();
    }

    interface OnInfoListener {
        void onInfo(InfoBean infoBean);
    }

    interface OnLoadingStatusListener {
        void onLoadingBegin();

        void onLoadingProgress(int percent, float kbps);

        void onLoadingEnd();
    }

    interface OnStateChangedListener {
        void onStateChanged(int newState);
    }
}
