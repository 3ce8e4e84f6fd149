/*
 * Part of the content server stand-in (see ContentServer): the video browse side. Answers from the
 * catalog video.json (series with their type, genre, area, year, score, people, heat and named
 * playlists) and computes every reply from the request:
 *   /video/home?tab=0..4            banners + titled groups (0 推荐, 1..4 one type each)
 *   /video/ranking?tab=0..3&page=N  one type by heat, 10 a page
 *   /video/types                    per type: option rows (genre, area, year; "全部…" first)
 *   /video/category?type=T&filter=i,j,k&page=N   9 a page
 *   /video/search?wd=K&page=N       title/actor/director match, 10 a page
 *   /video/detail?id=ID             one series with its playlists of episodes (404 if unknown)
 * Images are /img/NAME.png of the core server. For the play side: hasEpisode / lineParses tell
 * which episode keys exist and which parse lines (playIndex) can parse an html playlist's pages.
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class VideoSide {

    private static final String[] ROW_FIELDS = {"genre", "area", "year"};
    private static final String[] ROW_ALL = {"全部类型", "全部地区", "全部年份"};

    private static JSONArray types;
    private static final List<JSONObject> series = new ArrayList<>();

    static void register(HttpServer server) {
        load();
        server.createContext("/video/home", ex -> answer(ex, () -> home(ex, params(ex))));
        server.createContext("/video/ranking", ex -> answer(ex, () -> {
            Map<String, String> p = params(ex);
            int tab = Integer.parseInt(p.getOrDefault("tab", "0"));
            return page(ex, select(s -> s.optInt("type") == tab, true), p, 10);
        }));
        server.createContext("/video/types", ex -> answer(ex, VideoSide::typesReply));
        server.createContext("/video/category", ex -> answer(ex, () -> category(ex, params(ex))));
        server.createContext("/video/search", ex -> answer(ex, () -> {
            Map<String, String> p = params(ex);
            String wd = p.getOrDefault("wd", "").trim();
            if (wd.isEmpty()) {
                return new JSONObject().put("list", new JSONArray());
            }
            return page(ex, select(s -> s.optString("title").contains(wd) || s.optString("actors").contains(wd)
                    || s.optString("director").contains(wd), false), p, 10);
        }));
        server.createContext("/video/detail", ex -> answer(ex, () -> detail(ex, params(ex).get("id"))));
    }

    private static synchronized void load() {
        if (types != null) {
            return;
        }
        try {
            JSONObject catalog = new JSONObject(ContentServer.catalog("video.json"));
            JSONArray all = catalog.getJSONArray("series");
            for (int i = 0; i < all.length(); i++) {
                series.add(all.getJSONObject(i));
            }
            types = catalog.getJSONArray("types");
        } catch (Exception e) {
            throw new IllegalStateException("video.json", e);
        }
    }

    interface Reply {
        Object get() throws Exception;
    }

    private static void answer(HttpExchange ex, Reply reply) throws IOException {
        try {
            Object json = reply.get();
            if (json == null) {
                ContentServer.error(ex, 404, "not found");
            } else {
                ContentServer.json(ex, json);
            }
        } catch (Exception e) {
            ContentServer.error(ex, 400, String.valueOf(e));
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        return ContentServer.params(ex);
    }

    /** Series matching the test, by heat (highest first) when byHeat, else in catalog order. */
    private static List<JSONObject> select(Predicate<JSONObject> test, boolean byHeat) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject s : series) {
            if (test.test(s)) {
                list.add(s);
            }
        }
        if (byHeat) {
            list.sort(Comparator.comparingInt((JSONObject s) -> s.optInt("hot")).reversed());
        }
        return list;
    }

    private static JSONObject page(HttpExchange ex, List<JSONObject> list, Map<String, String> p, int size) throws Exception {
        int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) {
            out.put(item(ex, list.get(i)));
        }
        return new JSONObject().put("list", out).put("total", list.size());
    }

    private static int episodes(JSONObject s) throws Exception {
        int max = 0;
        JSONObject lines = s.getJSONObject("lines");
        for (Iterator<String> it = lines.keys(); it.hasNext(); ) {
            max = Math.max(max, lines.getJSONArray(it.next()).getInt(0));
        }
        return max;
    }

    private static JSONObject item(HttpExchange ex, JSONObject s) throws Exception {
        int count = episodes(s);
        return new JSONObject()
                .put("id", s.getString("id"))
                .put("title", s.getString("title"))
                .put("img", ContentServer.base(ex) + "/img/video-" + s.getString("id") + ".png")
                .put("title2", s.getString("actors").replace(",", " "))
                .put("shuoming", count > 1 ? "全" + count + "集" : s.getString("score") + "分")
                .put("yanyuan", "主演：" + s.getString("actors").replace(",", " "))
                .put("daoyan", "导演：" + s.getString("director"))
                .put("leixing", s.getString("year") + " / " + s.getString("area") + " / " + s.getString("genre"))
                .put("pingfen", s.getString("score"));
    }

    private static JSONObject group(HttpExchange ex, String headline, boolean wide, List<JSONObject> list, int max) throws Exception {
        JSONArray items = new JSONArray();
        for (int i = 0; i < Math.min(max, list.size()); i++) {
            items.put(item(ex, list.get(i)));
        }
        return new JSONObject().put("headline", headline).put("wide", wide).put("items", items);
    }

    private static JSONObject home(HttpExchange ex, Map<String, String> p) throws Exception {
        int tab = Integer.parseInt(p.getOrDefault("tab", "0"));
        if (tab < 0 || tab > types.length()) {
            return null;
        }
        JSONArray groups = new JSONArray();
        List<JSONObject> banners;
        if (tab == 0) {
            banners = select(s -> true, true);
            for (int t = 0; t < types.length(); t++) {
                final int type = t;
                groups.put(group(ex, "热播" + types.getString(t), type == 2, select(s -> s.optInt("type") == type, true), 6));
            }
        } else {
            final int type = tab - 1;
            banners = select(s -> s.optInt("type") == type, true);
            groups.put(group(ex, "最新" + types.getString(type), type == 2,
                    select(s -> s.optInt("type") == type && s.optString("year").compareTo("2022") >= 0, false), 6));
            for (String genre : values(type, "genre")) {
                groups.put(group(ex, genre, type == 2, select(s -> s.optInt("type") == type && s.optString("genre").equals(genre), true), 6));
            }
        }
        JSONArray bannerItems = group(ex, "", false, banners, 4).getJSONArray("items");
        return new JSONObject().put("banners", bannerItems).put("groups", groups);
    }

    /** The distinct values of a field among one type's series, in catalog order (years newest first). */
    private static List<String> values(int type, String field) {
        LinkedHashSet<String> set = new LinkedHashSet<>();
        for (JSONObject s : series) {
            if (s.optInt("type") == type) {
                set.add(s.optString(field));
            }
        }
        List<String> list = new ArrayList<>(set);
        if (field.equals("year")) {
            list.sort(Comparator.reverseOrder());
        }
        return list;
    }

    private static JSONObject typesReply() throws Exception {
        JSONArray out = new JSONArray();
        for (int t = 0; t < types.length(); t++) {
            JSONArray rows = new JSONArray();
            for (int r = 0; r < ROW_FIELDS.length; r++) {
                JSONArray row = new JSONArray().put(ROW_ALL[r]);
                for (String v : values(t, ROW_FIELDS[r])) {
                    row.put(v);
                }
                rows.put(row);
            }
            out.put(new JSONObject().put("name", types.getString(t)).put("rows", rows));
        }
        return new JSONObject().put("types", out);
    }

    private static JSONObject category(HttpExchange ex, Map<String, String> p) throws Exception {
        final int type = Integer.parseInt(p.getOrDefault("type", "0"));
        String[] filter = p.getOrDefault("filter", "").split(",");
        final String[] wanted = new String[ROW_FIELDS.length];
        for (int r = 0; r < ROW_FIELDS.length && r < filter.length; r++) {
            int index = filter[r].isEmpty() ? 0 : Integer.parseInt(filter[r]);
            List<String> values = values(type, ROW_FIELDS[r]);
            if (index > values.size()) {
                return new JSONObject().put("list", new JSONArray());
            }
            wanted[r] = index == 0 ? null : values.get(index - 1);
        }
        return page(ex, select(s -> {
            if (s.optInt("type") != type) {
                return false;
            }
            for (int r = 0; r < ROW_FIELDS.length; r++) {
                if (wanted[r] != null && !wanted[r].equals(s.optString(ROW_FIELDS[r]))) {
                    return false;
                }
            }
            return true;
        }, true), p, 9);
    }

    /** The playlist spec [count, playType, parse lines?] of an episode key "ID-LINE-EPISODE", or null. */
    private static JSONArray spec(String key) throws Exception {
        load();
        String[] part = key.split("-");
        if (part.length != 3) {
            return null;
        }
        for (JSONObject s : series) {
            if (s.optString("id").equals(part[0])) {
                JSONObject lines = s.getJSONObject("lines");
                int line = Integer.parseInt(part[1]);
                Iterator<String> it = lines.keys();
                for (int i = 0; it.hasNext(); i++) {
                    JSONArray spec = lines.getJSONArray(it.next());
                    if (i == line) {
                        int episode = Integer.parseInt(part[2]);
                        return episode >= 0 && episode < spec.getInt(0) ? spec : null;
                    }
                }
            }
        }
        return null;
    }

    /** Whether the catalog holds this episode key (see detail's playUrl). */
    static boolean hasEpisode(String key) {
        try {
            return spec(key) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** Whether parse line `line` can parse this html episode: the lines its playlist lists (all when none). */
    static boolean lineParses(String key, int line) {
        try {
            JSONArray spec = spec(key);
            if (spec == null || !spec.getString(1).equals("html")) {
                return false;
            }
            JSONArray ok = spec.optJSONArray(2);
            if (ok == null) {
                return true;
            }
            for (int i = 0; i < ok.length(); i++) {
                if (ok.getInt(i) == line) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    private static JSONObject detail(HttpExchange ex, String id) throws Exception {
        for (JSONObject s : series) {
            if (s.getString("id").equals(id)) {
                JSONObject out = item(ex, s).put("jianjie", s.getString("desc"));
                JSONArray playlists = new JSONArray();
                JSONObject lines = s.getJSONObject("lines");
                int line = 0;
                for (Iterator<String> it = lines.keys(); it.hasNext(); line++) {
                    String name = it.next();
                    JSONArray spec = lines.getJSONArray(name);
                    JSONArray eps = new JSONArray();
                    for (int e = 0; e < spec.getInt(0); e++) {
                        eps.put(new JSONObject()
                                .put("title", spec.getInt(0) == 1 ? "正片" : "第" + (e + 1) + "集")
                                .put("playType", spec.getString(1))
                                .put("playUrl", id + "-" + line + "-" + e));
                    }
                    playlists.put(new JSONObject().put("name", name).put("episodes", eps));
                }
                return out.put("playlists", playlists);
            }
        }
        return null;
    }
}
