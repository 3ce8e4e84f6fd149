/*
 * Static slot for the MusicData list sent to the desktop lyric page; it is null until assigned.
 */
package com.weldatra.heyou.jayca.utils;

import com.weldatra.heyou.jayca.data.MusicData;

import java.util.ArrayList;

public class SongScreenActivityList {
    /** 发送到桌面音乐歌词页列表 */
    public static ArrayList<MusicData>list;
}
