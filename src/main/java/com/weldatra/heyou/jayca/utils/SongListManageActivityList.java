/*
 * Static slots for the created song-sheet list and the liked-sheet list; each stays null until
 * assigned.
 */
package com.weldatra.heyou.jayca.utils;

import com.weldatra.heyou.jayca.data.CreateDan;
import com.weldatra.heyou.jayca.data.DanShouCang;

import java.util.ArrayList;

public class SongListManageActivityList {
    /**歌单列表 */
    public static ArrayList<CreateDan>list;
    /**红心歌单 */
    public static ArrayList<DanShouCang>dan_likeslist;
}
