/*
 * Stand-in for media3's ExoPlayer. It decodes and plays no sound: prepare() opens the source on a
 * worker thread to learn its length (standin.MediaProbe) while buffering, then reports ready;
 * while playing, a clock (SystemClock, times the speed) gives the position and the end is
 * reported as ended (or starts over with REPEAT_MODE_ONE). Callbacks run on the looper of the
 * thread that built it.
 */
package androidx.media3.exoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.source.MediaSource;

import java.util.ArrayList;
import java.util.List;

import standin.MediaProbe;

public class ExoPlayer implements Player {
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;
    private final Handler handler;
    private final List<Listener> listeners = new ArrayList<>();
    private MediaSource source;
    private int state = STATE_IDLE, repeatMode = REPEAT_MODE_OFF, generation;
    private boolean playWhenReady, playing;
    private long duration = TIME_UNSET, position, clockMark;
    private float speed = 1f;

    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            if (!playing) return;
            if (repeatMode == REPEAT_MODE_ONE) {
                seekTo(0);
            } else {
                position = duration;
                setPlaying(false);
                setState(STATE_ENDED);
            }
        }
    };

    private ExoPlayer(Looper looper) {
        handler = new Handler(looper);
    }

    public static class Builder {
        /**
         * The context is ignored here.
         */
        public Builder(Context context) {
        }

        public ExoPlayer build() {
            return new ExoPlayer(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        }
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setMediaSource(MediaSource mediaSource, long startPositionMs) {
        reset();
        source = mediaSource;
        position = Math.max(0, startPositionMs);
    }

    public void setMediaItem(MediaItem mediaItem, long startPositionMs) {
        setMediaSource(new MediaSource(mediaItem, null), startPositionMs);
    }

    /**
     * Unlike media3, which loads and decodes the media, this only probes the length on a new
     * thread, and a result from a superseded prepare is dropped by the generation check.
     */
    public void prepare() {
        if (source == null || state != STATE_IDLE) return;
        final int gen = ++generation;
        final MediaSource s = source;
        setState(STATE_BUFFERING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaProbe probe = null;
                Exception error = null;
                try {
                    probe = MediaProbe.probe(s.mediaItem.getUri(),
                            s.dataSourceFactory == null ? null : s.dataSourceFactory.getRequestProperties(),
                            s.dataSourceFactory == null ? 8000 : s.dataSourceFactory.getTimeoutMs());
                } catch (Exception e) {
                    error = e;
                }
                final MediaProbe p = probe;
                final Exception err = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (gen != generation) return;
                        if (p == null) {
                            setState(STATE_IDLE);
                            PlaybackException pe = new PlaybackException(String.valueOf(err), err);
                            for (Listener l : new ArrayList<>(listeners)) l.onPlayerError(pe);
                            return;
                        }
                        duration = p.durationMs;
                        position = Math.min(position, duration);
                        setState(STATE_READY);
                        updatePlaying();
                    }
                });
            }
        }).start();
    }

    public void play() {
        playWhenReady = true;
        updatePlaying();
    }

    public void pause() {
        playWhenReady = false;
        updatePlaying();
    }

    public void stop() {
        generation++;
        setPlaying(false);
        setState(STATE_IDLE);
    }

    public void release() {
        reset();
        listeners.clear();
    }

    public void setPlaybackSpeed(float speed) {
        position = getCurrentPosition();
        clockMark = SystemClock.uptimeMillis();
        this.speed = speed;
        scheduleEnd();
    }

    public void seekTo(long positionMs) {
        position = duration == TIME_UNSET ? Math.max(0, positionMs) : Math.min(Math.max(0, positionMs), duration);
        clockMark = SystemClock.uptimeMillis();
        // Goes straight from ended to ready, where media3 passes through buffering first.
        if (state == STATE_ENDED) setState(STATE_READY);
        updatePlaying();
        scheduleEnd();
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public long getCurrentPosition() {
        if (!playing) return position;
        // The position comes from the uptime clock scaled by the speed, not from rendered media.
        return Math.min(duration, position + (long) ((SystemClock.uptimeMillis() - clockMark) * speed));
    }

    public long getContentDuration() {
        return duration;
    }

    public boolean isPlaying() {
        return playing;
    }

    private void reset() {
        generation++;
        setPlaying(false);
        handler.removeCallbacks(end);
        state = STATE_IDLE;
        duration = TIME_UNSET;
        position = 0;
    }

    private void updatePlaying() {
        setPlaying(playWhenReady && state == STATE_READY);
    }

    private void setPlaying(boolean now) {
        if (now == playing) return;
        if (now) {
            clockMark = SystemClock.uptimeMillis();
        } else {
            position = getCurrentPosition();
        }
        playing = now;
        scheduleEnd();
        for (Listener l : new ArrayList<>(listeners)) l.onIsPlayingChanged(now);
    }

    private void scheduleEnd() {
        handler.removeCallbacks(end);
        if (playing) handler.postDelayed(end, (long) Math.ceil((duration - getCurrentPosition()) / speed));
    }

    private void setState(int s) {
        if (s == state) return;
        state = s;
        for (Listener l : new ArrayList<>(listeners)) l.onPlaybackStateChanged(s);
    }
}
