/*
 * Turns headset and media-button presses into command codes 1, 2 or 3 delivered to an
 * EarphoneControl.Callback, and publishes track metadata to the same media session. init must run
 * first: it releases any earlier session, then creates a daemon Timer, a Handler that forwards
 * each message's what to the callback, and an active MediaSession using the button callback. A
 * headset hook key press is counted and resolved one second later by an MTask, while the other
 * media keys are debounced for one second through isRun. release undoes init and leaves key
 * handling off.
 */
package com.weldatra.heyou.jayca.utils;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.weldatra.heyou.jayca.data.MusicData;
import com.privelin.Mytool;

import java.util.Timer;
import java.util.TimerTask;

public class EarphoneControl {
    private MediaSession mMediaSession;
    /**
     * True while media keys are accepted; it is cleared during each one-second debounce window and
     * by release.
     */
    private boolean isRun;
    /**
     * Number of hook presses seen in the current one-second window, from 0 to 2; both the session
     * callback and MTask read and reset it under the instance lock.
     */
    private int clickCount;
    private Handler mhHandler;
    private Context context;
    private Timer timer;
    private MTask myTimer;

    private MediaSession.Callback callback = new MediaSession.Callback() {
        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
            try {
                if (Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonIntent.getAction())) {
                    KeyEvent event = mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                    int keyCode = event.getKeyCode();
                    // Each press delivers a down event and an up event; acting only on up counts
                    // the press once.
                    if (event.getAction() == KeyEvent.ACTION_UP) {//防止up,down两次
                        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {//双击，单击模式
                            synchronized (EarphoneControl.this) {
                            // Example: two presses within a second leave the count at 2, so MTask
                            // sends 2 when it fires; a third press cancels that task and sends 3
                            // at once.
                            if (clickCount == 0) {//单击，双击定时器
                                clickCount++;
                                myTimer = new MTask();
                                timer.schedule(myTimer, 1000);
                            } else if (clickCount == 1) {
                                clickCount++;
                            } else if (clickCount == 2) {
                                clickCount = 0;
                                myTimer.cancel();
                                mhHandler.sendEmptyMessage(3);
                            }
                            }
                        } else {//式别耳机
                            // Play/pause and pause both map to code 1, next maps to 2 and previous
                            // maps to 3, each sent after the one-second delay; presses during that
                            // delay fall through to the default handling.
                            if (isRun && keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {//播放暂停符
                                isRun = false;
                                mhHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        isRun = true;
                                        mhHandler.sendEmptyMessage(1);
                                    }
                                }, 1000);
                                // Returning true marks the event as handled by this session.
                                return true;
                            } else if (isRun && keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {//播放暂停符
                                isRun = false;
                                mhHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        isRun = true;
                                        mhHandler.sendEmptyMessage(1);
                                    }
                                }, 1000);
                                return true;
                            } else if (isRun && keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {//下一曲
                                isRun = false;
                                mhHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        isRun = true;
                                        mhHandler.sendEmptyMessage(2);
                                    }
                                }, 1000);
                                return true;
                            } else if (isRun && keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {//上一曲
                                isRun = false;
                                mhHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        isRun = true;
                                        mhHandler.sendEmptyMessage(3);
                                    }
                                }, 1000);
                                return true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Mytool.logs(e.toString());
            }
            // Key-down events, unknown keys and presses during a debounce window all go to the
            // default handling.
            return super.onMediaButtonEvent(mediaButtonIntent);
        }

    };

    /**
     * 延迟等待时间 单击1  双击2  上一曲3
     */
    public interface Callback{
        /**
         * Receives 1 for a single press or play/pause, 2 for a double press or next, and 3 for a
         * triple press or previous.
         */
        void Clickcount(int count);
    }

    private static volatile EarphoneControl control;
    public static synchronized EarphoneControl getInstance() {
        if(control == null){
            control = new EarphoneControl();
        }
        return control;
    }

    /**
     * Handler() binds to the calling thread's Looper, so this must be called on a thread that has
     * one, usually the main thread; any failure here is only logged.
     */
    public void init(Context context,EarphoneControl.Callback clickcountcallback){
        try {
            // Tears down any earlier session, timer and handler, so repeated init calls leave a
            // single live session.
            release();
            isRun =true;
            this.context = context;
            timer = new Timer(true);
            mhHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (null != clickcountcallback) {
                        clickcountcallback.Clickcount(msg.what);
                    }
                }
            };

            mMediaSession = new MediaSession(context, "demo");
            mMediaSession.setFlags(MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS| MediaSession.FLAG_HANDLES_MEDIA_BUTTONS);//FLAG_HANDLES_TRANSPORT_CONTROLS控制类 FLAG_HANDLES_MEDIA_BUTTONS按键类
            mMediaSession.setCallback(callback);//支持耳机
            // The session must be active to receive media-button events.
            mMediaSession.setActive(true);
        }catch (Exception e){
            e.printStackTrace();
            Mytool.logs(e.toString());
        }
    }


    /**
     * 更新锁屏界面
     */
    public void updateMetaData(MusicData data) {
        // Needs init first; with no session the call fails, and the exception is only logged.
        try {
            if (data != null) {

                // The album field carries songID. The state is always reported as playing from
                // position 0 at speed 1.
                MediaMetadata.Builder metadataBuilder = new MediaMetadata.Builder()
                        .putString(MediaMetadata.METADATA_KEY_TITLE, data.title)
                        .putString(MediaMetadata.METADATA_KEY_ARTIST, data.singer)
                        .putString(MediaMetadata.METADATA_KEY_ALBUM, data.songID);
                mMediaSession.setMetadata(metadataBuilder.build());
                mMediaSession.setPlaybackState(new PlaybackState.Builder().setActions(//设置有哪些功能
                        PlaybackState.ACTION_STOP | PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE |
                                PlaybackState.ACTION_PLAY_PAUSE | PlaybackState.ACTION_SKIP_TO_PREVIOUS |
                                PlaybackState.ACTION_SKIP_TO_NEXT | PlaybackState.ACTION_SEEK_TO
                        ).setState(PlaybackState.STATE_PLAYING, 0, 1)//设置播放状态
                        .build());
            } else {
                // Null data clears the session's metadata.
                mMediaSession.setMetadata(null);
            }
        }catch (Exception e){
            e.printStackTrace();
            Mytool.logs(e.toString());
        }
    }



    public void release(){
        try {
            if (null != mMediaSession) {
                mMediaSession.setCallback(null);
                mMediaSession.setActive(false);
                mMediaSession.release();
                mMediaSession = null;
            }
            if (null != timer) {
                timer.cancel();
                timer = null;
            }
            if(null != mhHandler){
                mhHandler.removeCallbacksAndMessages(null);
                mhHandler = null;
            }
            // Media keys stay ignored until the next init.
            isRun = false;
        }catch (Exception e){
            e.printStackTrace();
            Mytool.logs(e.toString());
        }
    }

    class MTask extends TimerTask {
        @Override
        public void run() {
            try {
                synchronized (EarphoneControl.this) {
                // Runs on the Timer thread one second after the first hook press; it sends 1 or 2
                // through the handler and resets the count for the next sequence.
                if (clickCount == 1) {
                    mhHandler.sendEmptyMessage(1);
                } else if (clickCount == 2) {
                    mhHandler.sendEmptyMessage(2);
                }
                clickCount = 0;
                }
            }catch (Exception e){
                e.printStackTrace();
                Mytool.logs(e.toString());
            }
        }
    }


}
