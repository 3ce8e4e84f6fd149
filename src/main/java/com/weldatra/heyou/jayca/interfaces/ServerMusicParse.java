/*
 * Reads the music source's data from the content server as JSON and maps it into MusicData. init
 * registers one instance with MusicTransManager as both the parser and the URL service, and it
 * hands DownloadManager its two prefixes. Every request goes through url and get, and replies are
 * mapped by data and the two list overloads. The two song id maps are the only instance state, and
 * callers change them through their getters.
 */
package com.weldatra.heyou.jayca.interfaces;

import android.content.Context;

import com.privelin.RequestUtils;
import com.privelin.TransferConfiguration;
import com.raltatix.download.DownloadManager;
import com.weldatra.heyou.jayca.data.MusicData;
import com.weldatra.heyou.jayca.utils.MusicConfigure;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The music source and the play/download/image URL services, read as JSON from the content server
 * named by TransferConfiguration.ServerHost (read at every request).
 */
public class ServerMusicParse implements MusicParse, MusicTransManager.MusicHttpInterface {

    /**
     * Handed out by songIDMap, always the same instance, so every caller shares and changes this
     * map. LinkedHashMap keeps insertion order.
     */
    private final LinkedHashMap<String, String> songIDMap = new LinkedHashMap<>();
    private final LinkedHashMap<String, String> downloadsongIDMap = new LinkedHashMap<>();

    /** Registers the parser and URL services and hands the download service prefixes to DownloadManager. */
    public static void init(Context context) {
        ServerMusicParse parse = new ServerMusicParse();
        MusicTransManager.getInstance().musicParse = parse;
        MusicTransManager.getInstance().musicHttpInterface = parse;
        // These prefixes are built once from ServerHost at init time, unlike the other URLs here,
        // which read it on every call.
        DownloadManager.getInstance(context).init(TransferConfiguration.ServerHost + "/music/download?DownloadSongID=",
                TransferConfiguration.ServerHost + "/videoplay/download?playType=");
    }

    /**
     * Takes key and value pairs in order, and a trailing key with no value is ignored. A null
     * value is sent as empty. For example, ("search", "kw", "a b", "page", "1") gives ServerHost +
     * "/music/search?kw=a+b&page=1".
     */
    private static String url(String path, String... kv) throws Exception {
        StringBuilder sb = new StringBuilder(TransferConfiguration.ServerHost + "/music/" + path);
        for (int i = 0; i + 1 < kv.length; i += 2) {
            sb.append(i == 0 ? "?" : "&").append(kv[i]).append("=").append(URLEncoder.encode(kv[i + 1] == null ? "" : kv[i + 1], "UTF-8"));
        }
        return sb.toString();
    }

    private static String get(String path, String... kv) throws Exception {
        return RequestUtils.getInstance().Get(url(path, kv), null, null);
    }

    /**
     * Absent keys become null, not "", because of the null fallbacks. A nested "lists" array is
     * mapped through list, which calls back into data, so a sheet can carry its songs.
     */
    private static MusicData data(JSONObject o) throws Exception {
        MusicData data = new MusicData();
        data.songID = o.optString("songID", null);
        data.title = o.optString("title", null);
        data.singer = o.optString("singer", null);
        data.url = o.optString("url", null);
        data.last_id = o.optString("last_id", null);
        data.playNum = o.optString("playNum", null);
        data.setImg(o.optString("img", null));
        JSONArray lists = o.optJSONArray("lists");
        if (lists != null) {
            data.lists = list(lists);
        }
        return data;
    }

    private static ArrayList<MusicData> list(JSONArray arr) throws Exception {
        ArrayList<MusicData> list = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            list.add(data(arr.getJSONObject(i)));
        }
        return list;
    }

    private static ArrayList<MusicData> list(String json) throws Exception {
        return list(new JSONArray(json));
    }

    @Override
    public ArrayList<MusicData> getTuijian() throws Exception {
        return list(get("tuijian"));
    }

    @Override
    public ArrayList<String> getSearchTopList() throws Exception {
        JSONArray arr = new JSONArray(get("hot"));
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            list.add(arr.getString(i));
        }
        return list;
    }

    /** Callers pass the source ("QQ" or "WY") and its page (QQ, from 1) or offset (WY, steps of 20). */
    @Override
    public ArrayList<MusicData> getSearchdata(String keywords, String songSource, int pageOrOffset) throws Exception {
        // The page or offset goes out under the one key "page", whichever source is used.
        return list(get("search", "kw", keywords, "source", songSource, "page", String.valueOf(pageOrOffset)));
    }

    @Override
    public String getMusicLRC(String id) throws Exception {
        // getString throws if the reply has no "lrc" key, so a missing lyric shows up as an
        // exception.
        return new JSONObject(get("lrc", "id", id)).getString("lrc");
    }

    @Override
    public String getMusicPlayUrl(String musicID, int quality) throws Exception {
        return new JSONObject(get("url", "id", musicID, "quality", String.valueOf(quality))).getString("url");
    }

    /** Sheets of the category url, after the sheet whose last_id is given ("" = first page). */
    @Override
    public ArrayList<MusicData> getSongSheetItems(String url, String lastId) throws Exception {
        return list(get("sheets", "category", url, "last_id", lastId));
    }

    @Override
    public ArrayList<MusicData> getSongSheetPlaylist(String songsheetID) throws Exception {
        return list(get("sheet", "id", songsheetID));
    }

    @Override
    public ArrayList<MusicData> getImportDataList(String ID) throws Exception {
        return getSongSheetPlaylist(ID);
    }

    /** The sheet a shared link points at (url, title, img), opened by the import screen. */
    @Override
    public MusicData getImportData(String link) throws Exception {
        return data(new JSONObject(get("import", "link", link)));
    }

    @Override
    public ArrayList<MusicData> getDtData() throws Exception {
        return list(get("dt"));
    }

    @Override
    public ArrayList<MusicData> getDtPlayList(String ID) throws Exception {
        return list(get("radio", "genre", ID));
    }

    @Override
    public ArrayList<MusicData> getGdData() throws Exception {
        return list(get("gd"));
    }

    @Override
    public String Host() {
        // Reads MusicConfigure.qualityPlay on every call, so a quality change affects the next URL
        // built. The song id is appended after PlaySongID=.
        return TransferConfiguration.ServerHost + "/music/play?quality=" + MusicConfigure.qualityPlay + "&PlaySongID=";
    }

    @Override
    public String Downloadhost() {
        // DownloadManager keeps only what follows DownloadSongID=, so the quality rides there, before a dot.
        return TransferConfiguration.ServerHost + "/music/download?DownloadSongID=" + MusicConfigure.qualityDownload + ".";
    }

    @Override
    public String IMGhost() {
        // As with Host, the song id is appended after ImgSongID=.
        return TransferConfiguration.ServerHost + "/music/img?ImgSongID=";
    }

    @Override
    public LinkedHashMap<String, String> songIDMap() {
        return songIDMap;
    }

    @Override
    public LinkedHashMap<String, String> DownloadsongIDMap() {
        // Same sharing as songIDMap: the one final instance is returned for every caller.
        return downloadsongIDMap;
    }
}
