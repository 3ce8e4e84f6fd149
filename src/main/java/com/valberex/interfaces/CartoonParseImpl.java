/*
 * Every method builds a path, fetches it through get and parses the reply with org.json; item maps
 * one object to a CartoonData and items maps an array. Home data becomes the banners plus one list
 * per section, with each entry tagged with its section's headline. Detail data becomes a chapter
 * list whose entries carry the comic id and their index, and GetChapters then fetches one
 * chapter's url for its list of page strings. Category and search results pass through found,
 * which turns an empty page into an exception, and a missing required JSON key throws
 * JSONException to the caller.
 */
package com.valberex.interfaces;

import com.privelin.RequestUtils;
import com.privelin.TransferConfiguration;
import com.valberex.data.CartoonData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * CartoonParse 的实现：从漫画服务（TransferConfiguration.ServerHost 下的 /comic/）取 JSON，
 * 填成 CartoonData。每条数据都带 source 和 id，书架、历史按 "source|id" 记录。
 */
public class CartoonParseImpl implements CartoonParse {

    public static final String SOURCE = "comic";

    @Override
    public String getSource() {
        return SOURCE;
    }

    // 每次请求都读 ServerHost，设置改了立即生效
    private String get(String path) throws Exception {
        return RequestUtils.getInstance().Get(TransferConfiguration.ServerHost + path, null, null);
    }

    private CartoonData item(JSONObject o) {
        CartoonData data = new CartoonData();
        data.source = SOURCE;
        data.id = o.optString("id");
        data.title = o.optString("title");
        // Optional fields fall back to null, so absent keys stay null; id and title use optString
        // without a fallback and become empty strings when missing.
        data.img = o.optString("img", null);
        data.zuozhe = o.optString("author", null);
        data.leixing = o.optString("type", null);
        data.shuoming = o.optString("brief", null);
        data.jianjie = o.optString("intro", null);
        return data;
    }

    private ArrayList<CartoonData> items(JSONArray array) throws Exception {
        ArrayList<CartoonData> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(item(array.getJSONObject(i)));
        }
        return list;
    }

    @Override
    public CartoonData GetHomeData() throws Exception {
        JSONObject json = new JSONObject(get("/comic/home"));
        CartoonData home = new CartoonData();
        home.source = SOURCE;
        // Both "banners" and "sections" are required, and a reply without either throws.
        home.bannerList = items(json.getJSONArray("banners"));
        home.lists = new ArrayList<>();
        JSONArray sections = json.getJSONArray("sections");
        for (int i = 0; i < sections.length(); i++) {
            ArrayList<CartoonData> list = items(sections.getJSONObject(i).getJSONArray("items"));
            for (CartoonData data : list) {
                // Every item in section i gets that section's headline; a section without
                // "headline" throws.
                data.headline = sections.getJSONObject(i).getString("headline");
            }
            home.lists.add(list);
        }
        return home;
    }

    @Override
    public LinkedHashMap<String, ArrayList<String[]>> GetVideoTypeAll() throws Exception {
        JSONArray groups = new JSONObject(get("/comic/types")).getJSONArray("groups");
        LinkedHashMap<String, ArrayList<String[]>> map = new LinkedHashMap<>();
        for (int i = 0; i < groups.length(); i++) {
            JSONArray rows = groups.getJSONObject(i).getJSONArray("rows");
            ArrayList<String[]> list = new ArrayList<>();
            for (int r = 0; r < rows.length(); r++) {
                String[] labels = new String[rows.getJSONArray(r).length()];
                for (int l = 0; l < labels.length; l++) {
                    labels[l] = rows.getJSONArray(r).getString(l);
                }
                list.add(labels);
            }
            map.put(groups.getJSONObject(i).getString("name"), list);
        }
        return map;
    }

    @Override
    public ArrayList<CartoonData> GetCategoryData(int page, int typeId, ArrayList<Integer> fiters) throws Exception {
        StringBuilder filters = new StringBuilder();
        for (Integer f : fiters) {
            // Joins the filter ids with commas. For example, [3, 7, 12] gives
            // "/comic/category?type=2&filters=3,7,12&page=1" for type 2, page 1, and an empty list
            // sends an empty filters value.
            filters.append(filters.length() > 0 ? "," : "").append(f);
        }
        return found(items(new JSONArray(get("/comic/category?type=" + typeId + "&filters=" + filters + "&page=" + page))));
    }

    @Override
    public ArrayList<CartoonData> GetSearchData(String keyWord, int page) throws Exception {
        // The keyword is URL-encoded as UTF-8, so spaces become "+" and non-ASCII characters
        // become percent-encoded bytes.
        return found(items(new JSONArray(get("/comic/search?kw=" + URLEncoder.encode(keyWord, "UTF-8") + "&page=" + page))));
    }

    // 没有结果按失败处理：第一页显示"未搜索到/没找到"页面，后面的页显示"到底了"
    private ArrayList<CartoonData> found(ArrayList<CartoonData> list) throws Exception {
        // As a result, the category and search methods never return an empty list.
        if (list.isEmpty()) {
            throw new Exception("没有更多结果");
        }
        return list;
    }

    @Override
    public CartoonData GetDetailData(CartoonData cartoonData) throws Exception {
        // The detail reply is itself a comic object, which item parses, plus a required "chapters"
        // array.
        JSONObject json = new JSONObject(get("/comic/detail?id=" + URLEncoder.encode(cartoonData.id, "UTF-8")));
        CartoonData detail = item(json);
        detail.chapterList = new ArrayList<>();
        JSONArray chapters = json.getJSONArray("chapters");
        for (int i = 0; i < chapters.length(); i++) {
            CartoonData chapter = new CartoonData();
            chapter.source = SOURCE;
            chapter.id = detail.id;
            // Chapters share the comic's id rather than having their own, and detailIndex is the
            // chapter's position in chapterList, so the third chapter gets 2.
            chapter.detailIndex = i;
            chapter.title = chapters.getJSONObject(i).getString("title");
            chapter.url = chapters.getJSONObject(i).getString("url");
            detail.chapterList.add(chapter);
        }
        return detail;
    }

    @Override
    public ArrayList<String> GetChapters(CartoonData cartoonData) throws Exception {
        // get prepends ServerHost to the chapter url taken from the detail reply, so that url must
        // be a path on the same server, not a full URL.
        JSONArray pages = new JSONObject(get(cartoonData.url)).getJSONArray("pages");
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < pages.length(); i++) {
            list.add(pages.getString(i));
        }
        return list;
    }
}
