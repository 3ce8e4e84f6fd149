/*
 * Wraps a Media3 ExoPlayer behind PlayerInterface for audio playback with no video surface.
 * initPlayer() must run first: it builds the player, maps its state changes to PlaybackStatus
 * calls, and creates the Handler that progress updates are posted to. starPlayer() loads a URL and
 * starts a once-per-second Timer that, while playing, reports the position on the Handler's
 * thread. Closs() stops the timer, clears the handler and releases the player, after which every
 * control method quietly does nothing because player is null.
 */
package com.raltatix;

import android.app.Activity;
import android.os.Handler;
import android.widget.RelativeLayout;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class KingMediaMusicPlayer implements PlayerInterface {

    private ExoPlayer player;
    private PlaybackStatus playbackStatus;
    private Timer timer;
    private Handler handler;
    /**
     * Mirrors ExoPlayer's isPlaying, written on the player's callback thread and read by the timer
     * thread to decide whether to post progress.
     */
    private boolean isPlayinga;
    /**
     * Set by each starPlayer() call so FirstFrame() is reported once per loaded item, on the first
     * READY state.
     */
    private boolean isFirstFrame;
    private Activity activity;

    @Override
    public void initPlayer(Activity activity, RelativeLayout root, PlaybackStatus playbackStatus) {
        this.activity=activity;
        this.playbackStatus=playbackStatus;
        player = new ExoPlayer.Builder(activity).build();
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                Player.Listener.super.onPlaybackStateChanged(playbackState);
                if (playbackStatus == null) return;
                switch (playbackState) {
                    // Media3 numbers states 2 buffering, 3 ready, 4 ended; state 1 (idle) falls to
                    // default and is ignored.
                    case 2:
                        playbackStatus.Loading(true);
                        break;
                    case 3:
                        playbackStatus.Loading(false);
                        if (isFirstFrame) {
                            isFirstFrame = false;
                            playbackStatus.FirstFrame();
                        }
                        break;
                    case 4:
                        playbackStatus.PlayerComplete();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                Player.Listener.super.onPlayerError(error);
                if (playbackStatus == null) return;
                playbackStatus.PlayerErro();
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                Player.Listener.super.onIsPlayingChanged(isPlaying);
                isPlayinga = isPlaying;
            }
        });
        handler = new Handler();
    }


    @Override
    public void starPlayer(String url, Map<String, String> hs, long start_position) {
        if (player == null) return;
        isFirstFrame = true;
        // A URL that starts with http also covers https and goes through an HTTP data source that
        // can carry request headers and timeouts; any other URI uses the player's default sources.
        if (url.startsWith("http")) {
            MediaItem mediaItem = new MediaItem.Builder().setUri(url).build();
            DefaultHttpDataSource.Factory sf = new DefaultHttpDataSource.Factory();
            // Lets a redirect switch between http and https; without it such a redirect fails the
            // load.
            sf.setAllowCrossProtocolRedirects(true);
            if (hs != null && hs.size() > 0) {
                sf.setDefaultRequestProperties(hs);
            }
            sf.setReadTimeoutMs(10 * 1000);
            sf.setConnectTimeoutMs(10 * 1000);

            MediaSource sources = new DefaultMediaSourceFactory(activity).setDataSourceFactory(sf).createMediaSource(mediaItem);
            // start_position is in milliseconds; for example 30000 starts the item 30 seconds in.
            player.setMediaSource(sources, start_position);
            player.prepare();
            player.play();
        } else {
            MediaItem mediaItem = MediaItem.fromUri(url);
            player.setMediaItem(mediaItem, start_position);
            player.prepare();
            player.play();
        }
        // Cancels the previous item's timer so each starPlayer() leaves exactly one progress
        // ticker running.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        // Delay 0 and period 1000 ms: the first tick runs at once, then every second.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isPlayinga) {
                    // Copied to a local so a Closs() on another thread nulling handler between the
                    // check and post() does not hit a null.
                    Handler h = handler;
                    if (player != null && h != null && playbackStatus != null) {
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again on the handler thread because pause or Closs() may
                                // have happened after the post.
                                if (isPlayinga) {
                                    if (player != null && handler != null && playbackStatus != null) {
                                        // The long position is cast to int; values stay exact up
                                        // to about 24.8 days of milliseconds.
                                        playbackStatus.progress_ms((int) getCurrentPosition());
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }, 0, 1000);

    }

    @Override
    public void stopPlayer() {
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public void pause() {
        if (player != null) {
            player.pause();
        }
    }


    @Override
    public void resume() {
        if (player != null) {
            player.play();
        }
    }


    @Override
    public void setSpeed(float speea) {
        if (player != null) {
            player.setPlaybackSpeed(speea);
        }
    }

    @Override
    public void setNetSpeed(int quality) {

    }

    @Override
    public int getNetSpeed() {
        // Returns -1, as no network speed is measured here.
        return -1;
    }

    @Override
    public void seekTo(long position) {
        if (player != null) {
            player.seekTo(position);
        }
    }


    @Override
    public void setLoop(boolean x) {
        if (player != null) {
            if (x) {
                // REPEAT_MODE_ONE repeats only the current item; false turns repeat off.
                player.setRepeatMode(Player.REPEAT_MODE_ONE);
            } else {
                player.setRepeatMode(Player.REPEAT_MODE_OFF);
            }
        }
    }

    @Override
    public long getCurrentPosition() {
        // Returns -1 before initPlayer() or after Closs(), when no player exists.
        if (player == null) return -1;
        return player.getCurrentPosition();
    }


    @Override
    public long getDuration() {
        if (player == null) return -1;
        // getContentDuration() gives the length of the content itself; the library returns an
        // unset time value while it is still unknown.
        return player.getContentDuration();
    }

    @Override
    public boolean isPlaying() {
        if (player == null) return false;
        return player.isPlaying();
    }

    @Override
    public void setRenderMode(String mode) {

    }

    @Override
    public void Closs() {
        // The timer is cancelled first so no new progress task can be posted after the handler is
        // cleared.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (player != null) {
            // release() frees the player's resources; the field is then nulled so later calls are
            // skipped and initPlayer() is needed again.
            player.release();
            player = null;
        }
        if (playbackStatus != null) {
            playbackStatus = null;
        }
        if (activity != null) {
            activity = null;
        }
    }

}
