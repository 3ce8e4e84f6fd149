package com.weldatra.heyou.jayca.utils;

/**
 * MusicConfigure persists these as Chinese labels, not by name or ordinal.
 */
public  enum PlayMode{
    SuiJi,//随机播放
    DanQu,//单曲循环
    ShunXu//顺序播放
}
