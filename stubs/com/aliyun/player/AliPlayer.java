/*
 * Stand-in for the Aliyun player SDK's AliPlayer. It draws nothing: prepare() opens the source on
 * a worker thread to learn its length (standin.MediaProbe), then reports loading end and
 * prepared; start() runs a clock (SystemClock, times the speed) that reports the position every
 * 500 ms and completion at the end. Callbacks run on the looper of the thread that created it.
 */
package com.aliyun.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.source.UrlSource;

import java.util.HashMap;
import java.util.Map;

import standin.MediaProbe;

public class AliPlayer implements IPlayer {
    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private OnErrorListener errorListener;
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnInfoListener infoListener;
    private OnLoadingStatusListener loadingListener;
    private OnStateChangedListener stateListener;
    private PlayerConfig config = new PlayerConfig();
    private UrlSource source;
    private Surface surface;
    private ScaleMode scaleMode = ScaleMode.SCALE_ASPECT_FIT;
    private String traceId;
    private int state;
    private int generation;
    private long startTime, duration, position, clockMark;
    private float speed = 1f, bitrate;
    private boolean loop;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (state != 3) return;
            long pos = getCurrentPosition();
            if (pos >= duration) {
                if (loop) {
                    seekTo(0, SeekMode.Accurate);
                } else {
                    position = duration;
                    setState(6);
                    if (completionListener != null) completionListener.onCompletion();
                    return;
                }
            } else if (infoListener != null) {
                infoListener.onInfo(new InfoBean(InfoCode.CurrentPosition, pos));
            }
            handler.postDelayed(this, 500);
        }
    };

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setOnErrorListener(OnErrorListener l) {
        errorListener = l;
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        completionListener = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        infoListener = l;
    }

    public void setOnLoadingStatusListener(OnLoadingStatusListener l) {
        loadingListener = l;
    }

    public void setOnStateChangedListener(OnStateChangedListener l) {
        stateListener = l;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    /**
     * Empty here; the SDK redraws for the new surface size.
     */
    public void surfaceChanged() {
    }

    public PlayerConfig getConfig() {
        return config;
    }

    public void setConfig(PlayerConfig config) {
        this.config = config;
    }

    public void setStartTime(long ms, SeekMode mode) {
        startTime = ms;
    }

    public void setDataSource(UrlSource source) {
        this.source = source;
    }

    public void prepare() {
        final int gen = ++generation;
        final String uri = source == null ? null : source.getUri();
        final Map<String, String> headers = new HashMap<>();
        if (config.getCustomHeaders() != null) {
            for (String h : config.getCustomHeaders()) {
                int i = h.indexOf(':');
                if (i > 0) headers.put(h.substring(0, i), h.substring(i + 1));
            }
        }
        final int timeout = config.mNetworkTimeout, tries = config.mNetworkRetryCount + 1;
        if (loadingListener != null) loadingListener.onLoadingBegin();
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaProbe probe = null;
                Exception error = null;
                for (int i = 0; i < tries && probe == null; i++) {
                    try {
                        if (uri == null) throw new IllegalStateException("no data source");
                        probe = MediaProbe.probe(uri, headers, timeout);
                    } catch (Exception e) {
                        error = e;
                    }
                }
                final MediaProbe p = probe;
                final Exception err = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (gen != generation) return;
                        if (loadingListener != null) loadingListener.onLoadingEnd();
                        if (p == null) {
                            setState(7);
                            if (errorListener != null) errorListener.onError(new ErrorInfo(String.valueOf(err)));
                            return;
                        }
                        duration = p.durationMs;
                        bitrate = p.bitrate;
                        position = Math.min(Math.max(0, startTime), duration);
                        setState(2);
                        if (preparedListener != null) preparedListener.onPrepared();
                    }
                });
            }
        }).start();
    }

    public void start() {
        if (state == 2 || state == 4) {
            clockMark = SystemClock.uptimeMillis();
            setState(3);
            handler.removeCallbacks(tick);
            handler.postDelayed(tick, 500);
        }
    }

    public void pause() {
        if (state == 3) {
            position = getCurrentPosition();
            handler.removeCallbacks(tick);
            setState(4);
        }
    }

    public void stop() {
        generation++;
        handler.removeCallbacks(tick);
        position = 0;
        if (state != 0) setState(5);
    }

    /**
     * Empty here; the SDK clears the last frame shown.
     */
    public void clearScreen() {
    }

    public void release() {
        stop();
        errorListener = null;
        preparedListener = null;
        completionListener = null;
        infoListener = null;
        loadingListener = null;
        stateListener = null;
    }

    public void setSpeed(float speed) {
        position = getCurrentPosition();
        clockMark = SystemClock.uptimeMillis();
        this.speed = speed;
    }

    public void seekTo(long ms, SeekMode mode) {
        position = Math.min(Math.max(0, ms), duration);
        clockMark = SystemClock.uptimeMillis();
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public long getCurrentPosition() {
        if (state != 3) return position;
        return Math.min(duration, position + (long) ((SystemClock.uptimeMillis() - clockMark) * speed));
    }

    public long getDuration() {
        return duration;
    }

    public void setScaleMode(ScaleMode mode) {
        scaleMode = mode;
    }

    public Object getOption(Option option) {
        return option == Option.DownloadBitrate ? Float.valueOf(bitrate) : null;
    }

    private void setState(int s) {
        state = s;
        if (stateListener != null) stateListener.onStateChanged(s);
    }
}
