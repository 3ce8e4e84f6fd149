/*
 * Static slot holding a MusicData list shared across classes; it is null until assigned.
 */
package com.weldatra.heyou.jayca.utils;

import com.weldatra.heyou.jayca.data.MusicData;

import java.util.ArrayList;

/*
导入歌单列表   耗时操作用到这个类

 */
public class Dan2ActivityList {
    public static ArrayList<MusicData>list;
}
