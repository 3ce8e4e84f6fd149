/*
 * Defines one video source: search, details, play and download addresses, rankings, the home lists
 * for each section, the category tree with paged category results, and a source name. Each fetch
 * method may throw, and callers catch that in their pipeline's onError.
 */
package com.video.interfaces;

import com.raltatix.download.DownloadManager;
import com.video.data.VideoData;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public interface VideoParse {

    public ArrayList<VideoData> GetSearchData(String keyword,int p)throws Exception;

    public VideoData GetVideoDetailData(String videoUrl,String videoID)throws Exception;

    public VideoData GetPlayUrl(VideoData data)throws Exception;

    public String getDownloadUrl(VideoData video,VideoData nextvideo,final DownloadManager manager)throws Exception;

    public ArrayList<VideoData> GetRankingData(int tag, int page)throws Exception;

    public VideoData GetTuijianData()throws Exception;

    public VideoData GetDianShiJuData()throws Exception;

    public VideoData GetDianYingData()throws Exception;

    public VideoData GetDongManData()throws Exception;

    public VideoData GetZongYiData()throws Exception;

    /**
     * A LinkedHashMap keeps its entries in insertion order.
     */
    public LinkedHashMap<String, ArrayList<String[]>> GetVideoTypeAll()throws Exception;

    public ArrayList<VideoData> GetCategoryData(int parent,int child,ArrayList<Integer> page)throws Exception;

    public String getSource();
}
