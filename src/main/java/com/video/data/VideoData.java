/*
 * Carries either a single video or a whole feed as public fields, with nesting through bannerList,
 * lists and playlists. getSize reports how many sections a feed holds.
 */
package com.video.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Serializable because DetailsLiShiData stores it in a serialized column.
 */
public class VideoData implements Serializable {
    public String leixing;
    public String img;
    public ArrayList<VideoData> bannerList;
    public String cur_time;
    public String videoID;
    public String source;
    public String itemID;
    public String title2;
    public String headline;
    public String title;
    public String playType;
    public String playUrl;
    public LinkedHashMap<String, ArrayList<VideoData>> playlists;
    public ArrayList<ArrayList<VideoData>> lists;
    public int playIndex;
    public boolean isWidescreen;
    public boolean isXuanZhong;
    public String pingfen;
    public String daoyan;
    public String yanyuan;
    public String shuoming;
    public String jianjie;
    public Map<String, String> headMap;
    public String vod_token;

    private int size;
    /**
     * Counts one section for a non-empty banner list plus one per entry in lists. For example, 3
     * banners and 4 lists give 1 + 4 = 5, while null or empty values give 0.
     */
    public int getSize(){
        if (bannerList!=null  && bannerList.size()>0) size = 1;
        else size = 0;
        if (lists !=null  && lists.size()>0) size+= lists.size();
       return size;
    }


}
