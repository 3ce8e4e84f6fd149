/*
 * Static music settings, loaded once when the class initializes and saved again by each setter.
 * The static block fetches play quality, download quality, play mode and speed through Mytool.dqsz
 * under the section "music", and falls back to defaults when a value is empty. Each setter updates
 * its field and passes the new value to Mytool.bcsz under the same key.
 */
package com.weldatra.heyou.jayca.utils;

import android.text.TextUtils;

import com.weldatra.heyou.jayca.init.app;
import com.privelin.Mytool;

public class MusicConfigure {

    public static String className="com.weldatra.heyou.jayca.utils.MusicConfigure";


    /**
     * Download folder placed under the directory returned by Mytool.getGenDir.
     */
    public static String downloadMusicPath=Mytool.getGenDir()+"/Download/大鱼视频/音乐";//音乐下载路径

    public static String QQ="qq";


    /** 播放音质 */
    public static int qualityPlay=1;
    public static void setQualityPlay(int qualityPlay) {
        MusicConfigure.qualityPlay = qualityPlay;
        Mytool.bcsz(className, app.application, "music", "qualityPlay", qualityPlay+"");
    }

    /** 下载音质 */
    public static int qualityDownload=1;
    public static void setQualityDownload(int qualityDownload) {
        MusicConfigure.qualityDownload = qualityDownload;
        Mytool.bcsz(className, app.application, "music", "qualityDownload", qualityDownload+"");
    }

    /** 播放模式 */
    public static PlayMode playMode;

    /** 播放拍速 */
    public static String BeiSu;
    public static void setBeiSu(String beiSu) {
        BeiSu = beiSu;
        Mytool.bcsz(className, app.application, "music", "BeiSu", beiSu);
    }

    /**
     * The mode is stored as its Chinese label. A null mode stores null text, which the next load
     * treats as empty and turns into ShunXu.
     */
    public static void savePlayMode(PlayMode mode){
        MusicConfigure.playMode=mode;
        String playModeText=null;
        if(playMode==PlayMode.ShunXu){
            playModeText="顺序播放";
        }
        if(playMode==PlayMode.DanQu){
            playModeText="单曲循环";
        }
        if(playMode==PlayMode.SuiJi){
            playModeText="随机播放";
        }
        Mytool.bcsz(className, app.application, "music", "playMode", playModeText);
    }


    static {
        if(TextUtils.isEmpty(Mytool.dqsz(className, app.application, "music", "qualityPlay"))){
            qualityPlay=1;
        }else{
            // A stored value that is not an integer makes parseInt throw here, which fails class
            // initialization.
            qualityPlay=Integer.parseInt(Mytool.dqsz(className, app.application, "music", "qualityPlay"));
        }
        if(TextUtils.isEmpty(Mytool.dqsz(className, app.application, "music", "qualityDownload"))){
            qualityDownload=1;
        }else{
            qualityDownload=Integer.parseInt(Mytool.dqsz(className, app.application, "music", "qualityDownload"));
        }
        String playModeText=null;
        playModeText=Mytool.dqsz(className, app.application, "music", "playMode");
        if(TextUtils.isEmpty(playModeText)){
            playMode=PlayMode.ShunXu;
        }else{
            // Any other label matches no branch and leaves playMode null.
            if(playModeText.equals("顺序播放")){
                playMode=PlayMode.ShunXu;
            }else if(playModeText.equals("单曲循环")){
                playMode=PlayMode.DanQu;
            }else if(playModeText.equals("随机播放")){
                playMode=PlayMode.SuiJi;
            }
        }
        BeiSu=Mytool.dqsz(className, app.application, "music", "BeiSu");
        if(TextUtils.isEmpty(BeiSu)){
            // Default speed when nothing has been stored yet.
            BeiSu="1.0X";
        }
    }




}
