/*
 * Runs a video player with its own touch controls on an Android activity. It creates a
 * KingMediaVideoPlayer behind PlayerInterface and inflates a control layer on top of the given
 * RelativeLayout. Taps, swipes and long presses from VideoGestureRelativeLayout become play, seek,
 * brightness, volume and speed changes. The player reports back through the PlaybackStatus methods
 * (Loading, FirstFrame, PlayerErro, PlayerComplete, progress_ms), and these are passed on to an
 * optional CallBack. Most input is gated on isFirstFrame, isQuanPing and isSuo, and UiShowHind is
 * the one toggle that shows or hides the controls and arms a one-second Timer to refresh and
 * auto-hide them. Timer tasks run off the UI thread and post their work through the Handler made
 * in the constructor, which onDestroy clears and nulls.
 */
package com.raltatix;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
 * Serves as both the player's status listener (passed to initPlayer) and the gesture layout's
 * listener (registered in initView), so every callback arrives on this one object and shares its
 * fields.
 */
public class VideoLocalController implements PlaybackStatus , VideoGestureRelativeLayout.VideoGestureListener {

    /**
     * Set true by Fullscreen when it switches to landscape with fullscreen window flags, and false
     * when it switches back. Every swipe gesture, the long press and the orientation handling of
     * the suo toggle check it.
     */
    public boolean isQuanPing;
    private ImageView suoView;
    /**
     * Bound to the Looper of the thread that runs the constructor. Timer tasks post UI work
     * through it, and onDestroy nulls it; the uiTimer task checks for that null and cancels
     * itself.
     */
    private Handler handler;
    private View loadView;
    private TextView beisuView;
    private Activity activity;
    private PlayerInterface playerInterface;
    private View backView;
    private View back2;
    private TextView title;
    private ImageView start_or_pauseView;
    private TextView positionView;
    private TextView durationView;
    /**
     * Visibility of the controls as UiShowHind last left them. Callers set it to true just before
     * calling UiShowHind to force the hide path.
     */
    private boolean isUiShow;
    private TextView wangsu;
    private Timer uiTimer;
    private Timer wangsuTimer;
    /**
     * Set to -1 by starPlayer and replaced by the real duration in FirstFrame, so the seek swipe
     * and the long press, which need a value of at least 1 (long press: above 0), stay inert until
     * the duration is known.
     */
    private long videolength;
    private View centerView;
    private SeekBar jinduSeekBar;
    private VideoGestureRelativeLayout gestureRelativeLayout;

    /**
     * Baseline window brightness in 0..1, captured in onDown; onBrightnessGesture adds the swipe
     * offset to this value, not to the brightness it last set.
     */
    private float brightness = 1;
    /**
     * Music stream volume captured in onDown; onVolumeGesture offsets from it.
     */
    private int oldVolume = 0;
    private int maxVolume = 0;
    /**
     * Playback position in ms captured in onDown; jintiao adds or subtracts the swipe seconds from
     * it.
     */
    private long startPosition;
    private Window mWindow;
    private WindowManager.LayoutParams mLayoutParams;
    private BrightnessHelper mBrightnessHelper;
    private AudioManager mAudioManager;
    private View liangduView;
    private ProgressBar liangduBar;
    private View yinliangView;
    private ProgressBar yinliangBar;
    private View jinduView;
    private TextView jindupositionView;
    private TextView jindudurationView;
    private ImageView quanpingView;
    private View changanView;
    /**
     * False until the player reports its first frame and again after an error, completion or
     * Reset. While false, gestures are ignored and UiShowHind shows only back2.
     */
    private boolean isFirstFrame;
    /**
     * Holds the speed to restore, as text such as "1.0" or "1.5", while a long press is playing at
     * 2.0x. Null means nothing is pending; onUPPP and onResume restore the speed and clear it.
     */
    private String isLongPress = null;
    private View PianTouView;
    /**
     * Target position in ms computed by jintiao during a horizontal swipe and applied by
     * onEndFF_REW.
     */
    private long seekTarget;
    private TextView pumanView;
    /**
     * Toggled by suoView. While true, swipes, double tap and long press do nothing, and UiShowHind
     * shows only suoView and, in fullscreen, the read-only suoSeekBar.
     */
    private boolean isSuo = false;
    private SeekBar suoSeekBar;
    private CallBack mCallBack;
    private View dlnaView;
    private TextView dlnaTitle;
    private TextView dlnaTitle2;
    public boolean isDlnaShow = false;
    private String playUrl;
    /**
     * True between ACTION_DOWN and ACTION_UP on jinduSeekBar. It stops UiShowHind from hiding the
     * bar, and stops the timer from overwriting the dragged progress.
     */
    private boolean isJinDuTouch;
    private Map<String, String> headMap;
    private View xiegang;
    private View shangView;
    private View xiaView;
    /**
     * Used as the side margin of the edge controls: half of it in normal mode and all of it in
     * fullscreen. For example, a value of 80 px gives 40 px margins in portrait and 80 px in
     * landscape.
     */
    private int statusBarHeight;

    /**
     * Needs the activity whose window is changed and the RelativeLayout that holds both the player
     * and the control layer. It must run on a thread with a Looper, because the Handler is created
     * here.
     */
    public VideoLocalController(Activity activity, RelativeLayout relativeLayout) {
        mWindow = activity.getWindow();
        // The same LayoutParams object is kept and changed later by the brightness swipe, then
        // written back with mWindow.setAttributes.
        mLayoutParams = mWindow.getAttributes();
        brightness = mLayoutParams.screenBrightness;
        mBrightnessHelper = new BrightnessHelper(activity);
        mAudioManager = (AudioManager) activity.getSystemService(Activity.AUDIO_SERVICE);
        maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The no-argument Handler binds to the current thread's Looper, so posted Timer work runs
        // on the thread that built the controller.
        handler=new Handler();
        this.activity = activity;
        playerInterface=new KingMediaVideoPlayer();
        // The player is created before the control layer is inflated and is given this object as
        // its status listener, so Loading, FirstFrame and the other callbacks come back here.
        playerInterface.initPlayer(activity,relativeLayout,this);
        // Inflated with attachToRoot false so that it can be added below with explicit
        // MATCH_PARENT (-1, -1) params centred in the parent.
        View view = LayoutInflater.from(activity).inflate(R.layout.exo_buju, relativeLayout, false);
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(-1, -1);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        // 设置刘海屏
        statusBarHeight = Mytool.getStatusBarHeight(activity);

        // The next five views (shangView, xiaView, jinduSeekBar, suoView, back2) start with half
        // the status bar height as side margins, the same values Fullscreen restores when it
        // leaves fullscreen.
        shangView=view.findViewById(R.id.view_shang);
        RelativeLayout.LayoutParams layoutParamss = (RelativeLayout.LayoutParams) shangView.getLayoutParams();
        layoutParamss.leftMargin=statusBarHeight/2;
        layoutParamss.rightMargin=statusBarHeight/2;
        shangView.setLayoutParams(layoutParamss);

        xiaView=view.findViewById(R.id.viewxia);
        RelativeLayout.LayoutParams layoutParamsss = (RelativeLayout.LayoutParams) xiaView.getLayoutParams();
        layoutParamsss.leftMargin=statusBarHeight/2;
        layoutParamsss.rightMargin=statusBarHeight/2;
        xiaView.setLayoutParams(layoutParamsss);

        jinduSeekBar=view.findViewById(R.id.jindubar);
        RelativeLayout.LayoutParams layoutParamssss = (RelativeLayout.LayoutParams) jinduSeekBar.getLayoutParams();
        layoutParamssss.leftMargin=statusBarHeight/2;
        layoutParamssss.rightMargin=statusBarHeight/2;
        jinduSeekBar.setLayoutParams(layoutParamssss);

        suoView=view.findViewById(R.id.suokai);
        RelativeLayout.LayoutParams layoutParamsssss = (RelativeLayout.LayoutParams) suoView.getLayoutParams();
        layoutParamsssss.leftMargin=statusBarHeight/2;
        layoutParamsssss.rightMargin=statusBarHeight/2;
        suoView.setLayoutParams(layoutParamsssss);

        back2=view.findViewById(R.id.back2);
        RelativeLayout.LayoutParams layoutParamssssss = (RelativeLayout.LayoutParams) back2.getLayoutParams();
        layoutParamssssss.leftMargin=statusBarHeight/2;
        layoutParamssssss.rightMargin=statusBarHeight/2;
        back2.setLayoutParams(layoutParamssssss);

        // A RelativeLayout draws later children on top of earlier ones, so adding the control
        // layer last puts it above any child already in the layout.
        relativeLayout.addView(view,params);
        // initView looks up suoView, jinduSeekBar and back2 again from the same inflated view, so
        // the fields refer to the views whose margins were just set.
        initView(view);
    }

    /**
     * Binds every control of the inflated layer to a field and wires its listeners. It runs once,
     * from the constructor, and the listeners read fields such as playerInterface and activity
     * that onDestroy later sets to null.
     */
    private void initView(View view) {
        // The touping button stays hidden in this layer; projection is reached through the
        // tv_lelink_change control on the DLNA panel instead.
        view.findViewById(R.id.touping).setVisibility(View.GONE);
        PianTouView=view.findViewById(R.id.setPianTou);
        dlnaTitle=view.findViewById(R.id.tv_lelink_status);
        dlnaTitle2=view.findViewById(R.id.tv_lelink_name);
        dlnaView=view.findViewById(R.id.dlnaView);
        xiegang=view.findViewById(R.id.xiegang);
        quanpingView=view.findViewById(R.id.full_screen);
        changanView=view.findViewById(R.id.changanView);
        suoView=view.findViewById(R.id.suokai);
        suoSeekBar=view.findViewById(R.id.suobar);
        wangsu=view.findViewById(R.id.wangsu);
        loadView=view.findViewById(R.id.loadingView);
        centerView=view.findViewById(R.id.centerView);
        backView=view.findViewById(R.id.back);
        title=view.findViewById(R.id.title);
        jinduSeekBar=view.findViewById(R.id.jindubar);
        start_or_pauseView=view.findViewById(R.id.start_or_pause);
        positionView=view.findViewById(R.id.position);
        durationView=view.findViewById(R.id.duration);
        beisuView=view.findViewById(R.id.beisu);
        pumanView=view.findViewById(R.id.tianchong);
        liangduView=view.findViewById(R.id.change_brightness);
        liangduBar=view.findViewById(R.id.change_brightness_progress);
        yinliangView=view.findViewById(R.id.change_volume);
        yinliangBar=view.findViewById(R.id.change_volume_progress);
        jinduView=view.findViewById(R.id.jindu);
        jindupositionView=view.findViewById(R.id.jinduss);
        jindudurationView=view.findViewById(R.id.jindushijian);

        gestureRelativeLayout=view.findViewById(R.id.VideoGestureRelativeLayout);
        // Routes onDown, taps, swipes, long press and finger-up from the gesture layout to the
        // handlers at the end of this class.
        gestureRelativeLayout.setVideoGestureListener(this);


        // In fullscreen, back only leaves fullscreen; otherwise it finishes the activity. back2
        // and backtp below behave the same way, so exit works from the pre-first-frame and DLNA
        // states too.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(activity==null){
                    return;
                }
                if (isQuanPing) {
                    Fullscreen();
                }else{
                    activity.finish();
                }
            }
        });
        back2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(activity==null){
                    return;
                }
                if (isQuanPing) {
                    Fullscreen();
                }else{
                    activity.finish();
                }

            }
        });
        // Toggles playback from the player's own isPlaying state and swaps the icon to match: the
        // start icon while paused, the pause icon while playing.
        start_or_pauseView .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(playerInterface==null){
                    return;
                }
                if (playerInterface.isPlaying()){
                    playerInterface.pause();
                    start_or_pauseView.setImageResource(R.drawable.exo_ic_player_start);
                }else{
                    playerInterface.resume();
                    start_or_pauseView.setImageResource(R.drawable.exo_ic_player_pause);
                }
            }
        });
        jinduSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false lets the SeekBar still handle the event itself; this listener
                // only records whether a finger is down.
                if (motionEvent.getAction()==MotionEvent.ACTION_UP){
                    isJinDuTouch=false;
                }else if (motionEvent.getAction()==MotionEvent.ACTION_DOWN){
                    isJinDuTouch=true;
                }
                return false;
            }
        });
        //不响应点击事件
        suoSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Consuming every event means suoSeekBar can never be dragged; it only mirrors the
                // position that UiShowHind writes when showing the locked fullscreen state.
                return true;
            }
        });

        jinduSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Seeks only on release, not during the drag. The progress is in ms because FirstFrame
            // set the bar's max to the duration and the timer writes positions in ms.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(playerInterface==null){
                    return;
                }
                    // A seek always leaves the player playing; a paused player is resumed first
                    // and the icon updated.
                    if(!playerInterface.isPlaying()){
                        playerInterface.resume();
                        start_or_pauseView.setImageResource(R.drawable.exo_ic_player_pause);
                    }
                    playerInterface.seekTo(jinduSeekBar.getProgress());
                    // With the controls visible, the first call hides them and the second shows
                    // them again. The net effect restarts the five-second auto-hide count after
                    // the seek.
                    UiShowHind();
                    UiShowHind();
            }
        });
        quanpingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fullscreen();
            }
        });
        // Opens the display-mode menu (OnmenuClick2) as a right-anchored panel one third of the
        // gesture layout's width and full height, after hiding the controls so they don't sit
        // under it.
        pumanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(playerInterface==null){
                    return;
                }
                if(isUiShow) {
                    UiShowHind();
                }
                // The parameter is reused to hold the freshly inflated exo_pop layout, which holds
                // the ressss RecyclerView filled by the menu method.
                view=LayoutInflater.from(activity).inflate(R.layout.exo_pop,null);
                AlertDialog dialog = new AlertDialog.Builder(activity).create();
                PopFrameViewShow(dialog,view,gestureRelativeLayout.getWidth()/3, WindowManager.LayoutParams.MATCH_PARENT, Gravity.RIGHT);
            }
        });
        // Opens the speed menu (OnmenuClick) in the same right-side panel layout as the
        // display-mode menu.
        beisuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(playerInterface==null){
                    return;
                }
                if(isUiShow) {
                    UiShowHind();
                }
                view=LayoutInflater.from(activity).inflate(R.layout.exo_pop,null);
                AlertDialog dialog = new AlertDialog.Builder(activity).create();
                PopViewShow(dialog,view,gestureRelativeLayout.getWidth()/3, WindowManager.LayoutParams.MATCH_PARENT, Gravity.RIGHT);

            }
        });
        // Toggles isSuo and its icon. In fullscreen, turning it on locks the current orientation,
        // and turning it off lets the sensor pick between the two landscape orientations again.
        suoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isSuo){
                    isSuo=false;
                    suoView.setImageResource(R.drawable.exo_suokai);
                    if(isQuanPing) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }
                }else{
                    isSuo=true;
                    suoView.setImageResource(R.drawable.exo_suoguan);
                    if(isQuanPing) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                    }
                }
                // Hide-then-show (or the reverse if hidden) so that UiShowHind lays out the
                // controls again for the new isSuo value and restarts the auto-hide timer.
                UiShowHind();
                UiShowHind();
            }
        });
        PianTouView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // Does nothing without a CallBack; otherwise it hides the controls first and lets the
            // host show its own PianTou settings.
            if(mCallBack!=null){
                if(isUiShow) {
                    UiShowHind();
                }
                mCallBack.onShowSetPianTou();
            }
            }
        });


        view.findViewById(R.id.ll_lelink_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The panel is hidden and playback resumed locally before the host is told that
                // projection ended.
                hideDlna();
                if (mCallBack!=null) {
                    mCallBack.onProjectionScreenCloss();
                }
            }
        });
        view.findViewById(R.id.tv_lelink_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallBack!=null) {
                   // Only starts the projection flow when a CallBack exists, because touping hands
                   // the actual work to it.
                   touping();
                }
            }
        });
        view.findViewById(R.id.backtp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if(activity==null){
                    return;
                }
                if (isQuanPing) {
                    Fullscreen();
                }else{
                    activity.finish();
                }
            }
        });
    }


    /**
     * Hands the current title, playUrl and headMap to the host for projection. It refuses, with a
     * toast, until the first frame has arrived and a URL is set.
     */
    private void touping() {
        if(playerInterface==null||activity==null){
            Toast.makeText(activity, "请等待视频播放后再操作", Toast.LENGTH_SHORT).show();
            return;
        }
        // playUrl is null after stopPlayer and isFirstFrame is false after an error or completion,
        // so projection is only offered for a stream that is actually playing.
        if (isFirstFrame==false||playUrl==null){
            Toast.makeText(activity, "请等待视频播放后再操作", Toast.LENGTH_SHORT).show();
            return;
        }
        if(mCallBack!=null){
            // Falls back to an empty title if the TextView holds no text.
            String s="";
            if (title.getText()!=null){
                s=title.getText().toString();
            }
            if (isUiShow) {
                UiShowHind();
            }
            mCallBack.onProjectionScreen(s,playUrl,headMap);
        }
    }

    /**
     * 播放视频
     */
    public void starPlayer(String videoUrl,Map<String, String> headLinker,String videoName,long startTime) {
        // Resets the layer to its pre-first-frame state and then hands the URL, header map and
        // start time to the player. Title, URL and headers are kept for touping.
        Mytool.logs(videoUrl);
        if(playerInterface!=null){
            // Leaves any DLNA panel first, which re-enables gestures, then stops the previous
            // stream.
            hideDlna();
            // stopPlayer clears playUrl, so playUrl must be assigned after this call, as it is
            // further down.
            stopPlayer();
            Loading(true);
            isFirstFrame=false;
            // isUiShow=true followed by UiShowHind takes the "before first frame" path: the centre
            // controls and the suo views are hidden, only back2 shows, and isUiShow ends false.
            isUiShow=true;
            UiShowHind();
            // Marks the duration as unknown until FirstFrame, which keeps the seek swipe and the
            // long press disabled.
            videolength=-1;
            title.setText(videoName);
            playUrl=videoUrl;
            headMap=headLinker;
            // A null or empty URL is never passed to the player; it goes straight to the error
            // path, which reaches the host only if a CallBack is set.
            if(videoUrl==null||videoUrl.length()<=0){
                PlayerErro();
            }else{
                playerInterface.starPlayer(videoUrl,headLinker,startTime);
            }
        }
    }

    /**
     *停止视频
     **/
    public void stopPlayer() {
         // Clearing playUrl makes touping refuse until a new stream is started.
         playUrl=null;
        if(playerInterface!=null){
            playerInterface.stopPlayer();
        }
    }
    public void onPause() {
        if(playerInterface!=null){
            playerInterface.pause();
        }
    }
    /**
     * First clears any gesture overlay and restores a pending long-press speed, the same as
     * onUPPP, so the 2.0x speed does not survive a pause. An exception there is caught and only
     * logged.
     */
    public void onResume() {
        try {
            yinliangView.setVisibility(View.GONE);
            liangduView.setVisibility(View.GONE);
            jinduView.setVisibility(View.GONE);
            changanView.setVisibility(View.GONE);
            if(isLongPress!=null){
                playerInterface.setSpeed(Float.parseFloat(isLongPress));
                isLongPress=null;
            }
        }catch (Exception e){
            e.printStackTrace();
            Mytool.logs(e.toString());
        }
        if(playerInterface==null){
            return;
        }
        // Resumes unconditionally, so a stream the user paused before leaving also starts playing
        // again.
        playerInterface.resume();
        // Reapplies the same window flags, cutout mode and system UI flags as the enter branch of
        // Fullscreen, so fullscreen looks the same after the activity returns.
        if(isQuanPing) {

            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                activity.getWindow().setAttributes(lp);
            }
            if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
                View v = activity.getWindow().getDecorView();
                v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else if (Build.VERSION.SDK_INT >= 19) {
                //for new api versions.
                View decorView = activity.getWindow().getDecorView();
                int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;
                decorView.setSystemUiVisibility(uiOptions);
            }

            // Requesting sensor landscape and then LOCKED puts the screen back in a landscape
            // orientation and then holds it there, matching the lock that was active before the
            // pause.
            if(isSuo){
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            }
        }
    }
    /**
     *获取当前播放时长 毫秒
     */
    public long getCurrentPosition() {
        // Returns 0 once onDestroy has released the player.
        if(playerInterface!=null){
            return  playerInterface.getCurrentPosition();
        }
        return 0;
    }
    /**
     *获取视频长度
     */
    public long getDuration() {
        if(playerInterface!=null){
            return  playerInterface.getDuration();
        }
        return 0;
    }
    /**
     *播放进度设置
     */
    public void seekTo(long ms) {
        if(playerInterface!=null){
            playerInterface.seekTo(ms);
        }
    }
    //播放器UI显示或隐藏
    private void UiShowHind(){
        // Cancelling first means at most one auto-hide timer is live, however often UiShowHind is
        // called in a row.
        if(uiTimer!=null){
            uiTimer.cancel();
            uiTimer=null;
        }
        // Never hides the controls while a finger is on the progress bar; the timer was still
        // cancelled above, so nothing re-arms until the next call.
        if(isUiShow&&isJinDuTouch){
            return;
        }
        // 首帧之前只显示返回按钮
        if(!isFirstFrame&&isUiShow){
            centerView.setVisibility(View.GONE);
            suoView.setVisibility(View.GONE);
            suoSeekBar.setVisibility(View.GONE);
            back2.setVisibility(View.VISIBLE);
            // Because isUiShow ends false here, the next call takes the show branch, which hides
            // back2 once the first frame has arrived.
            isUiShow=false;
            return;
        }
        // From here on the first frame has arrived (or the UI is hidden), so the pre-first-frame
        // back button is no longer needed.
        back2.setVisibility(View.GONE);

        if (isUiShow == false) {
            // In the isSuo state only suoView can be reached; the read-only position bar also
            // shows in fullscreen, set to the current position in ms.
            if (isSuo) {
                suoView.setVisibility(View.VISIBLE);
                if(isQuanPing) {
                    suoSeekBar.setVisibility(View.VISIBLE);
                    suoSeekBar.setProgress((int) playerInterface.getCurrentPosition());
                }
            } else {
                // The icon is set from the player's real state each time the controls appear,
                // because playback can change while they are hidden.
                if(playerInterface!=null){
                    if(playerInterface.isPlaying()){
                        start_or_pauseView.setImageResource(R.drawable.exo_ic_player_pause);
                    }else{
                        start_or_pauseView.setImageResource(R.drawable.exo_ic_player_start);
                    }
                }
                centerView.setVisibility(View.VISIBLE);
                suoSeekBar.setVisibility(View.GONE);
                // Fullscreen shows the full set, including suo, PianTou, speed and display-mode
                // buttons. The normal layout offers only the seek bar, position and duration.
                if (isQuanPing) {
                    suoView.setVisibility(View.VISIBLE);
                    jinduSeekBar.setVisibility(View.VISIBLE);
                    positionView.setVisibility(View.VISIBLE);
                    xiegang.setVisibility(View.VISIBLE);
                    durationView.setVisibility(View.VISIBLE);
                    PianTouView.setVisibility(View.VISIBLE);
                    beisuView.setVisibility(View.VISIBLE);
                    pumanView.setVisibility(View.VISIBLE);
                }else
                {
                    suoView.setVisibility(View.GONE);
                    jinduSeekBar.setVisibility(View.VISIBLE);
                    positionView.setVisibility(View.VISIBLE);
                    xiegang.setVisibility(View.VISIBLE);
                    durationView.setVisibility(View.VISIBLE);
                    PianTouView.setVisibility(View.GONE);
                    beisuView.setVisibility(View.GONE);
                    pumanView.setVisibility(View.GONE);
                }

            }

            isUiShow = true;
        }else{
            // Hiding touches only the centre block and the two suo views; the seek bar and labels
            // are children that are presumably inside centerView, so they are not reset one by
            // one.
            centerView.setVisibility(View.GONE);
            suoView.setVisibility(View.GONE);
            suoSeekBar.setVisibility(View.GONE);
            isUiShow=false;
        }
        if(isUiShow){
            // A one-element array lets the anonymous tasks below increase a counter that Java
            // would otherwise require to be effectively final.
            final int[] inconme={0};
            uiTimer=new Timer();
            // Fires at once and then every 1000 ms on a background thread. The body only reads the
            // handler and posts, so every view change happens on the Handler's thread.
            uiTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Read once into a local, because onDestroy may null the field between the
                    // check and the post. A null handler means the controller is destroyed, so the
                    // timer cancels itself.
                    final Handler h=handler;
                    if(h==null){
                        if(uiTimer!=null) {
                            uiTimer.cancel();
                            uiTimer = null;
                        }
                        return;
                    }
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            inconme[0]++;
                            // A finger on the bar keeps the dragged progress for the seek on release.
                            if(playerInterface!=null&&!isJinDuTouch){
                                jinduSeekBar.setProgress((int) playerInterface.getCurrentPosition());
                                positionView.setText(haomiaotofen(playerInterface.getCurrentPosition()));
                            }
                            // Ticks 1 to 5 (at 0 to 4 s) only refresh the bar and position text.
                            // Tick 6, at about 5 s, hides the controls and stops the timer.
                            if(inconme[0]<=5){
                                return;
                            }
                            // UiShowHind's hide path already cancels uiTimer; the check on
                            // isUiShow skips it if the controls were hidden some other way in the
                            // meantime.
                            if(playerInterface!=null&&isUiShow) {
                                UiShowHind();
                            }
                            if(uiTimer!=null) {
                                uiTimer.cancel();
                                uiTimer = null;
                            }
                        }
                    });
                }
            },0,1000);
        }
        // Runs after every show or hide so that the fullscreen button stays hidden whenever the
        // host has blocked fullscreen.
        if(isBlockfullScreen){
            quanpingView.setVisibility(View.GONE);
        }
    }
    //播放器UI全屏或退出
    public void Fullscreen(){

        // The host can veto entering fullscreen through isInterceptFullscreen; leaving fullscreen
        // is never vetoed by it.
        if(mCallBack!=null&&isQuanPing==false){
            if(mCallBack.isInterceptFullscreen()){
                return;
            }
        }
        // isBlockfullScreen stops the switch in both directions.
        if(isBlockfullScreen){
            return;
        }
        // Leaving fullscreen: the edge controls go back to half-status-bar margins, as set in the
        // constructor.
        if (isQuanPing) {
            RelativeLayout.LayoutParams layoutParamss = (RelativeLayout.LayoutParams) shangView.getLayoutParams();
            layoutParamss.leftMargin=statusBarHeight/2;
            layoutParamss.rightMargin=statusBarHeight/2;
            shangView.setLayoutParams(layoutParamss);

            RelativeLayout.LayoutParams layoutParamssss = (RelativeLayout.LayoutParams) back2.getLayoutParams();
            layoutParamssss.leftMargin=statusBarHeight/2;
            layoutParamssss.rightMargin=statusBarHeight/2;
            back2.setLayoutParams(layoutParamssss);

            RelativeLayout.LayoutParams layoutParamsss = (RelativeLayout.LayoutParams) xiaView.getLayoutParams();
            layoutParamsss.leftMargin=statusBarHeight/2;
            layoutParamsss.rightMargin=statusBarHeight/2;
            xiaView.setLayoutParams(layoutParamsss);

            RelativeLayout.LayoutParams  layoutParamssssss = (RelativeLayout.LayoutParams) jinduSeekBar.getLayoutParams();
            layoutParamssssss.leftMargin=statusBarHeight/2;
            layoutParamssssss.rightMargin=statusBarHeight/2;
            jinduSeekBar.setLayoutParams(layoutParamssssss);

            RelativeLayout.LayoutParams layoutParamsssss = (RelativeLayout.LayoutParams) suoView.getLayoutParams();
            layoutParamsssss.leftMargin=statusBarHeight/2;
            layoutParamsssss.rightMargin=statusBarHeight/2;
            suoView.setLayoutParams(layoutParamsssss);

            // Orientation is forced to portrait and then locked there. The suo icon is reset
            // because isSuo is cleared below.
            suoView.setImageResource(R.drawable.exo_suokai);
            quanpingView.setImageResource(R.drawable.exo_quan1);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

            // Clears the hide-navigation and immersive flags that the enter branch set, keeping
            // only SYSTEM_UI_FLAG_FULLSCREEN on API 19 and above.
            if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
                View v = activity.getWindow().getDecorView();
                v.setSystemUiVisibility(View.VISIBLE);
            }else if (Build.VERSION.SDK_INT >= 19) {
                //for new api versions.
                View decorView = activity.getWindow().getDecorView();
                int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
                decorView.setSystemUiVisibility(uiOptions);
            }
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Puts the display cutout mode back to the default that the enter branch changed.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
                activity.getWindow().setAttributes(lp);
            }
            isQuanPing=false;
            // The lock only applies to fullscreen, so it is dropped on the way out and the next
            // fullscreen session starts unlocked.
            isSuo=false;
            if(mCallBack!=null){
                mCallBack.onFullscreen(false);
            }
        } else {
            // Entering fullscreen: the edge controls get the whole status bar height as side
            // margins so they clear the cutout in landscape.
            RelativeLayout.LayoutParams layoutParamss = (RelativeLayout.LayoutParams) shangView.getLayoutParams();
            layoutParamss.leftMargin=statusBarHeight;
            layoutParamss.rightMargin=statusBarHeight;
            shangView.setLayoutParams(layoutParamss);

            RelativeLayout.LayoutParams layoutParamssss= (RelativeLayout.LayoutParams) back2.getLayoutParams();
            layoutParamssss.leftMargin=statusBarHeight;
            layoutParamssss.rightMargin=statusBarHeight;
            back2.setLayoutParams(layoutParamssss);

            RelativeLayout.LayoutParams layoutParamsss = (RelativeLayout.LayoutParams) xiaView.getLayoutParams();
            layoutParamsss.leftMargin=statusBarHeight;
            layoutParamsss.rightMargin=statusBarHeight;
            xiaView.setLayoutParams(layoutParamsss);

            RelativeLayout.LayoutParams layoutParamssssss = (RelativeLayout.LayoutParams) jinduSeekBar.getLayoutParams();
            layoutParamssssss.leftMargin=statusBarHeight;
            layoutParamssssss.rightMargin=statusBarHeight;
            jinduSeekBar.setLayoutParams(layoutParamssssss);

            RelativeLayout.LayoutParams layoutParamsssss = (RelativeLayout.LayoutParams) suoView.getLayoutParams();
            layoutParamsssss.leftMargin=statusBarHeight;
            layoutParamsssss.rightMargin=statusBarHeight;
            suoView.setLayoutParams(layoutParamsssss);

            quanpingView.setImageResource(R.drawable.exo_quan2);
            // Fullscreen window flag, cutout into the short edges (API 28+) and immersive sticky
            // system UI (API 19+) together hide both bars and let the video use the cutout area.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                activity.getWindow().setAttributes(lp);
            }

            if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
                View v = activity.getWindow().getDecorView();
                v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else if (Build.VERSION.SDK_INT >= 19) {
                //for new api versions.
                View decorView = activity.getWindow().getDecorView();
                int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;
                decorView.setSystemUiVisibility(uiOptions);
            }

            // Requesting landscape first turns the screen at once; sensor landscape then lets it
            // flip between the two landscape orientations.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

            isQuanPing = true;
            if(mCallBack!=null){
                mCallBack.onFullscreen(true);
            }
        }
        // Hides visible controls so the next show lays them out for the new mode; the fullscreen
        // and normal branches of UiShowHind show different sets of buttons.
        if(isUiShow) {
            UiShowHind();
        }
    }
    //Loading显示或隐藏
    @Override
    public void Loading(boolean show){
        // Showing starts a one-second network-speed display; hiding stops it. Any earlier speed
        // timer is cancelled first, so repeated Loading(true) calls never stack timers.
        if(show){
            loadView.setVisibility(View.VISIBLE);
            if(wangsuTimer!=null){
                wangsuTimer.cancel();
                wangsuTimer=null;
            }
            wangsuTimer=new Timer();
            wangsuTimer.schedule(new TimerTask() {
                @Override
                public void run() {

                    // Same local-copy pattern as the uiTimer task, but this task only skips
                    // posting when the handler is gone; the timer itself is stopped by
                    // Loading(false) or onDestroy.
                    final Handler h = handler;
                    if(h!=null) {

                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                if(playerInterface!=null){

                                    long s= playerInterface.getNetSpeed();
                                    // A reading above 0 is shown once and then reset to -1 through
                                    // setNetSpeed, so the text goes blank on the next tick unless
                                    // the player reports a new value.
                                    if(s>0) {
                                        wangsu.setText(s + "KB/s");
                                        playerInterface.setNetSpeed(-1);
                                    }else{
                                        wangsu.setText("");
                                    }
                                }
                            }
                        });
                    }
                }
            },0,1000);
        }else{
            loadView.setVisibility(View.GONE);
            if(wangsuTimer!=null){
                wangsuTimer.cancel();
                wangsuTimer=null;
            }
        }
    }
    @Override
    public void FirstFrame() {
        // Called by the player when the first frame is ready. Both seek bars are scaled to the
        // duration in ms (cast to int), the duration text is set, and gestures are unlocked
        // through isFirstFrame.
        if(playerInterface!=null){
            videolength=playerInterface.getDuration();
            jinduSeekBar.setMax((int) playerInterface.getDuration());
            suoSeekBar.setMax((int) playerInterface.getDuration());
            durationView.setText(haomiaotofen(playerInterface.getDuration()));
            back2.setVisibility(View.GONE);
            isFirstFrame=true;
            // Stops the network-speed timer and hides the loading view now that playback has
            // started.
            Loading(false);
        }
        if(mCallBack!=null){
            mCallBack.onFirstFrame(playerInterface.getDuration());
        }
    }
    @Override
    public void PlayerErro() {
        // Without a CallBack the error path does nothing here: the overlay and loading view stay
        // as they were.
        if (playerInterface==null||mCallBack==null) {
            return;
        }
        isFirstFrame=false;
        // Same forced pre-first-frame state as starPlayer: only back2 stays visible, and gestures
        // are off again because isFirstFrame is false.
        isUiShow=true;
        UiShowHind();
        Loading(false);
        mCallBack.onPlayerErro();
    }

    @Override
    public void PlayerComplete() {
        // Mirrors PlayerErro, but only the CallBack is required, so completion is handled even
        // when the player was already released.
        if(mCallBack==null){
            return;
        }
        isFirstFrame=false;
        isUiShow=true;
        UiShowHind();
        Loading(false);
        mCallBack.onPlayerComplete();
    }

    @Override
    public void progress_ms(int i) {
        // Player progress in ms goes only to the host; the on-screen bar is driven by the uiTimer
        // polling instead.
        if(mCallBack!=null){
            mCallBack.onProgress(i);
        }
    }

    //屏幕旋转销毁等操作
    public void onDestroy() {
        // Releases the player through Closs and drops the activity, timers, pending Handler
        // messages and callback. Later calls to the public methods become no-ops or return 0,
        // because they check playerInterface first.
        if(playerInterface!=null){
            playerInterface.Closs();
            playerInterface=null;
        }
        if(activity!=null){
            activity=null;
        }
        if(wangsuTimer!=null){
            wangsuTimer.cancel();
            wangsuTimer=null;
        }
        if(handler!=null){
            // A null token removes every pending post and message, so queued timer work that
            // touches views does not run after destruction.
            handler.removeCallbacksAndMessages(null);
            handler=null;
        }
        if(mCallBack!=null){
            mCallBack=null;
        }
    }

    /**
     * The dialog is made non-focusable before show(), its content is set after show(), and
     * fullScreenImmersive makes it focusable again only after the immersive system-UI flags are
     * applied to its decor view.
     */
    private void PopViewShow(AlertDialog dialog, View view, int w, int H, int g){
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes();
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        // A dim amount of 0 keeps the video fully visible beside the panel; setting a null
        // background after the content removes the default dialog frame.
        dialog.getWindow().setDimAmount(0);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.show();
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(null);
        Window window = dialog.getWindow();
        window.setGravity(g); //设置对话框位置
        // Width w (a third of the gesture layout) and height H are applied after show(), once the
        // dialog window exists in its final form.
        window.setLayout(w, H);
        fullScreenImmersive(dialog);
        OnmenuClick(dialog, view);
    }
    /**
     * Fills the panel with thirteen speed options and highlights the one matching the current
     * speed label. Picking one dismisses the dialog, relabels beisuView and sets the player speed.
     */
    private void OnmenuClick(final AlertDialog dialog, View view) {
        final List<String> modeList=new ArrayList<>();
        modeList.add("0.1X");
        modeList.add("0.3X");
        modeList.add("0.5X");
        modeList.add("0.8X");
        modeList.add("正常");
        modeList.add("1.3X");
        modeList.add("1.5X");
        modeList.add("1.8X");
        modeList.add("2.0X");
        modeList.add("2.3X");
        modeList.add("2.5X");
        modeList.add("2.8X");
        modeList.add("3.0X");

        String s=beisuView.getText().toString();
        // The button reads "倍速" while the speed is normal, so that label is mapped to the "正常"
        // entry before the lookup.
        if (s.equals("倍速")){
            s="正常";
        }
        // Index 4 is "正常" in the list above; it is the fallback when the label matches no option.
        int tmppostion=4;
        for(int i=0;i<modeList.size();i++){
            if(s.equals(modeList.get(i))){
                tmppostion=i;
                break;
            }
        }

        final int finalTmppostion = tmppostion;
        final RecyclerView re = view.findViewById(R.id.ressss);
        re.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view= LayoutInflater.from(activity).inflate(R.layout.exo_mmmtextviews,parent,false);
                return new RecyclerView.ViewHolder(view) {
                    @Override
                    public String toString() {
                        return super.toString();
                    }
                };
            }
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                TextView te=holder.itemView.findViewById(R.id.tex587);
                te.setText(modeList.get(position));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Dismissed before the speed change, so an exception in parsing or in
                            // setSpeed still closes the menu; any such exception is only printed.
                            if(dialog!=null&&dialog.isShowing()){
                                dialog.dismiss();
                            }
                            if(playerInterface==null){
                                return;
                            }
                            // "正常" sets speed 1.0 and puts the button back to "倍速". Any other
                            // entry strips the X, so "1.5X" becomes 1.5f, and its label is shown
                            // on the button.
                            if(modeList.get(position).equals("正常")){
                                beisuView.setText("倍速");
                                playerInterface.setSpeed(Float.parseFloat("1.0"));
                            }else{
                                String s=modeList.get(position).replace("X", "");
                                beisuView.setText(modeList.get(position));
                                playerInterface.setSpeed(Float.parseFloat(s));
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
                // Colour is set on every bind, because RecyclerView reuses item views and a reused
                // view would keep its old highlight.
                if (finalTmppostion ==position){
                    te.setTextColor(Color.rgb(255,98,98));
                }else{
                    te.setTextColor(Color.rgb(0,0,0));
                }
            }

            @Override
            public int getItemCount() {
                return modeList.size();
            }

        });
        re.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // Posted so the scroll runs after the RecyclerView has its layout manager and size;
        // otherwise scrolling to, say, index 10 of 13 could happen before any item is laid out.
        re.post(new Runnable() {
            @Override
            public void run() {
                try {
                    re.scrollToPosition(finalTmppostion);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Same dialog set-up as PopViewShow but filled by the display-mode menu.
     */
    private void PopFrameViewShow(AlertDialog dialog, View view, int w, int H, int g){
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes();
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        dialog.getWindow().setDimAmount(0);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.show();
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(null);
        Window window = dialog.getWindow();
        window.setGravity(g); //设置对话框位置
        window.setLayout(w, H);
        fullScreenImmersive(dialog);
        OnmenuClick2(dialog, view);
    }

    /**
     * Offers "正常" and "裁剪", highlights the current one and passes the chosen text to
     * setRenderMode.
     */
    private void OnmenuClick2(final AlertDialog dialog, View view) {
        final List<String> modeList=new ArrayList<>();
        modeList.add("正常");
        modeList.add("裁剪");

        int tmppostion;
        // While the mode is "正常" the button reads "画面", which is not in the list, so indexOf
        // returns -1 and the highlight falls back to index 0, which is "正常" again.
        int index=  modeList.indexOf(pumanView.getText().toString());
        if (index==-1){
            tmppostion=0;
        }else{
            tmppostion=index;
        }


        final int finalTmppostion =tmppostion;
        final RecyclerView re = view.findViewById(R.id.ressss);
        re.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view= LayoutInflater.from(activity).inflate(R.layout.exo_mmmtextviews,parent,false);
                return new RecyclerView.ViewHolder(view) {
                    @Override
                    public String toString() {
                        return super.toString();
                    }
                };
            }
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                TextView te=holder.itemView.findViewById(R.id.tex587);
                te.setText(modeList.get(position));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if(dialog!=null&&dialog.isShowing()){
                                dialog.dismiss();
                            }
                            // The button shows "画面" for "正常" and the mode's own text otherwise;
                            // the player receives the raw list entry in both cases.
                            if (modeList.get(position).equals("正常")){
                                pumanView.setText("画面");
                            }else{
                                pumanView.setText(modeList.get(position));
                            }
                            playerInterface.setRenderMode(modeList.get(position));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
                if (finalTmppostion ==position){
                    te.setTextColor(Color.rgb(255,98,98));
                }else{
                    te.setTextColor(Color.rgb(0,0,0));
                }
            }

            @Override
            public int getItemCount() {
                return modeList.size();
            }

        });
        re.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        re.post(new Runnable() {
            @Override
            public void run() {
                try {
                    re.scrollToPosition(finalTmppostion);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Applies fullscreen window flags, short-edge cutout mode (API 28+) and immersive,
     * hide-navigation system UI (API 19+) to the dialog window, so opening a menu in fullscreen
     * does not bring back the system bars.
     */
    private void fullScreenImmersive(AlertDialog dialog) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                dialog.getWindow().setAttributes(lp);
            }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            int flags = View.GONE;
            dialog.getWindow().getDecorView().setSystemUiVisibility(flags);
        }
        // Clearing FLAG_NOT_FOCUSABLE last, after the flags above are in place, lets the dialog
        // take touches and the back key while keeping the bars hidden.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    public void onDown(MotionEvent e) {

            // Baselines are recorded only when a swipe could act on them: after the first frame,
            // unlocked and in fullscreen, the same gates the swipe handlers check.
            if (isFirstFrame==false){
                return;
            }
            if (isSuo){
                return;
            }
            if (isQuanPing==false){
                return;
            }
            // A value of -1 in screenBrightness means the window does not override brightness, so
            // a usable baseline has to come from elsewhere (see existing note).
            brightness = mLayoutParams.screenBrightness;
            if (brightness == -1) {
                // 因为无法获取应用程序的亮度,所以这里取系统当前亮度
                brightness = mBrightnessHelper.getBrightness() / 255f;
            }
            // Swipes set the volume as an offset from this value, not cumulatively from the last
            // event.
            oldVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if(playerInterface!=null){
                startPosition = playerInterface.getCurrentPosition();
            }
    }

    @Override
    public void onSingleTapGesture(MotionEvent e) {
        // A single tap only needs the first frame; it still works in the isSuo state, and it is
        // the only way to reach suoView and unlock.
        if (isFirstFrame==false){
            return;
        }
        UiShowHind();
    }

    @Override
    public void onDoubleTapGesture(MotionEvent e) {
        // Outside fullscreen a double tap enters fullscreen; in fullscreen it toggles play and
        // pause.
        if (isFirstFrame==false){
            return;
        }
        if (isSuo){
            return;
        }
        if (isQuanPing){
            if(playerInterface!=null){
                if (playerInterface.isPlaying()){
                    playerInterface.pause();
                    start_or_pauseView.setImageResource(R.drawable.exo_ic_player_start);
                }else{
                    playerInterface.resume();
                    start_or_pauseView.setImageResource(R.drawable.exo_ic_player_pause);
                }
                // From the hidden state, three toggles end with the controls shown and a fresh
                // auto-hide timer, so the new play or pause icon is visible.
                if (!isUiShow){
                    UiShowHind();
                    UiShowHind();
                    UiShowHind();
                }

            }
        }else{
            Fullscreen();
        }

    }

    @Override
    public void onBrightnessGesture(MotionEvent e1, MotionEvent e2,float distanceX,final float distanceY) {
        if (isFirstFrame==false){
            return;
        }
        if (isSuo){
            return;
        }
        if (isQuanPing==false){
            return;
        }
        // The vertical swipe as a fraction of the layout height is added to the baseline. For
        // example, from 0.4, a swipe up by half the height gives 0.9; the result is clamped to
        // 0..1 below.
        float brightness=(e1.getY() - e2.getY()) / gestureRelativeLayout.getHeight() + this.brightness;
                if (brightness < 0) {
                    brightness = 0f;
                } else if (brightness > 1) {
                    brightness = 1f;
                }
                // Only this activity's window brightness changes, through the LayoutParams kept
                // since the constructor.
                mLayoutParams.screenBrightness = brightness;
                mWindow.setAttributes(mLayoutParams);
        // Shown as a percentage, so 0.9 appears as 90 on liangduBar.
        liangtiao((int) (brightness * 100));
    }

    /**
     * Shows only the brightness overlay, hiding the volume and seek overlays so at most one of
     * them is visible during a swipe.
     */
    private void liangtiao(int i) {
        yinliangView.setVisibility(View.GONE);
        jinduView.setVisibility(View.GONE);
        liangduView.setVisibility(View.VISIBLE);
        liangduBar.setProgress(i);
    }

    @Override
    public void onVolumeGesture(MotionEvent e1, MotionEvent e2,float distanceX,final float distanceY) {
        if (isFirstFrame==false){
            return;
        }
        if (isSuo){
            return;
        }
        if (isQuanPing==false){
            return;
        }
        // 变更音量，整个控件高度对应最大音量
        int oldHeight = gestureRelativeLayout.getHeight()/maxVolume;
        // For example, a height of 1080 px and maxVolume of 15 give 72 px per step; a 216 px swipe
        // up from volume 5 gives 5 + 3 = 8.
        int offset = (int) (oldVolume+(e1.getY()-e2.getY())/oldHeight);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, offset, 0);
        // The volume bar shows percent of the maximum: 8 of 15 gives (int) 53.3, which is 53.
        int a= (int) ((offset / Float.valueOf(maxVolume)) * 100);
        yintiao(a);
    }

    /**
     * Shows only the volume overlay, hiding the other two.
     */
    private void yintiao(int a) {
        yinliangView.setVisibility(View.VISIBLE);
        jinduView.setVisibility(View.GONE);
        liangduView.setVisibility(View.GONE);
        yinliangBar.setProgress(a);
    }

    @Override
    public void onFF_REWGesture(MotionEvent e1, MotionEvent e2,float distanceX,final float distanceY) {

        if (isFirstFrame==false){
            return;
        }
        if (isSuo){
            return;
        }
        if (isQuanPing==false){
            return;
        }
        // Stays inert until FirstFrame has replaced the -1 duration.
        if (videolength<1){
            return;
        }
        float currentPositionX = e2.getX();
        float ma=currentPositionX-e1.getX();
        // The horizontal distance is converted with Mytool.px2dip and used as a size; the
        // direction is passed separately through the sign of ma.
        int o= (int) Math.abs(Mytool.px2dip(activity,ma));
        // Every 5 units of distance is one second. If px2dip yields 250, jintiao gets 50 s.
        jintiao(o/5,ma>0);
    }

    /**
     * Computes seekTarget from the onDown position and shows it; nothing is seeked until
     * onEndFF_REW.
     */
    private void jintiao(int p, boolean b) {
        yinliangView.setVisibility(View.GONE);
        liangduView.setVisibility(View.GONE);
        jinduView.setVisibility(View.VISIBLE);
        seekTarget=0;
        if (b){
            jindupositionView.setText("+"+p+"s");
            // Forward example: start 60,000 ms plus 50 s gives 110,000 ms. A target at or past the
            // duration is clamped to videolength - 1 so the seek stays inside the stream.
            seekTarget=startPosition+p*1000;
            if (seekTarget>=videolength){
                seekTarget=videolength-1;
            }
            jindudurationView.setText(haomiaotofen((int) seekTarget)+" / "+ haomiaotofen(videolength));
        }else{
            jindupositionView.setText("-"+p+"s");
            // Backward targets at or below 0 are clamped to 0, the start of the stream.
            seekTarget=startPosition-p*1000;
            if (seekTarget<=0){
                seekTarget=0;
            }
            jindudurationView.setText(haomiaotofen((int) seekTarget)+" / "+ haomiaotofen(videolength));
        }
    }
    @Override
    public void onEndFF_REW(MotionEvent e) {
        // Overlays are hidden before the guards, so they disappear at the end of any swipe, even
        // one that will not seek.
        yinliangView.setVisibility(View.GONE);
        liangduView.setVisibility(View.GONE);
        jinduView.setVisibility(View.GONE);

        if (isFirstFrame==false){
            return;
        }
        if (isQuanPing==false){
            return;
        }
        if (videolength<1){
            return;
        }
        if (isSuo){
            return;
        }
        if (isQuanPing==false){
            return;
        }
        if(playerInterface!=null){
            // Like a release of the seek bar, a swipe seek resumes a paused player before seeking.
            if(!playerInterface.isPlaying()){
                playerInterface.resume();
                start_or_pauseView.setImageResource(R.drawable.exo_ic_player_pause);
            }
            playerInterface.seekTo((int) seekTarget);
        }
    }

    @Override
    public void onUPPP(MotionEvent e) {
        // Finger-up ends every gesture overlay and the long-press speed-up; an exception while
        // restoring is caught and logged.
        try {
            yinliangView.setVisibility(View.GONE);
            liangduView.setVisibility(View.GONE);
            jinduView.setVisibility(View.GONE);
            changanView.setVisibility(View.GONE);
            if(isLongPress!=null){
                // Parses the saved text, so "1.0" (normal) or "1.5" (from a "1.5X" label) restores
                // the speed chosen in the menu.
                playerInterface.setSpeed(Float.parseFloat(isLongPress));
                isLongPress=null;
            }
        }catch (Exception e1){
            e1.printStackTrace();
            Mytool.logs(e1.toString());
        }
    }

    @Override
    public void onLongPress() {
        // A long press only speeds up a stream that is playing in unlocked fullscreen with a known
        // duration.
        if (isFirstFrame==false){
            return;
        }
        if (isSuo){
            return;
        }
        if (isQuanPing==false){
            return;
        }
        if (videolength<=0){
            return;
        }
        if(playerInterface==null){
            return;
        }
        if (playerInterface.isPlaying()==false){
            return;
        }
        if (isUiShow) {
            UiShowHind();
        }
        try {
            // The current menu speed is saved before the temporary 2.0x, taken from the button
            // text: "倍速" becomes "1.0", and "1.8X" becomes "1.8".
            String s=beisuView.getText().toString();
            if(s.equals("倍速")){
                isLongPress="1.0";
            }else{
                isLongPress=s.replace("X", "");
            }
            playerInterface.setSpeed(2.0f);
            changanView.setVisibility(View.VISIBLE);
        }catch (Exception e1){
            e1.printStackTrace();
            Mytool.logs(e1.toString());
        }
    }

    /**
     * Set by the host. When true, Fullscreen does nothing and each UiShowHind call hides
     * quanpingView.
     */
    public boolean isBlockfullScreen;
    //回调
    public void setCallBack(CallBack callBack) {
        // Without a CallBack, PlayerErro and the PianTou and projection actions do nothing.
        this.mCallBack = callBack;
    }

    /**
     * Implemented by the host to receive playback events and UI requests. isInterceptFullscreen is
     * asked only when fullscreen is about to be entered.
     */
    public interface CallBack {
        void onFirstFrame(long duration);
        void onPlayerErro();
        void onPlayerComplete();
        void onProgress(int ms);
        void onSourcechange();
        void onNext();
        void onFullscreen(boolean islarge);
        boolean isInterceptFullscreen();
        void onProjectionScreen(String title,String url,Map<String, String> headLinker);
        void onShowSetPianTou();
        void onProjectionScreenCloss();
    }
    /**
     * Stops playback and returns the layer to the pre-first-frame state without starting a new
     * stream. back2 is then hidden as well, leaving no controls shown.
     */
    public void Reset() {
        stopPlayer();
        isFirstFrame=false;
        isUiShow=true;
        UiShowHind();
        Loading(false);
        // The forced UiShowHind above had just made back2 visible, so this line has to follow it.
        back2.setVisibility(View.GONE);
    }

    /**
     * Pauses local playback, passes false to gestureRelativeLayout.setKaiguan and shows the DLNA
     * panel with the given name and URL. hideDlna undoes all three.
     */
    public void showDlna(String videoName,String url) {
        isDlnaShow=true;
        playerInterface.pause();
        gestureRelativeLayout.setKaiguan(false);
        dlnaView.setVisibility(View.VISIBLE);
        // Must follow the isDlnaShow assignment, because UPDlna ignores updates while it is false.
        UPDlna(videoName,url);
        if (isUiShow) {
            UiShowHind();
        }
    }

    /**
     * Updates the panel text only while it is shown, so late calls from the host after hideDlna
     * change nothing.
     */
    public void UPDlna(String videoName, String url) {
        if(!isDlnaShow){
            return;
        }
        dlnaTitle.setText(videoName);
        dlnaTitle2.setText(url);
    }

    /**
     * Also called at the start of every starPlayer, so a new stream always starts with gestures
     * enabled and the panel hidden.
     */
    public void hideDlna() {
        isDlnaShow=false;
        playerInterface.resume();
        gestureRelativeLayout.setKaiguan(true);
        dlnaView.setVisibility(View.GONE);
    }

    /**
     * Formats ms as mm:ss, or hh:mm:ss once an hour is reached, dropping leftover ms. For example,
     * 95,000 gives "01:35" and 3,725,000 gives "01:02:05".
     */
    private String haomiaotofen(long ms) {
        long tmp = (ms / 1000);
        long s = tmp % 60;
        long min = (tmp / 60) % 60;
        long h = tmp / 3600;
        if (0 != h) {
            return String.format("%02d:%02d:%02d", h, min, s);
        }
        return String.format("%02d:%02d", min, s);
    }

}
