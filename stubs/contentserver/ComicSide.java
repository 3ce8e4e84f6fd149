/*
 * Part of the content server stand-in (see ContentServer): the comic side. It plays the comic
 * source the app's CartoonParse reads: home banners and sections, category labels and filters,
 * category lists, keyword search, details with chapters, and each chapter's page images. Answers
 * are computed from the catalog comic.json beside this class; images are the core's /img/NAME.png.
 *   /comic/home                                   banners and sections
 *   /comic/types                                  category labels; each label's filter rows
 *   /comic/category?type=T&filters=a,b&page=P     type 0 = all; filter index 0 or -1 = any
 *   /comic/search?kw=K&page=P                     title or author contains K
 *   /comic/detail?id=ID                           one comic with its chapter list
 *   /comic/chapter?id=ID&ch=N                     the page image URLs of chapter N (from 0)
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ComicSide {

    static final int CATEGORY_PAGE = 6;
    static final int SEARCH_PAGE = 4;

    private static JSONObject catalog;

    static void register(HttpServer server) {
        server.createContext("/comic/", ex -> {
            try {
                answer(ex);
            } catch (Exception e) {
                ContentServer.error(ex, 500, e.toString());
            }
        });
    }

    private static synchronized JSONObject catalog() throws Exception {
        if (catalog == null) {
            catalog = new JSONObject(ContentServer.catalog("comic.json"));
        }
        return catalog;
    }

    private static List<JSONObject> comics() throws Exception {
        JSONArray array = catalog().getJSONArray("comics");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static void answer(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath().substring("/comic/".length());
        Map<String, String> p = ContentServer.params(ex);
        String base = ContentServer.base(ex);
        switch (path) {
            case "home":
                ContentServer.json(ex, home(base));
                break;
            case "types":
                ContentServer.json(ex, types());
                break;
            case "category":
                ContentServer.json(ex, category(base, num(p, "type", 0), p.get("filters"), num(p, "page", 1)));
                break;
            case "search":
                ContentServer.json(ex, search(base, p.getOrDefault("kw", "").trim(), num(p, "page", 1)));
                break;
            case "detail":
            case "chapter":
                JSONObject comic = find(p.get("id"));
                if (comic == null) {
                    ContentServer.error(ex, 404, "no comic " + p.get("id"));
                    return;
                }
                if (path.equals("detail")) {
                    ContentServer.json(ex, detail(base, comic));
                    return;
                }
                int ch = num(p, "ch", -1);
                if (ch < 0 || ch >= comic.getJSONArray("chapters").length()) {
                    ContentServer.error(ex, 404, "no chapter " + ch);
                    return;
                }
                JSONArray pages = new JSONArray();
                // Page lists are made up here. The image count depends only on whether the chapter
                // number is even or odd: chapter 0 gets 3 images and chapter 1 gets 6. Each URL is
                // built from the id, chapter and index, whereas a real source lists each chapter's
                // own pages.
                for (int i = 0; i < (ch % 2 == 0 ? 3 : 6); i++) {
                    pages.put(base + "/img/comic_" + comic.getString("id") + "_" + ch + "_" + i + ".png");
                }
                ContentServer.json(ex, new JSONObject().put("pages", pages));
                break;
            default:
                ContentServer.error(ex, 404, "unknown " + path);
        }
    }

    private static int num(Map<String, String> p, String name, int def) {
        try {
            return Integer.parseInt(p.get(name));
        } catch (Exception e) {
            return def;
        }
    }

    private static JSONObject find(String id) throws Exception {
        for (JSONObject c : comics()) {
            if (c.getString("id").equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** A list entry: what the home grid, category grid and search rows show. */
    private static JSONObject item(String base, JSONObject c) throws Exception {
        return new JSONObject()
                .put("id", c.getString("id"))
                .put("title", c.getString("title"))
                .put("img", base + "/img/comic_" + c.getString("id") + ".png")
                .put("author", c.getString("author"))
                .put("type", c.getString("type"))
                .put("brief", c.getString("status") + " · 共" + c.getJSONArray("chapters").length() + "话");
    }

    private static JSONObject home(String base) throws Exception {
        List<JSONObject> byHot = comics();
        byHot.sort((a, b) -> b.optInt("hot") - a.optInt("hot"));
        JSONArray banners = new JSONArray();
        for (JSONObject c : byHot.subList(0, 3)) {
            banners.put(item(base, c));
        }
        JSONArray sections = new JSONArray();
        sections.put(section(base, "人气推荐", byHot.subList(0, 6)));
        List<JSONObject> newest = comics();
        java.util.Collections.reverse(newest);
        sections.put(section(base, "新作上架", newest.subList(0, 6)));
        List<JSONObject> done = new ArrayList<>();
        for (JSONObject c : comics()) {
            if (c.getString("status").equals("完结") && done.size() < 6) {
                done.add(c);
            }
        }
        sections.put(section(base, "完结佳作", done));
        return new JSONObject().put("banners", banners).put("sections", sections);
    }

    private static JSONObject section(String base, String headline, List<JSONObject> list) throws Exception {
        JSONArray items = new JSONArray();
        for (JSONObject c : list) {
            items.put(item(base, c));
        }
        return new JSONObject().put("headline", headline).put("items", items);
    }

    /** Row 0 is "全部" and the types; each label carries the filter rows shown under it. */
    private static JSONObject types() throws Exception {
        JSONArray labels = new JSONArray().put("全部");
        JSONArray types = catalog().getJSONArray("types");
        for (int i = 0; i < types.length(); i++) {
            labels.put(types.getString(i));
        }
        JSONArray groups = new JSONArray();
        for (int i = 0; i < labels.length(); i++) {
            groups.put(new JSONObject().put("name", labels.getString(i)).put("rows", catalog().getJSONArray("filters")));
        }
        return new JSONObject().put("groups", groups);
    }

    private static JSONArray category(String base, int type, String filters, int page) throws Exception {
        JSONArray types = catalog().getJSONArray("types");
        String wanted = type > 0 && type <= types.length() ? types.getString(type - 1) : null;
        String[] chosen = filters == null || filters.isEmpty() ? new String[0] : filters.split(",");
        JSONArray rows = catalog().getJSONArray("filters");
        String[] fields = {"status", "region"};
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject c : comics()) {
            boolean ok = wanted == null || wanted.equals(c.getString("type"));
            for (int i = 0; i < chosen.length && i < fields.length; i++) {
                int f = Integer.parseInt(chosen[i].trim());
                if (f > 0 && f < rows.getJSONArray(i).length()) {
                    ok &= rows.getJSONArray(i).getString(f).equals(c.getString(fields[i]));
                }
            }
            if (ok) {
                hits.add(c);
            }
        }
        return page(base, hits, page, CATEGORY_PAGE);
    }

    private static JSONArray search(String base, String kw, int page) throws Exception {
        List<JSONObject> hits = new ArrayList<>();
        String k = kw.toLowerCase();
        for (JSONObject c : comics()) {
            if (!k.isEmpty() && (c.getString("title").toLowerCase().contains(k) || c.getString("author").toLowerCase().contains(k))) {
                hits.add(c);
            }
        }
        return page(base, hits, page, SEARCH_PAGE);
    }

    private static JSONArray page(String base, List<JSONObject> hits, int page, int size) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = Math.max(0, (page - 1) * size); i < Math.min(hits.size(), page * size); i++) {
            out.put(item(base, hits.get(i)));
        }
        return out;
    }

    private static JSONObject detail(String base, JSONObject c) throws Exception {
        JSONArray chapters = new JSONArray();
        JSONArray titles = c.getJSONArray("chapters");
        for (int i = 0; i < titles.length(); i++) {
            chapters.put(new JSONObject().put("title", titles.getString(i))
                    .put("url", "/comic/chapter?id=" + c.getString("id") + "&ch=" + i));
        }
        return item(base, c).put("intro", c.getString("intro")).put("chapters", chapters);
    }
}
