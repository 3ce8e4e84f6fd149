/*
 * Builds a touch overlay on top of a video player and drives playback through a PlayerInterface
 * backed by KingMediaVideoPlayer. The player reports back through the PlaybackStatus methods
 * (Loading, FirstFrame, PlayerErro, PlayerComplete, progress_ms), which update the overlay and
 * forward events to an optional CallBack set by the host. Touches arrive from
 * VideoGestureRelativeLayout as tap, double-tap, long-press and drag callbacks that change
 * brightness, volume, speed or position; the drags act only in fullscreen, after the first frame
 * and while the lock is off. Shared flags such as isFirstFrame, isUiShow, isQuanPing and isSuo
 * gate the handlers, and UiShowHind toggles the control layer and runs a one-second Timer that
 * refreshes progress and hides the controls after about five seconds. Hosts call starPlayer to
 * begin, forward onPause, onResume and onDestroy, and stop using the object after onDestroy
 * because it nulls the player, activity and handler.
 */
package com.raltatix;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privelin.Mytool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts both as the PlaybackStatus listener the player reports into and as the gesture listener of
 * the overlay layout. Timer tasks in this class do no view work themselves; they post it to the
 * Handler created in the constructor.
 */
public class VideoController implements PlaybackStatus, VideoGestureRelativeLayout.VideoGestureListener {
    /**
     * Bars inside the brightness and volume overlays; liangtiao and yintiao feed them values
     * computed as percentages.
     */
    private ProgressBar liangduBar, yinliangBar;
    /**
     * Side inset for the top bar, bottom bar, seek bar, lock icon and back2: half this height
     * outside fullscreen, the full height in fullscreen.
     */
    private int statusBarHeight;
    // 屏幕显示控制器
    private VideoGestureRelativeLayout gestureRelativeLayout;
    /**
     * changanView is the badge shown while onLongPress holds double speed, loadView is the layer
     * Loading toggles, and dlnaView covers the player while projection is shown.
     */
    private View backView, centerView, changanView, nextView, loadView, dlnaView; // 上方标题 下方全部
    private TextView title, positionView, durationView, xuanjiView, beisuView, pumanView;// 标题 开始时间 结束时间 选集或换源 倍速
    private ImageView start_or_pauseView, suoView; // 播放暂停 锁
    /**
     * suoSeekBar is display-only: its touch listener consumes every event, and UiShowHind sets its
     * progress when the locked fullscreen controls appear.
     */
    private SeekBar jinduSeekBar, suoSeekBar; // 进度条 锁屏进度条
    private View jinduView, liangduView, yinliangView, PianTouView;// 进度 亮度 声音 片头设置
    private TextView jindupositionView, jindudurationView, dlnaTitle, dlnaTitle2;
    /**
     * back2 is the back button UiShowHind shows in place of the full controls while no first frame
     * has arrived.
     */
    private View shangView, back2, xiaView, xiegang;
    private ImageView quanpingView;
    private View toupingView;// 投屏视图
    // 活动
    private Activity activity;
    // UI线程
    private Handler handler;
    // 亮度调节 y坐标
    private float brightness = 1;
    /**
     * mLayoutParams is the activity window's own params object; brightness drags write
     * screenBrightness into it and reapply it, so the change is per window, not system-wide.
     */
    private Window mWindow;
    private WindowManager.LayoutParams mLayoutParams;
    private BrightnessHelper mBrightnessHelper;
    // 音量调节
    private int oldVolume = 0;
    private int maxVolume = 0;
    private AudioManager mAudioManager;
    // 网速刷新
    private Timer wangsuTimer;
    // 播放控制器
    private PlayerInterface playerInterface;
    // 长按前的倍速
    private String isLongPress = null;
    // 是否已经加载首帧画面
    private boolean isFirstFrame;
    // ui是否显示中
    private boolean isUiShow;
    // 是否拖动进度条
    private boolean isJinDuTouch;
    // 是否锁屏
    private boolean isSuo;
    // 滑动起始位置 目标位置 视频时长
    private long startPosition, seekTarget, videolength;
    //当前播放的地址 请求头
    private String playUrl;
    /**
     * playUrl and headMap hold the last starPlayer arguments and go to onProjectionScreen;
     * stopPlayer clears playUrl, which makes touping refuse until a new item starts.
     */
    private Map<String, String> headMap;
    //投屏状态 全屏状态
    public boolean isDlnaShow, isQuanPing;
    //交互回调
    private CallBack mCallBack;


    //自定义回调
    public interface CallBack {
        /**
         * Fired by the PianTouView button, after the controls are hidden if they were shown.
         */
        void onShowSetPianTou();

        /**
         * Fired by nextView; the controller itself changes nothing on this tap.
         */
        void onNext();

        /**
         * Reports the fullscreen state after Fullscreen has applied it; true means fullscreen was
         * entered.
         */
        void onFullscreen(boolean b);

        /**
         * Receives the duration in milliseconds as read from the player when the first frame
         * arrives.
         */
        void onFirstFrame(long vodLong);

        /**
         * Forwarded unchanged from progress_ms.
         */
        void onProgress(int ms);

        /**
         * Called after playback ends and the overlay has been put back into the pre-first-frame
         * state.
         */
        void onPlayerComplete();

        /**
         * Fired by xuanjiView, after the controls are hidden if they were shown.
         */
        void onSourcechange();

        /**
         * Asked only when entering fullscreen; returning true cancels the switch, while leaving
         * fullscreen never asks.
         */
        boolean isInterceptFullscreen();

        /**
         * Called on a player error or an empty url, and only while a player exists.
         */
        void onPlayerErro();

        /**
         * Receives the current title text (an empty string if it has none) plus the url and
         * headers of the playing item.
         */
        void onProjectionScreen(final String title, final String url, final Map<String, String> header);

        /**
         * Called after the projection layer is closed by its close button.
         */
        void onProjectionScreenCloss();

    }

    /**
     * May be null; every use of the callback in this class is guarded by a null check.
     */
    public void setCallBack(CallBack cal) {
        mCallBack = cal;
    }


    /**
     * Must run on a thread with a Looper, normally the main thread, because new Handler() binds to
     * the current thread's Looper. The player is created and initialised with this object as its
     * status listener before the overlay layout is inflated and added to mainLayout, so the
     * overlay is added after anything initPlayer may have added and draws above it. Initial
     * margins use half the status bar height, matching the non-fullscreen layout.
     */
    public VideoController(Activity acticity, final RelativeLayout mainLayout) {
        mWindow = acticity.getWindow();
        mLayoutParams = mWindow.getAttributes();
        // screenBrightness may be -1, meaning the window follows the system value; onDown handles
        // that case through BrightnessHelper.
        brightness = mLayoutParams.screenBrightness;
        mBrightnessHelper = new BrightnessHelper(acticity);
        mAudioManager = (AudioManager) acticity.getSystemService(Context.AUDIO_SERVICE);
        // 获取最大音频流
        maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        handler = new Handler();
        activity = acticity;
        playerInterface = new KingMediaVideoPlayer();
        playerInterface.initPlayer(acticity, mainLayout, this);
        // Inflated with attachToRoot false so it can be added below with its own full-size,
        // centred params.
        View view = LayoutInflater.from(acticity).inflate(R.layout.exo_buju, mainLayout, false);
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        statusBarHeight = Mytool.getStatusBarHeight(acticity);

        shangView = view.findViewById(R.id.view_shang);
        RelativeLayout.LayoutParams parama4 = (RelativeLayout.LayoutParams) shangView.getLayoutParams();
        parama4.leftMargin = statusBarHeight / 2;
        parama4.rightMargin = statusBarHeight / 2;
        shangView.setLayoutParams(parama4);

        xiaView = view.findViewById(R.id.viewxia);
        RelativeLayout.LayoutParams parama5 = (RelativeLayout.LayoutParams) xiaView.getLayoutParams();
        parama5.leftMargin = statusBarHeight / 2;
        parama5.rightMargin = statusBarHeight / 2;
        xiaView.setLayoutParams(parama5);

        jinduSeekBar = (SeekBar) view.findViewById(R.id.jindubar);
        RelativeLayout.LayoutParams parama6 = (RelativeLayout.LayoutParams) jinduSeekBar.getLayoutParams();
        parama6.leftMargin = statusBarHeight / 2;
        parama6.rightMargin = statusBarHeight / 2;
        jinduSeekBar.setLayoutParams(parama6);

        suoView = (ImageView) view.findViewById(R.id.suokai);
        RelativeLayout.LayoutParams parama7 = (RelativeLayout.LayoutParams) suoView.getLayoutParams();
        parama7.leftMargin = statusBarHeight / 2;
        parama7.rightMargin = statusBarHeight / 2;
        suoView.setLayoutParams(parama7);

        back2 = view.findViewById(R.id.back2);
        RelativeLayout.LayoutParams parama = (RelativeLayout.LayoutParams) back2.getLayoutParams();
        parama.leftMargin = statusBarHeight / 2;
        parama.rightMargin = statusBarHeight / 2;
        back2.setLayoutParams(parama);


        // The views are bound in initView only after the layout is attached to mainLayout.
        mainLayout.addView(view, mParams);
        initView(view);
    }

    // 初始化控件
    private void initView(View v) {
        // The lock icon and seek bar were already found in the constructor to set their margins;
        // they are looked up again here from the same layout.
        PianTouView = v.findViewById(R.id.setPianTou);
        dlnaTitle = v.findViewById(R.id.tv_lelink_status);
        dlnaTitle2 = v.findViewById(R.id.tv_lelink_name);
        dlnaView = v.findViewById(R.id.dlnaView);
        xiegang =v.findViewById(R.id.xiegang);
        quanpingView = v.findViewById(R.id.full_screen);
        changanView = v.findViewById(R.id.changanView);
        suoView = (ImageView) v.findViewById(R.id.suokai);
        suoSeekBar = (SeekBar) v.findViewById(R.id.suobar);
        wangsu = (TextView) v.findViewById(R.id.wangsu);
        loadView = v.findViewById(R.id.loadingView);
        centerView = v.findViewById(R.id.centerView);
        backView = v.findViewById(R.id.back);
        title = (TextView) v.findViewById(R.id.title);
        toupingView = v.findViewById(R.id.touping);
        jinduSeekBar = (SeekBar) v.findViewById(R.id.jindubar);
        start_or_pauseView = (ImageView) v.findViewById(R.id.start_or_pause);
        nextView = v.findViewById(R.id.next);
        positionView = (TextView) v.findViewById(R.id.position);
        durationView = (TextView) v.findViewById(R.id.duration);
        xuanjiView = (TextView) v.findViewById(R.id.xuanjiorhuanyuan);
        beisuView = (TextView) v.findViewById(R.id.beisu);
        pumanView = (TextView) v.findViewById(R.id.tianchong);
        liangduView = v.findViewById(R.id.change_brightness);
        liangduBar = (ProgressBar) v.findViewById(R.id.change_brightness_progress);
        yinliangView = v.findViewById(R.id.change_volume);
        yinliangBar = (ProgressBar) v.findViewById(R.id.change_volume_progress);
        jinduView = v.findViewById(R.id.jindu);
        jindupositionView = (TextView) v.findViewById(R.id.jinduss);
        jindudurationView = (TextView) v.findViewById(R.id.jindushijian);
        gestureRelativeLayout = (VideoGestureRelativeLayout) v.findViewById(R.id.VideoGestureRelativeLayout);
        // From this call on, the gesture callbacks further down start arriving.
        gestureRelativeLayout.setVideoGestureListener(this);

        // All three back buttons share one rule: in fullscreen they leave fullscreen, otherwise
        // they finish the activity; after onDestroy activity is null and they do nothing.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity != null) {
                    if (isQuanPing) {
                        Fullscreen();
                    } else {
                        activity.finish();
                    }
                }
            }
        });
        back2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity != null) {
                    if (isQuanPing) {
                        Fullscreen();
                    } else {
                        activity.finish();
                    }
                }
            }
        });
        // Toggles playback and swaps the icon to match: the start icon while paused, the pause
        // icon while playing.
        start_or_pauseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playerInterface != null) {
                    if (playerInterface.isPlaying()) {
                        playerInterface.pause();
                        start_or_pauseView.setImageResource(R.drawable.exo_ic_player_start);
                    } else {
                        playerInterface.resume();
                        start_or_pauseView.setImageResource(R.drawable.exo_ic_player_pause);
                    }
                }
            }
        });
        // Returning false lets the SeekBar still handle the touch; the flag only tells the refresh
        // timer and UiShowHind that a drag is in progress.
        jinduSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    isJinDuTouch = false;
                } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    isJinDuTouch = true;
                }
                return false;
            }
        });
        suoSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;// 禁止滑动
            }
        });
        jinduSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is in milliseconds because FirstFrame set the bar's max to the
                // duration; a paused player is resumed before the seek.
                if (playerInterface != null) {
                    if (!playerInterface.isPlaying()) {
                        playerInterface.resume();
                        start_or_pauseView.setImageResource(R.drawable.exo_ic_player_pause);
                    }
                    playerInterface.seekTo(jinduSeekBar.getProgress());
                    // With the controls shown this pair hides and re-shows them: a hide attempted
                    // during the drag cancelled the timer and returned early, and this restarts
                    // the auto-hide. isJinDuTouch is already false here, since the touch listener
                    // sees ACTION_UP before the bar ends tracking.
                    UiShowHind();
                    UiShowHind();
                }
            }
        });
        quanpingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fullscreen();
            }
        });
        // Hides the controls first, then opens the render-mode list in a dialog a third of the
        // overlay wide, full height, on the right edge.
        pumanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playerInterface == null) return;
                if (isUiShow) {
                    UiShowHind();
                }
                View popView = LayoutInflater.from(activity).inflate(R.layout.exo_pop, null);
                AlertDialog dialog = new AlertDialog.Builder(activity).create();
                int Width = gestureRelativeLayout.getWidth() / 3;
                int hight = ViewGroup.LayoutParams.MATCH_PARENT;
                PopFrameViewShow(dialog, popView, Width, hight, Gravity.RIGHT);
            }
        });
        // Same dialog shape as the render menu, but filled with the speed list by OnmenuClick.
        beisuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playerInterface == null) return;
                if (isUiShow) {
                    UiShowHind();
                }
                View popView = LayoutInflater.from(activity).inflate(R.layout.exo_pop, null);
                AlertDialog dialog = new AlertDialog.Builder(activity).create();
                int Width = gestureRelativeLayout.getWidth() / 3;
                int hight = ViewGroup.LayoutParams.MATCH_PARENT;
                PopViewShow(dialog, popView, Width, hight, Gravity.RIGHT);
            }
        });
        xuanjiView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs both a player and a callback; the controls are hidden before the host is
                // told.
                if (!(playerInterface == null || mCallBack == null)) {
                    if (isUiShow) {
                        UiShowHind();
                    }
                    mCallBack.onSourcechange();
                }
            }
        });
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the source button, this leaves the controls as they are.
                if (!(playerInterface == null || mCallBack == null)) {
                    mCallBack.onNext();
                }
            }
        });
        suoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In fullscreen, locking pins the current rotation with SCREEN_ORIENTATION_LOCKED
                // and unlocking hands rotation back to the landscape sensor; outside fullscreen
                // only the flag and icon change.
                if (isSuo) {
                    isSuo = false;
                    suoView.setImageResource(R.drawable.exo_suokai);
                    if (isQuanPing)
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    isSuo = true;
                    suoView.setImageResource(R.drawable.exo_suoguan);
                    if (isQuanPing)
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                }
                // The tap came from a visible control, so the first call hides and the second
                // shows again, laying the controls out for the new lock state and restarting the
                // auto-hide timer.
                UiShowHind();
                UiShowHind();
            }
        });
        toupingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                touping();
            }
        });
        PianTouView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs only the callback, not a player.
                if (!(mCallBack == null)) {
                    if (isUiShow) {
                        UiShowHind();
                    }
                    mCallBack.onShowSetPianTou();
                }
            }
        });
        // 乐连投映关闭按钮
        v.findViewById(R.id.ll_lelink_close).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // hideDlna resumes local playback and re-enables gestures before the host
                        // is told to stop projecting.
                        hideDlna();
                        if (mCallBack != null) {
                            mCallBack.onProjectionScreenCloss();//回调停止通知
                        }
                    }
                });
        // 切换按钮
        v.findViewById(R.id.tv_lelink_change).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Switching goes through the same checks as the projection button.
                        if (mCallBack != null) {
                            touping();
                        }
                    }
                });

        // A third back button with the same rule as backView and back2.
        v.findViewById(R.id.backtp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity != null) {
                    if (isQuanPing) {
                        Fullscreen();
                    } else {
                        activity.finish();
                    }
                }
            }
        });
    }

    /**
     * Starts projection only when a player and activity exist, the first frame has arrived and a
     * url is set; otherwise it shows a wait toast. When all of these hold but no callback is set,
     * nothing happens and no toast appears.
     */
    private void touping() {
        if (!(playerInterface == null || activity == null || !isFirstFrame || playUrl == null)) {
            if (mCallBack != null) {
                String ts = "";
                if(title.getText() != null){
                    ts = title.getText().toString();
                }
                // The controls are hidden before the host takes over.
                if (isUiShow) {
                    UiShowHind();
                }
                mCallBack.onProjectionScreen(ts, playUrl, headMap);
            }
        } else {
            Toast.makeText(activity, "请等待视频播放后再操作", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resets the overlay for a new item and starts it at position po. Order matters: stopPlayer
     * clears playUrl, so playUrl and headMap are stored only after it; Loading(true) starts the
     * net-speed ticker; and with isFirstFrame false, forcing isUiShow true before UiShowHind
     * leaves back2 as the only visible control.
     */
    public void starPlayer(String url, final Map<String, String> header, String tltle, long po) {
        Mytool.logs(url);
        if (playerInterface == null) return;
        hideDlna();
        stopPlayer();
        Loading(true);
        isFirstFrame = false;
        isUiShow = true;
        UiShowHind();
        // -1 keeps the seek gestures and long press off until FirstFrame stores the real duration.
        videolength = -1;
        title.setText(tltle);
        playUrl = url;
        headMap = header;
        // A null or empty url skips the player and goes straight to the error path, so the host
        // gets onPlayerErro, if a callback is set, before this method returns.
        if (url == null || url.length() <= 0) {
            PlayerErro();
        } else {
            playerInterface.starPlayer(url, header, po);
        }
    }


    /**
     * Clearing playUrl first makes touping refuse until the next starPlayer.
     */
    public void stopPlayer() {
        playUrl = null;
        if (playerInterface != null) {
            playerInterface.stopPlayer();
        }
    }

    /**
     * Only pauses; the overlay state is left as it is.
     */
    public void onPause() {
        if (playerInterface != null)
            playerInterface.pause();
    }

    /**
     * Clears any gesture overlays and restores a speed left over from an interrupted long press,
     * then resumes playback. In fullscreen the window flags and cutout mode are applied again;
     * when locked, rotation is first set to the landscape sensor and then locked, so the lock
     * holds a landscape orientation.
     */
    public void onResume() {
        try {
            yinliangView.setVisibility(View.GONE);
            liangduView.setVisibility(View.GONE);
            jinduView.setVisibility(View.GONE);
            changanView.setVisibility(View.GONE);
            // A parse failure or a null player here is caught below and only logged.
            if (isLongPress != null) {
                playerInterface.setSpeed(Float.parseFloat(isLongPress));
                isLongPress = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Mytool.logs(e.toString());
        }
        if (playerInterface == null) return;
        playerInterface.resume();
        if (isQuanPing) {
            activity.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // From API 28, content may draw into the short-edge cutout area.
            if (Build.VERSION.SDK_INT >= 28) {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                activity.getWindow().setAttributes(lp);
            }
            if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else if (Build.VERSION.SDK_INT >= 19) {
                activity.getWindow().getDecorView().setSystemUiVisibility(0x00001000 | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            if (isSuo) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            }
        }
    }


    /**
     * Returns 0 once onDestroy has dropped the player.
     */
    public long getCurrentPosition() {
        if (playerInterface != null) {
            return playerInterface.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Returns 0 once onDestroy has dropped the player.
     */
    public long getDuration() {
        if (playerInterface != null) {
            return playerInterface.getDuration();
        }
        return 0;
    }

    /**
     * Ignored after onDestroy.
     */
    public void seekTo(long ms) {
        if (playerInterface != null) {
            playerInterface.seekTo(ms);
        }
    }

    /**
     * Auto-hide timer of the controls; UiShowHind cancels it on every call and creates a new one
     * each time the controls end up shown.
     */
    private Timer uiTimer;

    /**
     * Toggles the control layer. While shown and the seek bar is being dragged, it only cancels
     * the timer and returns. Before the first frame, a hide leaves back2 as the only control. When
     * locked, a show brings up just the lock icon, plus the read-only bar in fullscreen. Otherwise
     * fullscreen shows the full set and non-fullscreen a reduced one. Any path that ends shown
     * starts a new one-second timer.
     */
    private void UiShowHind() {
        if (uiTimer != null) {
            uiTimer.cancel();
            uiTimer = null;
        }
        if (isUiShow && isJinDuTouch) return;
        // Callers force this pre-first-frame state by setting isUiShow true before calling.
        if (!isFirstFrame && isUiShow) {
            centerView.setVisibility(View.GONE);
            suoView.setVisibility(View.GONE);
            suoSeekBar.setVisibility(View.GONE);
            back2.setVisibility(View.VISIBLE);
            isUiShow = false;
            return;
        } else {
            back2.setVisibility(View.GONE);
        }
        if (isUiShow) {
            centerView.setVisibility(View.GONE);
            suoView.setVisibility(View.GONE);
            suoSeekBar.setVisibility(View.GONE);
            isUiShow = false;
        } else {
            if (isSuo) {
                suoView.setVisibility(View.VISIBLE);
                if (isQuanPing) {
                    suoSeekBar.setVisibility(View.VISIBLE);
                    // Cast to int because the bar works in milliseconds, like jinduSeekBar.
                    suoSeekBar.setProgress((int) playerInterface.getCurrentPosition());
                }
            } else {
                if (playerInterface != null) {
                    if (playerInterface.isPlaying()) {
                        start_or_pauseView.setImageResource(R.drawable.exo_ic_player_pause);
                    } else {
                        start_or_pauseView.setImageResource(R.drawable.exo_ic_player_start);
                    }
                }
                centerView.setVisibility(View.VISIBLE);
                suoSeekBar.setVisibility(View.GONE);
                // Fullscreen shows every control; the other branch hides the lock, next, source,
                // PianTouView, speed and render buttons and keeps the seek bar and times.
                if (isQuanPing) {
                    suoView.setVisibility(View.VISIBLE);
                    jinduSeekBar.setVisibility(View.VISIBLE);
                    nextView.setVisibility(View.VISIBLE);
                    positionView.setVisibility(View.VISIBLE);
                    durationView.setVisibility(View.VISIBLE);
                    xiegang.setVisibility(View.VISIBLE);
                    xuanjiView.setVisibility(View.VISIBLE);
                    PianTouView.setVisibility(View.VISIBLE);
                    beisuView.setVisibility(View.VISIBLE);
                    pumanView.setVisibility(View.VISIBLE);
                } else {
                    suoView.setVisibility(View.GONE);
                    jinduSeekBar.setVisibility(View.VISIBLE);
                    nextView.setVisibility(View.GONE);
                    positionView.setVisibility(View.VISIBLE);
                    durationView.setVisibility(View.VISIBLE);
                    xiegang.setVisibility(View.VISIBLE);
                    xuanjiView.setVisibility(View.GONE);
                    PianTouView.setVisibility(View.GONE);
                    beisuView.setVisibility(View.GONE);
                    pumanView.setVisibility(View.GONE);
                }
            }
            isUiShow = true;
        }
        if (isUiShow) {
            // The task ticks at once and then every second. The sixth tick, about five seconds
            // after showing, sets i[0] to 6, which passes the > 5 check and hides the controls. i
            // is a one-element array so the anonymous Runnable can change it.
            final int[] i = {0};
            uiTimer = new Timer();
            uiTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // handler is read once into a local; after onDestroy it is null, and the task
                    // cancels its own timer instead of posting.
                    final Handler h = handler;
                    if (h == null) {
                        if (uiTimer != null) {
                            uiTimer.cancel();
                            uiTimer = null;
                        }
                        return;
                    }
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            i[0]++;
                            // A finger on the bar keeps the dragged progress for the seek on release.
                            if (playerInterface != null && !isJinDuTouch) {
                                jinduSeekBar.setProgress((int) playerInterface.getCurrentPosition());
                                positionView.setText(haomiaotofen(playerInterface.getCurrentPosition()));
                            }
                            if (i[0] > 5) {
                                if (playerInterface != null && isUiShow) {
                                    UiShowHind();
                                }

                                // UiShowHind already cancels uiTimer at its start; this covers the
                                // case where the hide was skipped because the controls were
                                // already hidden or the player was null.
                                if (uiTimer != null) {
                                    uiTimer.cancel();
                                    uiTimer = null;
                                }
                            }
                        }
                    });
                }
            }, 0, 1000);
        }
    }

    /**
     * Flips between non-fullscreen and fullscreen landscape. Leaving restores half-height margins,
     * clears the lock, sets portrait and then locks it, and undoes the fullscreen flag and cutout
     * mode. Entering uses full status-bar margins, immersive flags, and forces landscape before
     * handing rotation to the landscape sensor.
     */
    public void Fullscreen() {
        if(mCallBack != null && !isQuanPing && mCallBack.isInterceptFullscreen()){
            return;
        }
        if (isQuanPing) {
            RelativeLayout.LayoutParams parama = (RelativeLayout.LayoutParams) shangView.getLayoutParams();
            parama.leftMargin = statusBarHeight / 2;
            parama.rightMargin = statusBarHeight / 2;
            shangView.setLayoutParams(parama);

            RelativeLayout.LayoutParams parama2 = (RelativeLayout.LayoutParams) back2.getLayoutParams();
            parama2.leftMargin = statusBarHeight / 2;
            parama2.rightMargin = statusBarHeight / 2;
            back2.setLayoutParams(parama2);

            RelativeLayout.LayoutParams parama3 = (RelativeLayout.LayoutParams) xiaView.getLayoutParams();
            parama3.leftMargin = statusBarHeight / 2;
            parama3.rightMargin = statusBarHeight / 2;
            xiaView.setLayoutParams(parama3);

            RelativeLayout.LayoutParams parama4 = (RelativeLayout.LayoutParams) jinduSeekBar.getLayoutParams();
            parama4.leftMargin = statusBarHeight / 2;
            parama4.rightMargin = statusBarHeight / 2;
            jinduSeekBar.setLayoutParams(parama4);

            RelativeLayout.LayoutParams parama5 = (RelativeLayout.LayoutParams) suoView.getLayoutParams();
            parama5.leftMargin = statusBarHeight / 2;
            parama5.rightMargin = statusBarHeight / 2;
            suoView.setLayoutParams(parama5);

            suoView.setImageResource(R.drawable.exo_suokai);
            quanpingView.setImageResource(R.drawable.exo_quan1);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            // On API 12 to 18 the decor flags are reset to View.VISIBLE, which is 0; from 19 on
            // only the status bar stays hidden while the window fullscreen flag is cleared below.
            if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.VISIBLE);
            } else if (Build.VERSION.SDK_INT >= 19) {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= 28) {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
                activity.getWindow().setAttributes(lp);
            }
            isQuanPing = false;
            // Leaving fullscreen also drops the lock, matching the unlocked icon set above.
            isSuo = false;
            if(mCallBack != null){
                mCallBack.onFullscreen(false);
            }

        } else {
            RelativeLayout.LayoutParams parama = (RelativeLayout.LayoutParams) shangView.getLayoutParams();
            parama.leftMargin = statusBarHeight;
            parama.rightMargin = statusBarHeight;
            shangView.setLayoutParams(parama);

            RelativeLayout.LayoutParams parama2 = (RelativeLayout.LayoutParams) back2.getLayoutParams();
            parama2.leftMargin = statusBarHeight;
            parama2.rightMargin = statusBarHeight;
            back2.setLayoutParams(parama2);

            RelativeLayout.LayoutParams parama3 = (RelativeLayout.LayoutParams) xiaView.getLayoutParams();
            parama3.leftMargin = statusBarHeight;
            parama3.rightMargin = statusBarHeight;
            xiaView.setLayoutParams(parama3);

            RelativeLayout.LayoutParams parama4 = (RelativeLayout.LayoutParams) jinduSeekBar.getLayoutParams();
            parama4.leftMargin = statusBarHeight;
            parama4.rightMargin = statusBarHeight;
            jinduSeekBar.setLayoutParams(parama4);

            RelativeLayout.LayoutParams parama5 = (RelativeLayout.LayoutParams) suoView.getLayoutParams();
            parama5.leftMargin = statusBarHeight;
            parama5.rightMargin = statusBarHeight;
            suoView.setLayoutParams(parama5);

            quanpingView.setImageResource(R.drawable.exo_quan2);
            activity.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= 28) {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                activity.getWindow().setAttributes(lp);
            }
            if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else if (Build.VERSION.SDK_INT >= 19) {
                activity.getWindow().getDecorView().setSystemUiVisibility(0x00001000 | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            // Forcing landscape first turns the screen even if the device is held upright; the
            // sensor mode then allows both landscape sides.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            isQuanPing = true;
            if(mCallBack != null){
                mCallBack.onFullscreen(true);
            }
        }
        // A visible control layer is hidden so the next show lays it out for the new mode.
        if (isUiShow) {
            UiShowHind();
        }
    }

    /**
     * Net-speed label inside the loading layer; only the Loading ticker writes it.
     */
    private TextView wangsu;

    @Override
    public void Loading(boolean b) {
        if (b) {
            loadView.setVisibility(View.VISIBLE);
            if (wangsuTimer != null) {
                wangsuTimer.cancel();
                wangsuTimer = null;
            }
            wangsuTimer = new Timer();
            wangsuTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    final Handler h = handler;
                    if (h != null) {
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                if (playerInterface != null) {
                                    long wangsuv = playerInterface.getNetSpeed();
                                    // A positive reading is shown once and then reset to -1
                                    // through setNetSpeed, so the label goes blank on the next
                                    // tick unless the player reports a new value; a reading of
                                    // 512, for example, shows "512KB/s" for about a second.
                                    if (wangsuv > 0) {
                                        wangsu.setText(wangsuv + "KB/s");
                                        playerInterface.setNetSpeed(-1);
                                    } else {
                                        wangsu.setText("");
                                    }
                                }
                            }
                        });
                    }
                }
            }, 0, 1000);

        } else {
            loadView.setVisibility(View.GONE);
            if (wangsuTimer != null) {
                wangsuTimer.cancel();
                wangsuTimer = null;
            }
        }
    }

    @Override
    public void FirstFrame() {
        if (playerInterface != null) {
            videolength = playerInterface.getDuration();
            jinduSeekBar.setMax((int) playerInterface.getDuration());
            suoSeekBar.setMax((int) playerInterface.getDuration());
            durationView.setText(haomiaotofen(playerInterface.getDuration()));
            back2.setVisibility(View.GONE);
            isFirstFrame = true;
            Loading(false);
        }
        if(mCallBack != null){
            mCallBack.onFirstFrame(playerInterface.getDuration());
        }
    }

    @Override
    public void PlayerErro() {
        if(playerInterface != null && mCallBack != null){
            isFirstFrame = false;
            isUiShow = true;
            UiShowHind();
            Loading(false);
            mCallBack.onPlayerErro();
        }
    }

    @Override
    public void PlayerComplete() {
        if(mCallBack != null){
            isFirstFrame = false;
            isUiShow = true;
            UiShowHind();
            Loading(false);
            mCallBack.onPlayerComplete();
        }
    }

    @Override
    public void progress_ms(int ms) {
        if (mCallBack != null) {
            mCallBack.onProgress(ms);
        }
    }

    /**
     * Releases the player through Closs and nulls the activity, handler and callback. Running
     * uiTimer tasks see the null handler on their next tick and cancel themselves. showDlna,
     * hideDlna and Fullscreen use the player or activity without a null check, so they must not be
     * called afterwards.
     */
    public void onDestroy() {
        if (playerInterface != null) {
            playerInterface.Closs();
            playerInterface = null;
        }
        if (activity != null) {
            activity = null;
        }
        if (wangsuTimer != null) {
            wangsuTimer.cancel();
            wangsuTimer = null;
        }
        if (handler != null) {
            // Drops runnables the timers have already posted, so none of them run after this.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if(mCallBack != null){
            mCallBack = null;
        }
    }


    /**
     * Shows the speed list in a dialog with no dim and no padding, placed by the gravity argument.
     * FLAG_NOT_FOCUSABLE is set before show and cleared at the end of fullScreenImmersive, after
     * the immersive flags are in place; setContentView and setLayout come after show.
     */
    private void PopViewShow(AlertDialog dialog, View view, int Width, int Height, int xiangcuixiamian) {
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes();
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        dialog.getWindow().setDimAmount(0f);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.show();
        dialog.setContentView(view);
        // Leaves the window with no background of its own, so only the inflated view is drawn.
        dialog.getWindow().setBackgroundDrawable(null);
        Window wind = dialog.getWindow();
        wind.setGravity(xiangcuixiamian); // 设置对话框出现的位置
        wind.setLayout(Width, Height);
        fullScreenImmersive(dialog);
        OnmenuClick(dialog, view);
    }

    /**
     * Fills the dialog's list with thirteen speeds and marks the current one. The current choice
     * is read back from beisuView's label, where 倍速 stands for 正常; a label not in the list falls
     * back to index 4, 正常. Picking an entry dismisses the dialog, then sets label and speed: 正常
     * restores the 倍速 label and speed 1.0, while any other entry, such as 1.5X, becomes the label
     * and speed 1.5f once the X is stripped.
     */
    private void OnmenuClick(final AlertDialog dialog, View cView) {
        final List<String> p = new ArrayList<>();
        p.add("0.1X");
        p.add("0.3X");
        p.add("0.5X");
        p.add("0.8X");
        p.add("正常");
        p.add("1.3X");
        p.add("1.5X");
        p.add("1.8X");
        p.add("2.0X");
        p.add("2.3X");
        p.add("2.5X");
        p.add("2.8X");
        p.add("3.0X");
        String s = beisuView.getText().toString();
        if (s.equals("倍速")) s = "正常";
        int indX = 4;
        for (int i = 0; i < p.size(); i++) {
            if (s.equals(p.get(i))) {
                indX = i;
                break;
            }
        }
        final int finalIndX = indX;
        RecyclerView recyclerView = (RecyclerView) cView.findViewById(R.id.ressss);
        // The highlight index is fixed when this adapter is built, so it reflects the speed at the
        // moment the dialog opened.
        recyclerView.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p1, int p2) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                View view = inflater.inflate(R.layout.exo_mmmtextviews, p1, false);
                RecyclerView.ViewHolder viewholder = new RecyclerView.ViewHolder(view) {

                    @Override
                    public String toString() {
                        return super.toString();
                    }
                };
                return viewholder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder p1, final int position) {
                TextView qw = p1.itemView.findViewById(R.id.tex587);
                qw.setText(p.get(position));
                p1.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View p1) {
                        try {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            if (playerInterface == null) return;
                            if (p.get(position).equals("正常")) {
                                beisuView.setText("倍速");
                                playerInterface.setSpeed(Float.parseFloat("1.0"));
                            } else {
                                String sd = p.get(position).replace("X", "");
                                beisuView.setText(p.get(position));
                                playerInterface.setSpeed(Float.parseFloat(sd));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Both branches set the colour because recycled row views keep the colour they had
                // before.
                if (finalIndX == position) {
                    qw.setTextColor(0xFFFF6262);
                } else {
                    qw.setTextColor(0xff000000);
                }
            }

            @Override
            public int getItemCount() {
                return p.size();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // Posted so the scroll runs after the list has its layout manager and has been laid out.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    recyclerView.scrollToPosition(finalIndX);// 滚动到当前选中项
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Same dialog setup as PopViewShow, filled with the render-mode list instead.
     */
    private void PopFrameViewShow(AlertDialog dialog, View view, int W, int H, int xiangcuixiamian) {
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes();
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        dialog.getWindow().setDimAmount(0f);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.show();
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(null);
        Window wind = dialog.getWindow();
        wind.setGravity(xiangcuixiamian); // 设置对话框出现的位置
        wind.setLayout(W, H);
        fullScreenImmersive(dialog);
        OnmenuClick2(dialog, view);
    }

    /**
     * Two render modes. The current one is found by matching pumanView's label; the 画面 label used
     * for 正常 is not in the list, so indexOf returns -1 and the index falls back to 0, 正常. Picking
     * an entry passes the list string itself to setRenderMode and sets the label, with 正常 shown as
     * 画面.
     */
    private void OnmenuClick2(final AlertDialog dialog, View view) {
        final List<String> p = new ArrayList<>();
        p.add("正常");
        p.add("裁剪");
        String s = pumanView.getText().toString();
        int indX = p.indexOf(s);
        if (indX == -1) indX = 0;
        final int finalIndX = indX;
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.ressss);
        recyclerView.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p1, int p2) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                View view = inflater.inflate(R.layout.exo_mmmtextviews, p1, false);
                RecyclerView.ViewHolder viewholder = new RecyclerView.ViewHolder(view) {

                    @Override
                    public String toString() {
                        return super.toString();
                    }
                };
                return viewholder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder p1, final int position) {
                TextView qw = p1.itemView.findViewById(R.id.tex587);
                qw.setText(p.get(position));
                p1.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View p1) {
                        try {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            if (p.get(position).equals("正常")) {
                                pumanView.setText("画面");
                            } else {
                                pumanView.setText(p.get(position));
                            }
                            // With a null player this throws inside the try, and the exception is
                            // only printed.
                            playerInterface.setRenderMode(p.get(position));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                if (finalIndX == position) {
                    qw.setTextColor(0xFFFF6262);
                } else {
                    qw.setTextColor(0xff000000);
                }
            }

            @Override
            public int getItemCount() {
                return p.size();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    recyclerView.scrollToPosition(finalIndX);// 滚动到当前选中项
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Makes the dialog window fullscreen like the player: the fullscreen flag, short-edge cutout
     * mode from API 28, and hide-navigation flags, with stable layout and sticky immersive added
     * from API 19. Clearing FLAG_NOT_FOCUSABLE last lets the cancelable dialog take focus, so the
     * back key can close it.
     */
    private void fullScreenImmersive(AlertDialog dialog) {
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            dialog.getWindow().setAttributes(lp);
        }
        if (Build.VERSION.SDK_INT >= 19) {
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);//恢复窗口焦点
    }


    @Override
    public void onDown(MotionEvent e) {
        if(!isFirstFrame) return;
        if (isSuo) return;
        if(!isQuanPing) return;
        // 亮度
        brightness = mLayoutParams.screenBrightness;
        // -1 means the window follows the system setting, so the system value comes from
        // BrightnessHelper and is divided by 255; a reading of 204, for example, gives 0.8.
        if (brightness == -1) {
            brightness = mBrightnessHelper.getBrightness() / 255f;
        }
        // 音量
        oldVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (playerInterface != null) {
            startPosition = playerInterface.getCurrentPosition();
        }
    }

    @Override
    public void onSingleTapGesture(MotionEvent e) {
        if (!isFirstFrame) return;
        UiShowHind();
    }

    @Override
    public void onDoubleTapGesture(MotionEvent e) {
        if(!isFirstFrame) return;
        if (isSuo) return;
        if(isQuanPing){
            if (playerInterface != null) {
                if (playerInterface.isPlaying()) {
                    playerInterface.pause();
                    start_or_pauseView.setImageResource(R.drawable.exo_ic_player_start);
                } else {
                    playerInterface.resume();
                    start_or_pauseView.setImageResource(R.drawable.exo_ic_player_pause);
                }
                if (!isUiShow) {
                    UiShowHind();
                    UiShowHind();
                    UiShowHind();
                }
            }
        }else {
            Fullscreen();
        }

    }

    @Override
    public void onBrightnessGesture(MotionEvent e, MotionEvent e2, float distanceX, float distanceY) {
        if (!isFirstFrame) return;
        if (isSuo) return;
        if(!isQuanPing) return;
        float mBrightness = brightness + (e.getY() - e2.getY()) / gestureRelativeLayout.getHeight();
        if (mBrightness < 0) {
            mBrightness = 0f;
        } else if (mBrightness > 1.0f) {
            mBrightness = 1.0f;
        }
        mLayoutParams.screenBrightness = mBrightness;
        mWindow.setAttributes(mLayoutParams);
        liangtiao((int) (mBrightness * 100));
    }

    /**
     * Shows only the brightness overlay, hiding the volume and seek overlays, and sets its bar.
     */
    private void liangtiao(int liangduqianduan) {
        yinliangView.setVisibility(View.GONE);
        jinduView.setVisibility(View.GONE);
        liangduView.setVisibility(View.VISIBLE);
        liangduBar.setProgress(liangduqianduan);
    }

    @Override
    public void onVolumeGesture(MotionEvent e, MotionEvent e2, float distanceX, float distanceY) {
        if (!isFirstFrame) return;
        if (isSuo) return;
        if(!isQuanPing) return;
        //每次所滑动屏幕所获得的音量数
        int mVolume = gestureRelativeLayout.getHeight() / maxVolume;
        //得出总音量数
        int volume = (int) (((e.getY() - e2.getY()) / mVolume) + oldVolume);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        yintiao((int) ((volume / Float.valueOf(maxVolume)) * 100));
    }

    /**
     * Shows only the volume overlay, hiding the brightness and seek overlays, and sets its bar.
     */
    private void yintiao(int yinqianduan) {
        yinliangView.setVisibility(View.VISIBLE);
        jinduView.setVisibility(View.GONE);
        liangduView.setVisibility(View.GONE);
        yinliangBar.setProgress(yinqianduan);
    }

    @Override
    public void onFF_REWGesture(MotionEvent e, MotionEvent e2, float distanceX, float distanceY) {
        if (!isFirstFrame) return;
        if (isSuo) return;
        if(!isQuanPing) return;
        if (videolength < 1) return;
        float xx = e2.getX() - e.getX();
        int seconds = Math.abs(Mytool.px2dip(activity, xx) / 5);
        if (xx > 0) {
            jintiao(seconds, true);
        } else {
            jintiao(seconds, false);
        }
    }

    /**
     * Shows the seek overlay and computes seekTarget from the position captured in onDown, without
     * seeking yet. Forward targets stop at videolength - 1 and backward ones at 0. Example:
     * starting at 60000 ms, 20 s forward in a 70000 ms video gives 80000, which is clamped to
     * 69999, and the label reads 01:09 / 01:10.
     */
    private void jintiao(int shichang, boolean shifoukuaijinhuanshiquit) {
        yinliangView.setVisibility(View.GONE);
        jinduView.setVisibility(View.VISIBLE);
        liangduView.setVisibility(View.GONE);
        seekTarget = 0;
        if (shifoukuaijinhuanshiquit) {
            jindupositionView.setText("+" + shichang + "s");
            seekTarget = startPosition + shichang * 1000;
            if (seekTarget >= videolength) seekTarget = videolength - 1;
            jindudurationView.setText(haomiaotofen((int) seekTarget) + " / " + haomiaotofen(videolength));
        } else {
            jindupositionView.setText("-" + shichang + "s");
            seekTarget = startPosition - shichang * 1000;
            if (seekTarget <= 0) seekTarget = 0;
            jindudurationView.setText(haomiaotofen((int) seekTarget) + " / " + haomiaotofen(videolength));
        }
    }

    @Override
    public void onEndFF_REW(MotionEvent e) {
        yinliangView.setVisibility(View.GONE);
        liangduView.setVisibility(View.GONE);
        jinduView.setVisibility(View.GONE);
        if (!isFirstFrame) return;
        if(!isQuanPing) return;
        if (videolength < 1) return;
        if (isSuo) return;
        if(!isQuanPing) return;
        if (playerInterface != null) {
            if (!playerInterface.isPlaying()) {
                playerInterface.resume();
                start_or_pauseView.setImageResource(R.drawable.exo_ic_player_pause);
            }
            playerInterface.seekTo((int) seekTarget);
        }
    }

    @Override
    public void onUPPP(MotionEvent e) {
        try {
            yinliangView.setVisibility(View.GONE);
            liangduView.setVisibility(View.GONE);
            jinduView.setVisibility(View.GONE);
            changanView.setVisibility(View.GONE);
            if (isLongPress != null) {
                playerInterface.setSpeed(Float.parseFloat(isLongPress));
                isLongPress = null;
            }
        } catch (Exception de) {
            de.printStackTrace();
            Mytool.logs(de.toString());
        }

    }

    @Override
    public void onLongPress() {
        if (!isFirstFrame) return;
        if (isSuo) return;
        if(!isQuanPing) return;
        if (videolength <= 0) return;
        if (playerInterface == null) return;
        if (!playerInterface.isPlaying()) return;
        if (isUiShow) {
            UiShowHind();
        }
        try {
            String sd = beisuView.getText().toString();
            if (sd.equals("倍速")) {
                isLongPress = "1.0";
            } else {
                isLongPress = sd.replace("X", "");
            }
            playerInterface.setSpeed(2.0f);
            changanView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            Mytool.logs(e.toString());
        }
    }

    // 投屏功能 实时改变数据
    public void showDlna(String titlec, String url) {
        // Switches to projection mode: local playback pauses, the gesture layout gets
        // setKaiguan(false), the projection layer appears with the given texts, and visible
        // controls are hidden. A live player is required.
        isDlnaShow = true;
        playerInterface.pause();
        gestureRelativeLayout.setKaiguan(false);
        dlnaView.setVisibility(View.VISIBLE);
        UPDlna(titlec, url);
        if (isUiShow) {
            UiShowHind();
        }
    }

    public void UPDlna(String titlec, String url) {
        // Text updates are dropped while the projection layer is not shown.
        if (!isDlnaShow) return;
        dlnaTitle.setText(titlec);
        dlnaTitle2.setText(url);
    }

    /**
     * Reverses showDlna by resuming playback and passing true to setKaiguan; starPlayer also calls
     * it right before stopping the old player.
     */
    public void hideDlna() {
        isDlnaShow = false;
        playerInterface.resume();
        gestureRelativeLayout.setKaiguan(true);
        dlnaView.setVisibility(View.GONE);
    }

    /**
     * Stops playback and returns the overlay to the pre-first-frame state, but with back2 and the
     * loading layer hidden as well.
     */
    public void Reset() {
        stopPlayer();
        isFirstFrame = false;
        isUiShow = true;
        UiShowHind();
        Loading(false);
        back2.setVisibility(View.GONE);
    }

    /**
     * Formats milliseconds as mm:ss, or as hh:mm:ss from one hour up, dropping leftover
     * milliseconds. Example: 3725000 gives 3725 s, which is 1 h 2 min 5 s, shown as "01:02:05";
     * 125000 gives "02:05".
     */
    private String haomiaotofen(long vodTime) {
        long totalSeconds = vodTime / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (0 != hours) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%02d:%02d", minutes, seconds);
        }
    }
}
