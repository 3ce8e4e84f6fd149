/*
 * Adapts an Aliyun AliPlayer to PlayerInterface. It renders into a SurfaceView inside the caller's
 * RelativeLayout and forwards player events to a PlaybackStatus. initPlayer must run first: it
 * creates the player, registers every listener and ties the player to the surface lifecycle.
 * Before that, and after Closs, aliPlayer is null, so control calls do nothing and the position,
 * duration and speed getters return -1. The last state from onStateChanged is cached in mPlayState
 * and read by isPlaying, which gates progress reports; starPlayer, stopPlayer and Closs reset it
 * to -1.
 */
package com.raltatix;

import android.app.Activity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.source.UrlSource;
import com.cicada.player.utils.Logger;
import com.privelin.Mytool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class KingMediaVideoPlayer implements PlayerInterface {
    /**
     * Last state code from onStateChanged; -1 means no state has been seen since the last start,
     * stop or close, so isPlaying reports false.
     */
    private int mPlayState=-1;
    private AliPlayer aliPlayer;
    private PlaybackStatus playbackStatus;
    private Activity activity;
    @Override
    public void initPlayer(Activity mActivity, RelativeLayout playerContainer, PlaybackStatus jbPlaybackStatus){
        this.activity=mActivity;
        this.playbackStatus=jbPlaybackStatus;
        SurfaceView surfaceView=null;
        // Reuses the first SurfaceView child, so initialising again on the same container does not
        // stack extra views.
        for (int i=0;i<playerContainer.getChildCount();i++){
            if(playerContainer.getChildAt(i) instanceof SurfaceView){
                surfaceView=(SurfaceView)playerContainer.getChildAt(i);
                break;
            }
        }
        // With no surface in the container, one is added that fills it; -1 is RelativeLayout.TRUE
        // for the centring rule.
        if(surfaceView==null){
            surfaceView=new SurfaceView(mActivity);
            RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
            playerContainer.addView(surfaceView,params);
        }
        aliPlayer=AliPlayerFactory.createAliPlayer(mActivity);
        aliPlayer.setTraceId("DisableAnalytics");
        Logger.getInstance(mActivity).enableConsoleLog(false);
        aliPlayer.setOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                Mytool.logs("onError");
                // Stopping before notifying resets mPlayState, so the listener already sees
                // isPlaying() as false.
                stopPlayer();
                if(playbackStatus!=null){
                    playbackStatus.PlayerErro();
                }
            }
        });
        aliPlayer.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                Mytool.logs("onPrepared");
                // Prepared playback starts automatically. FirstFrame is reported here, as soon as
                // preparation is done, not when a frame is actually drawn.
                if(aliPlayer!=null){
                    aliPlayer.start();
                }
                if(playbackStatus!=null){
                    playbackStatus.FirstFrame();
                }
            }
        });
        aliPlayer.setOnCompletionListener(new IPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                Mytool.logs("onCompletion");
                // Same order as onError: the state is reset and the screen cleared before
                // PlayerComplete runs.
                stopPlayer();
                if(playbackStatus!=null){
                    playbackStatus.PlayerComplete();
                }
            }
        });
        aliPlayer.setOnInfoListener(new IPlayer.OnInfoListener() {
            @Override
            public void onInfo(InfoBean infoBean) {
                // Position updates are forwarded only while the cached state is started (3), so
                // paused or stopped players report no progress. The extra value is narrowed to
                // int.
                if(infoBean.getCode()== InfoCode.CurrentPosition){
                    if(isPlaying()){//并且在播放视频
                        if(playbackStatus!=null){
                            playbackStatus.progress_ms((int)infoBean.getExtraValue());
                        }
                    }
                }
            }
        });
        aliPlayer.setOnLoadingStatusListener(new IPlayer.OnLoadingStatusListener() {
            @Override
            public void onLoadingBegin() {
                if(playbackStatus!=null){
                    playbackStatus.Loading(true);
                }
            }
            @Override
            public void onLoadingProgress(int percent, float kbps) {

            }
            @Override
            public void onLoadingEnd() {
                if(playbackStatus!=null){
                    playbackStatus.Loading(false);
                }
            }
        });
        aliPlayer.setOnStateChangedListener(new IPlayer.OnStateChangedListener() {
            @Override
            public void onStateChanged(int i) {
                // Only place where player-driven state is written; isPlaying depends on it.
                mPlayState=i;
            }
        });
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                // Each surface callback checks for null because Closs can release the player while
                // the view still exists. Created attaches the surface, and destroyed detaches it
                // so the player stops drawing into it.
                if(aliPlayer!=null){
                    aliPlayer.setSurface(surfaceHolder.getSurface());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
                if(aliPlayer!=null){
                    aliPlayer.surfaceChanged();
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                if(aliPlayer!=null){
                    aliPlayer.setSurface(null);
                }
            }
        });
        // A reused view may already have a live surface, so surfaceCreated would not fire again.
        if(surfaceView.getHolder().getSurface()!=null&&surfaceView.getHolder().getSurface().isValid()){
            aliPlayer.setSurface(surfaceView.getHolder().getSurface());
        }
    }

    @Override
    public void starPlayer(String VideoUrl, Map<String, String> mHeads,long startTime) {
        // Reset first so isPlaying is false during loading, even when there is no player and the
        // method returns early.
        mPlayState=-1;
        if(aliPlayer==null){
            return;
        }
        // Stops any earlier source so the same player can be reused for the new URL.
        stopPlayer();
        if(playbackStatus!=null){
            playbackStatus.Loading(true);
        }
        UrlSource urlSource = new UrlSource();
        urlSource.setUri(VideoUrl);
        PlayerConfig config = aliPlayer.getConfig();
        // Headers are flattened to key:value strings with no space; for example, an entry
        // User-Agent → abc becomes "User-Agent:abc".
        if(mHeads!=null&&mHeads.size()>0){
            List Headlist=new ArrayList();
            Iterator<Map.Entry<String, String>> iter = mHeads.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                String key = entry.getKey();
                String val = entry.getValue();
                String keyval=key+":"+val;
                Headlist.add(keyval);
            }
            String[] list = (String[]) Headlist.toArray(new String[Headlist.size()]);
            config.setCustomHeaders(list);
        }else {
            // Null or empty headers clear the setting, so headers from an earlier call are not
            // sent with this source.
            config.setCustomHeaders(null);
        }
        config.mNetworkTimeout = 8000;
        config.mNetworkRetryCount = 1;
        // The start offset and config are applied before setDataSource and prepare, so they apply
        // to this source; once prepared, onPrepared starts playback.
        aliPlayer.setStartTime(startTime, IPlayer.SeekMode.Accurate);
        aliPlayer.setConfig(config);
        aliPlayer.setDataSource(urlSource);
        aliPlayer.prepare();
    }
    @Override
    public void stopPlayer() {
        // Stops playback and clears the last frame but keeps the player for another starPlayer
        // call, unlike Closs.
        mPlayState=-1;
        if(aliPlayer!=null){
            aliPlayer.stop();
            aliPlayer.clearScreen();
        }
    }
    @Override
    public void pause() {
        if(aliPlayer!=null){
            aliPlayer.pause();
        }
    }

    @Override
    public void resume() {
        if(aliPlayer!=null){
            aliPlayer.start();
        }
    }

    @Override
    public void setSpeed(float speed) {
    if(aliPlayer!=null){
        aliPlayer.setSpeed(speed);
    }
    }

    @Override
    public void seekTo(long currentPosition) {
    if(aliPlayer!=null){
        aliPlayer.seekTo(currentPosition,IPlayer.SeekMode.Accurate);

    }
    }

    @Override
    public void setLoop(boolean loop) {
    if(aliPlayer!=null){
        aliPlayer.setLoop(loop);
    }
    }

    @Override
    public long getCurrentPosition() {
        if(aliPlayer!=null){
            long index=aliPlayer.getCurrentPosition();
            return index;
        }
        // -1 means initPlayer has not run or Closs has released the player; it is distinct from a
        // real position of 0.
        return -1;
    }

    @Override
    public long getDuration() {
        if(aliPlayer!=null){
            long time = aliPlayer.getDuration();
            return time;
        }
        // Same -1 sentinel as getCurrentPosition.
        return -1;
    }
    @Override
    public boolean isPlaying() {
        // 3: started state reported by onStateChanged
        if(mPlayState==3){
            return true;
        }else {
            return false;
        }
    }

    @Override
    public void setRenderMode(String RenderMode) {
       if(aliPlayer!=null){
           // Only an exact match of this literal selects aspect fill, which crops; every other
           // value falls back to aspect fit. RenderMode must not be null, or equals throws.
           if(RenderMode.equals("裁剪")){
               aliPlayer.setScaleMode(IPlayer.ScaleMode.SCALE_ASPECT_FILL);
           }else {
               aliPlayer.setScaleMode(IPlayer.ScaleMode.SCALE_ASPECT_FIT);
           }
       }
    }

    @Override
    public int getNetSpeed() {
        if(aliPlayer!=null){
            // The download bitrate option is truncated to int and divided by 1024; for example,
            // 2048000.0 gives 2000. Any other type, or no player, gives -1.
            Object obj =aliPlayer.getOption(IPlayer.Option.DownloadBitrate);
            if(obj instanceof Float){
                int NetSpeed=((Float)obj).intValue();
                return NetSpeed/1024;
            }
        }
        return -1;
    }

    @Override
    public void Closs() {
        // Unlike stopPlayer, this releases the native player and drops the activity and callback
        // references. Afterwards, control calls do nothing and the getters return -1 until
        // initPlayer runs again.
        mPlayState=-1;
        if(aliPlayer!=null){
            aliPlayer.stop();
            aliPlayer.release();
            aliPlayer =null;
        }
        if(playbackStatus!=null){
            playbackStatus=null;
        }
        if(activity!=null){
            activity=null;
        }
    }

    @Override
    public void setNetSpeed(int netSpeed) {

    }
}
