/*
 * Fetches JSON from the content server and turns it into VideoData for the video screens. Every
 * request goes through get, and most replies are mapped by item. Lists come through list, home
 * pages through home, and details through GetVideoDetailData, which builds episodes. The play and
 * download addresses are built by getDownloadUrl, and GetPlayUrl requests that same address to get
 * the final play URL. The class keeps no state besides the constant SOURCE.
 */
package com.video.interfaces;

import com.privelin.Mytool;
import com.privelin.RequestUtils;
import com.privelin.TransferConfiguration;
import com.raltatix.download.DownloadManager;
import com.video.data.VideoData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The video source on the content server (TransferConfiguration.ServerHost, read at every
 * request): /video/home, ranking, types, category, search and detail. Play and download addresses
 * go to the play service /videoplay/url.
 */
public class VideoParseImpl implements VideoParse {

    /**
     * Set on every item this parser builds, and returned by getSource, so later detail and play
     * calls can be sent back with the same source value.
     */
    public static final String SOURCE = "server";

    /**
     * A null response body becomes an Exception here, so callers never parse null. A body that is
     * not a JSON object throws a JSONException.
     */
    private JSONObject get(String path) throws Exception {
        String res = RequestUtils.getInstance().Get(TransferConfiguration.ServerHost + path, null, null);
        if (res == null) {
            throw new Exception("null");
        }
        return new JSONObject(res);
    }

    /**
     * optString returns "" for absent keys, so a sparse server object still gives a full VideoData
     * with empty strings rather than failing.
     */
    private VideoData item(JSONObject o) {
        VideoData data = new VideoData();
        data.source = SOURCE;
        data.videoID = o.optString("id");
        data.title = o.optString("title");
        data.img = o.optString("img");
        data.title2 = o.optString("title2");
        data.shuoming = o.optString("shuoming");
        data.yanyuan = o.optString("yanyuan");
        data.daoyan = o.optString("daoyan");
        data.leixing = o.optString("leixing");
        data.pingfen = o.optString("pingfen");
        return data;
    }

    /**
     * Expects a reply object that holds a "list" array. If the key is missing, getJSONArray
     * throws, while an empty array gives an empty list.
     */
    private ArrayList<VideoData> list(String path) throws Exception {
        JSONArray arr = get(path).getJSONArray("list");
        ArrayList<VideoData> list = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            list.add(item(arr.getJSONObject(i)));
        }
        return list;
    }

    /** tab 0 推荐, 1 电视剧, 2 电影, 3 综艺, 4 动漫. */
    private VideoData home(int tab) throws Exception {
        // Copies each group's headline and wide flag onto every item of that group, so each row's
        // items carry their own heading and layout. Empty groups are dropped: groups of 3, 0 and 2
        // items give two rows, of sizes 3 and 2.
        JSONObject o = get("/video/home?tab=" + tab);
        VideoData data = new VideoData();
        data.bannerList = new ArrayList<>();
        JSONArray banners = o.getJSONArray("banners");
        for (int i = 0; i < banners.length(); i++) {
            data.bannerList.add(item(banners.getJSONObject(i)));
        }
        data.lists = new ArrayList<>();
        JSONArray groups = o.getJSONArray("groups");
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            JSONArray items = group.getJSONArray("items");
            ArrayList<VideoData> list = new ArrayList<>();
            for (int j = 0; j < items.length(); j++) {
                VideoData d = item(items.getJSONObject(j));
                d.headline = group.optString("headline");
                d.isWidescreen = group.optBoolean("wide");
                list.add(d);
            }
            if (list.size() > 0) {
                data.lists.add(list);
            }
        }
        return data;
    }

    @Override
    public ArrayList<VideoData> GetSearchData(String keyword, int p) throws Exception {
        return list("/video/search?wd=" + URLEncoder.encode(keyword, "UTF-8") + "&page=" + p);
    }

    /** Called as (videoID, source). */
    @Override
    public VideoData GetVideoDetailData(String videoUrl, String videoID) throws Exception {
        // The first argument goes out as id and the second as source. Each episode copies the
        // detail's source and videoID so getDownloadUrl can send the source later, and it gets an
        // empty headMap. LinkedHashMap keeps the server's playlist order, and a repeated playlist
        // name replaces the earlier list.
        JSONObject o = get("/video/detail?id=" + URLEncoder.encode(videoUrl, "UTF-8") + "&source=" + URLEncoder.encode(videoID, "UTF-8"));
        VideoData data = item(o);
        data.jianjie = o.optString("jianjie");
        data.playlists = new LinkedHashMap<>();
        JSONArray playlists = o.getJSONArray("playlists");
        for (int i = 0; i < playlists.length(); i++) {
            JSONObject pl = playlists.getJSONObject(i);
            JSONArray eps = pl.getJSONArray("episodes");
            ArrayList<VideoData> list = new ArrayList<>();
            for (int j = 0; j < eps.length(); j++) {
                JSONObject e = eps.getJSONObject(j);
                VideoData ep = new VideoData();
                ep.source = data.source;
                ep.videoID = data.videoID;
                ep.title = e.optString("title");
                ep.playType = e.optString("playType");
                ep.playUrl = e.optString("playUrl");
                ep.headMap = new HashMap<>();
                list.add(ep);
            }
            data.playlists.put(pl.optString("name"), list);
        }
        return data;
    }

    @Override
    public VideoData GetPlayUrl(VideoData data) throws Exception {
        // Makes a second request to the address getDownloadUrl builds, with no next video and no
        // manager, and reads "url" from its JSON. The title and headMap are carried over from the
        // episode passed in.
        JSONObject o = new JSONObject(RequestUtils.getInstance().Get(getDownloadUrl(data, null, null), null, null));
        VideoData play = new VideoData();
        play.title = data.title;
        play.playUrl = o.optString("url");
        play.headMap = data.headMap;
        return play;
    }

    /** The play service address of an episode (no I/O: also called on the UI thread). */
    @Override
    public String getDownloadUrl(VideoData video, VideoData nextvideo, DownloadManager manager) throws Exception {
        // Builds a string only and does no I/O. playIndex is passed through
        // Mytool.encodeWebBase64String, while playUrl and source are URL-encoded as UTF-8.
        return TransferConfiguration.ServerHost + "/videoplay/url?playType=" + video.playType
                + "&playIndex=" + Mytool.encodeWebBase64String(String.valueOf(video.playIndex))
                + "&playUrl=" + URLEncoder.encode(video.playUrl, "UTF-8")
                + "&source=" + URLEncoder.encode(video.source, "UTF-8");
    }

    /** Called as (page, tab 0 剧集 .. 3 动漫). */
    @Override
    public ArrayList<VideoData> GetRankingData(int tag, int page) throws Exception {
        // Because of the call order, the parameter named page carries the tab and tag carries the
        // page number, so they swap places in the query.
        return list("/video/ranking?tab=" + page + "&page=" + tag);
    }

    @Override
    public VideoData GetTuijianData() throws Exception {
        return home(0);
    }

    @Override
    public VideoData GetDianShiJuData() throws Exception {
        return home(1);
    }

    @Override
    public VideoData GetDianYingData() throws Exception {
        return home(2);
    }

    /**
     * The tab numbers here do not follow the method order: 动漫 is tab 4 and 综艺 is tab 3.
     */
    @Override
    public VideoData GetDongManData() throws Exception {
        return home(4);
    }

    @Override
    public VideoData GetZongYiData() throws Exception {
        return home(3);
    }

    /** Top row: the types; each type's rows of options, index 0 of a row meaning all. */
    @Override
    public LinkedHashMap<String, ArrayList<String[]>> GetVideoTypeAll() throws Exception {
        // Each type's name maps to its rows, and each row is copied into a String[]. getString
        // throws if an option is not convertible to a string. LinkedHashMap keeps the server's
        // type order, so the top row of the screen matches it.
        JSONArray types = get("/video/types").getJSONArray("types");
        LinkedHashMap<String, ArrayList<String[]>> map = new LinkedHashMap<>();
        for (int i = 0; i < types.length(); i++) {
            JSONArray rows = types.getJSONObject(i).getJSONArray("rows");
            ArrayList<String[]> list = new ArrayList<>();
            for (int r = 0; r < rows.length(); r++) {
                JSONArray row = rows.getJSONArray(r);
                String[] options = new String[row.length()];
                for (int k = 0; k < options.length; k++) {
                    options[k] = row.getString(k);
                }
                list.add(options);
            }
            map.put(types.getJSONObject(i).optString("name"), list);
        }
        return map;
    }

    /** Called as (page, type index, selected option index of each row). */
    @Override
    public ArrayList<VideoData> GetCategoryData(int parent, int child, ArrayList<Integer> page) throws Exception {
        // Joins the selected option indices with commas, so [0, 2, 1] gives "0,2,1" and an empty
        // list gives "". The first parameter is sent as page and the second as type.
        StringBuilder filter = new StringBuilder();
        for (Integer index : page) {
            filter.append(filter.length() > 0 ? "," : "").append(index);
        }
        // ClassificationActivity takes null, not an empty list, as "nothing found".
        ArrayList<VideoData> list = list("/video/category?type=" + child + "&filter=" + filter + "&page=" + parent);
        return list.isEmpty() ? null : list;
    }

    @Override
    public String getSource() {
        return SOURCE;
    }
}
