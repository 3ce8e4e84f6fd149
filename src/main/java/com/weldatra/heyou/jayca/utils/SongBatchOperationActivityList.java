/*
 * Static slots sharing a MusicData list and a DownloadEntry list across classes; both start null.
 */
package com.weldatra.heyou.jayca.utils;

import com.weldatra.heyou.jayca.data.MusicData;
import com.raltatix.download.DownloadEntry;

import java.util.ArrayList;

public class SongBatchOperationActivityList {
   public static ArrayList<MusicData>list;
    public static ArrayList<DownloadEntry>DownloadEntrylist;
}
