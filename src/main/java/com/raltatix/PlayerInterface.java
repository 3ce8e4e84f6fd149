/*
 * Playback contract driven by callers. initPlayer binds a container and status callbacks, and
 * starPlayer loads a URL with headers and a start offset. Pause, resume, seek and the queries
 * apply after that, until Closs releases everything.
 */
package com.raltatix;

import android.app.Activity;
import android.widget.RelativeLayout;

import java.util.Map;

public interface PlayerInterface {
    void initPlayer(Activity mActivity, RelativeLayout mVideoRelay, PlaybackStatus jbPlaybackStatus);
    void starPlayer(String VideoUrl, Map<String,String> mHeads,long startTime);//开始播放
    void stopPlayer();//停止播放
    void pause();//暂停
    void resume();//暂停重播
    void setSpeed(float speed);
    void seekTo(long currentPosition);
    void setLoop(boolean loop);
    long getCurrentPosition();//当前播放进度
    long getDuration();//播放总时长
    boolean isPlaying();//是否播放中
    void setRenderMode(String currentPosition);
    void setNetSpeed(int netSpeed);
    int getNetSpeed();
    void Closs();
}
