/*
 * Part of the content server stand-in (see ContentServer): the short-video link parser. /link/parse
 * finds the shared link's item in link.json and answers {"type":"video","url"} or an image post's
 * {"type":"image","list"}; an unknown link is a 404. /link/media/NAME.mp4 serves a small generated
 * MP4 file (ftyp, a moov holding its length, and an mdat of bytes made from the name).
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class LinkSide {

    static void register(HttpServer server) {
        server.createContext("/link/parse", LinkSide::parse);
        server.createContext("/link/media/", LinkSide::media);
    }

    private static String plain(String link) {
        String s = link.trim();
        int q = s.indexOf('?');
        if (q >= 0) {
            s = s.substring(0, q);
        }
        while (s.endsWith("/")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    private static void parse(HttpExchange ex) throws IOException {
        String url = ContentServer.params(ex).get("url");
        try {
            JSONArray items = new JSONObject(ContentServer.catalog("link.json")).getJSONArray("items");
            for (int i = 0; url != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                if (!plain(item.getString("link")).equals(plain(url))) {
                    continue;
                }
                JSONObject out = new JSONObject().put("type", item.getString("type")).put("title", item.getString("title"));
                if (item.getString("type").equals("video")) {
                    out.put("url", ContentServer.base(ex) + "/link/media/" + item.getString("media") + ".mp4");
                } else {
                    JSONArray list = new JSONArray();
                    JSONArray images = item.getJSONArray("images");
                    for (int j = 0; j < images.length(); j++) {
                        list.put(ContentServer.base(ex) + "/img/" + images.getString(j) + ".png");
                    }
                    out.put("list", list);
                }
                ContentServer.json(ex, out);
                return;
            }
            ContentServer.send(ex, 404, "application/json; charset=utf-8",
                    new JSONObject().put("code", 404).put("msg", "未找到链接：" + url).toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            ContentServer.error(ex, 500, e.toString());
        }
    }

    /**
     * The MP4 this sends holds only ftyp, a moov with a bare mvhd and an mdat of filler bytes,
     * with no track box, so a player finds no picture or sound in it, unlike the real video a link
     * parser points to.
     */
    private static void media(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/link/media/".length()).replace(".mp4", "");
        byte[] data = new byte[16 * 1024];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (name.hashCode() * 31 + i * 7);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(ByteBuffer.allocate(24).putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII))
                .putInt(512).put("isomiso2".getBytes(StandardCharsets.US_ASCII)).array());
        // moov with just an mvhd box: timescale 1000, a length of 5..14 s made from the name.
        ByteBuffer mvhd = ByteBuffer.allocate(116).putInt(116).put("moov".getBytes(StandardCharsets.US_ASCII))
                .putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII)).putInt(0).putInt(0).putInt(0)
                .putInt(1000).putInt((5 + Math.floorMod(name.hashCode(), 10)) * 1000).putInt(0x00010000).putShort((short) 0x0100);
        mvhd.position(8 + 8 + 4 + 4 + 4 + 4 + 4 + 4 + 2 + 10);
        mvhd.putInt(0x00010000).position(mvhd.position() + 12).putInt(0x00010000).position(mvhd.position() + 12).putInt(0x40000000);
        mvhd.position(112);
        mvhd.putInt(2);
        out.write(mvhd.array());
        out.write(ByteBuffer.allocate(8).putInt(8 + data.length).put("mdat".getBytes(StandardCharsets.US_ASCII)).array());
        out.write(data);
        ContentServer.send(ex, 200, "video/mp4", out.toByteArray());
    }
}
