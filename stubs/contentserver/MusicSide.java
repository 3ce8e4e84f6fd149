/*
 * Part of the content server stand-in (see ContentServer): the music side. Stands in for the
 * music source (home strips, sheets, search on two sources "QQ" and "WY", lyrics, import) and for
 * the play, download and image URL services. Answers are computed from music.json beside it.
 */
package contentserver;

import com.privelin.Mytool;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MusicSide {

    private static final int PAGE = 20;
    private static final int SHEET_PAGE = 6;
    private static JSONObject catalog;

    static void register(HttpServer server) {
        try {
            catalog = new JSONObject(ContentServer.catalog("music.json"));
        } catch (Exception e) {
            throw new IllegalStateException("music.json", e);
        }
        server.createContext("/music/", MusicSide::handle);
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = ContentServer.params(ex);
            String base = ContentServer.base(ex);
            String path = ex.getRequestURI().getPath().substring("/music/".length());
            switch (path) {
                case "tuijian": {
                    JSONArray out = new JSONArray();
                    JSONArray ids = catalog.getJSONArray("tuijian");
                    for (int i = 0; i < ids.length(); i++) {
                        out.put(sheetJson(base, sheet(ids.getString(i))));
                    }
                    ContentServer.json(ex, out);
                    return;
                }
                case "hot":
                    ContentServer.json(ex, catalog.getJSONArray("hot"));
                    return;
                case "search":
                    ContentServer.json(ex, search(base, p.getOrDefault("kw", ""), p.getOrDefault("source", "QQ"),
                            Integer.parseInt(p.getOrDefault("page", "1"))));
                    return;
                case "lrc":
                    ContentServer.json(ex, new JSONObject().put("lrc", lrc(song(p.get("id")))));
                    return;
                case "url":
                    ContentServer.json(ex, new JSONObject().put("url", base + "/music/play?quality=" + p.getOrDefault("quality", "1")
                            + "&PlaySongID=" + Mytool.encodeWebBase64String(song(p.get("id")).getString("id"))));
                    return;
                case "sheets":
                    ContentServer.json(ex, sheets(base, p.getOrDefault("category", ""), p.getOrDefault("last_id", "")));
                    return;
                case "sheet":
                    ContentServer.json(ex, sheetSongs(base, sheet(p.get("id"))));
                    return;
                case "import": {
                    // A shared sheet link names the sheet after its last "id=", else after its last "/".
                    String link = p.getOrDefault("link", "");
                    int at = link.lastIndexOf("id=");
                    String id = at >= 0 ? link.substring(at + 3) : link.substring(link.lastIndexOf('/') + 1);
                    ContentServer.json(ex, sheetJson(base, sheet(id)));
                    return;
                }
                case "dt":
                    ContentServer.json(ex, strips(base, "radios"));
                    return;
                case "gd":
                    ContentServer.json(ex, strips(base, "categories"));
                    return;
                case "radio":
                    ContentServer.json(ex, radio(base, p.getOrDefault("genre", "")));
                    return;
                case "play":
                    // Every song gets the same silent WAV from wav(). The id is only checked
                    // against the catalog, where an unknown one gives 404, so a client hears no
                    // music, unlike a real play service.
                    song(decode(p.get("PlaySongID")));
                    ContentServer.send(ex, 200, "audio/wav", wav(Integer.parseInt(p.getOrDefault("quality", "1"))));
                    return;
                case "download": {
                    // DownloadSongID is "<quality>.<web base64 id>"; without a quality the best is sent.
                    String id = p.getOrDefault("DownloadSongID", "");
                    int dot = id.indexOf('.');
                    song(decode(id.substring(dot + 1)));
                    // As with play, the file is silence whatever the song. A missing quality picks
                    // 3, a 12000 Hz rate, and sendRange paces it out over about 3 s.
                    ContentServer.sendRange(ex, "audio/wav", wav(dot > 0 ? Integer.parseInt(id.substring(0, dot)) : 3), true);
                    return;
                }
                case "img":
                    // Songs, sheets and strip items alike: the key is the web base64 of the image name.
                    ContentServer.send(ex, 200, "image/png", ContentServer.png(decode(p.get("ImgSongID"))));
                    return;
                default:
                    ContentServer.error(ex, 404, "no such music service");
            }
        } catch (IllegalArgumentException e) {
            ContentServer.error(ex, 404, String.valueOf(e.getMessage()));
        } catch (Exception e) {
            ContentServer.error(ex, 500, String.valueOf(e));
        }
    }

    /** The app's base64 of a song id, standard or URL-safe, padded or not. */
    private static String decode(String b64) {
        if (b64 == null) {
            throw new IllegalArgumentException("no song id");
        }
        return ContentServer.decodeWebBase64(b64);
    }

    /** An image link in the form MusicData.getImg() reads: the image service with the name as ImgSongID. */
    private static String img(String base, String name) {
        return base + "/music/img?ImgSongID=" + Mytool.encodeWebBase64String(name);
    }

    private static JSONObject find(String list, String id) throws Exception {
        JSONArray arr = catalog.getJSONArray(list);
        for (int i = 0; i < arr.length(); i++) {
            if (arr.getJSONObject(i).getString("id").equals(id)) {
                return arr.getJSONObject(i);
            }
        }
        throw new IllegalArgumentException("unknown " + list + " " + id);
    }

    private static JSONObject song(String id) throws Exception {
        return find("songs", id);
    }

    private static JSONObject sheet(String id) throws Exception {
        return find("sheets", id);
    }

    private static JSONObject songJson(String base, JSONObject s) throws Exception {
        return new JSONObject().put("songID", s.getString("id")).put("title", s.getString("title"))
                .put("singer", s.getString("singer")).put("img", img(base, s.getString("id")));
    }

    private static JSONObject sheetJson(String base, JSONObject s) throws Exception {
        return new JSONObject().put("title", s.getString("title")).put("url", s.getString("id"))
                .put("last_id", s.getString("id")).put("playNum", s.getString("playNum"))
                .put("img", img(base, s.getString("id")));
    }

    private static JSONArray sheetSongs(String base, JSONObject sheet) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray ids = sheet.getJSONArray("songs");
        for (int i = 0; i < ids.length(); i++) {
            out.put(songJson(base, song(ids.getString(i))));
        }
        return out;
    }

    /** Songs whose title, singer or lyrics hold kw. QQ pages from 1 in catalog order; WY takes an offset, newest first. */
    private static JSONArray search(String base, String kw, String source, int page) throws Exception {
        List<JSONObject> hits = new ArrayList<>();
        JSONArray arr = catalog.getJSONArray("songs");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject s = arr.getJSONObject(i);
            if (!kw.isEmpty() && (s.getString("title").contains(kw) || s.getString("singer").contains(kw)
                    || s.getJSONArray("lyrics").join("\n").contains(kw))) {
                hits.add(s);
            }
        }
        int from;
        if ("WY".equals(source)) {
            Collections.reverse(hits);
            from = page;
        } else {
            from = (page - 1) * PAGE;
        }
        JSONArray out = new JSONArray();
        for (int i = Math.max(0, from); i < Math.min(hits.size(), from + PAGE); i++) {
            out.put(songJson(base, hits.get(i)));
        }
        return out;
    }

    /** LRC text: a title line, then one lyric line every 5 s; "" when the song has no lyrics. */
    private static String lrc(JSONObject s) throws Exception {
        JSONArray lines = s.getJSONArray("lyrics");
        if (lines.length() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder("[00:00.00]" + s.getString("title") + " - " + s.getString("singer") + "\n");
        for (int i = 0; i < lines.length(); i++) {
            int sec = (i + 1) * 5;
            sb.append(String.format("[%02d:%02d.00]%s%n", sec / 60, sec % 60, lines.getString(i)));
        }
        return sb.toString();
    }

    /** Sheets of one category after the sheet last_id ("" = from the start). */
    private static JSONArray sheets(String base, String category, String lastId) throws Exception {
        JSONArray arr = catalog.getJSONArray("sheets");
        JSONArray out = new JSONArray();
        boolean started = lastId.isEmpty();
        for (int i = 0; i < arr.length() && out.length() < SHEET_PAGE; i++) {
            JSONObject s = arr.getJSONObject(i);
            if (!s.getString("category").equals(category)) {
                continue;
            }
            if (started) {
                out.put(sheetJson(base, s));
            } else if (s.getString("id").equals(lastId)) {
                started = true;
            }
        }
        return out;
    }

    /** The radio or category strips: titles, each with its items (url = genre or category). */
    private static JSONArray strips(String base, String key) throws Exception {
        JSONArray arr = catalog.getJSONArray(key);
        JSONArray out = new JSONArray();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject group = arr.getJSONObject(i);
            JSONArray lists = new JSONArray();
            JSONArray names = group.getJSONArray("lists");
            for (int j = 0; j < names.length(); j++) {
                String name = names.getString(j);
                lists.put(new JSONObject().put("title", "radios".equals(key) ? name + "电台" : name).put("url", name)
                        .put("img", img(base, key + name.hashCode())));
            }
            out.put(new JSONObject().put("title", group.getString("title")).put("lists", lists));
        }
        return out;
    }

    /** A radio batch: three songs of the genre picked at random. */
    private static JSONArray radio(String base, String genre) throws Exception {
        List<JSONObject> pool = new ArrayList<>();
        JSONArray arr = catalog.getJSONArray("songs");
        for (int i = 0; i < arr.length(); i++) {
            if (arr.getJSONObject(i).getString("genre").equals(genre)) {
                pool.add(arr.getJSONObject(i));
            }
        }
        // The batch is random on each call, so two requests for the same genre may differ.
        Collections.shuffle(pool);
        JSONArray out = new JSONArray();
        for (int i = 0; i < Math.min(3, pool.size()); i++) {
            out.put(songJson(base, pool.get(i)));
        }
        return out;
    }

    /** A 30 s silent WAV (8-bit mono); higher quality gives a higher sample rate. */
    private static byte[] wav(int quality) throws IOException {
        int rate = 4000 * Math.max(1, Math.min(3, quality));
        int len = rate * 30;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("RIFF".getBytes(StandardCharsets.US_ASCII));
        le(out, 36 + len, 4);
        out.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        le(out, 16, 4);
        le(out, 1, 2);
        le(out, 1, 2);
        le(out, rate, 4);
        le(out, rate, 4);
        le(out, 1, 2);
        le(out, 8, 2);
        out.write("data".getBytes(StandardCharsets.US_ASCII));
        le(out, len, 4);
        for (int i = 0; i < len; i++) {
            out.write(128);
        }
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int v, int n) {
        for (int i = 0; i < n; i++) {
            out.write((v >> (8 * i)) & 0xff);
        }
    }
}
