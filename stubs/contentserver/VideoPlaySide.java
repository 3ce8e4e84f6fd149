/*
 * Part of the content server stand-in (see ContentServer): the video play and download URL service.
 * Stands in for the service that turns an episode (playType, parse line playIndex, episode key
 * playUrl, source) into a media address, and for the media it hands out: a small generated mp4
 * file (byte ranges supported) or an m3u8 playlist of generated TS segments.
 *
 * /videoplay/url?playType=&playIndex=&playUrl=&source=  -> {"url": media, "heads": ["K$$$V"]},
 *     with the header VideoLocation (the download manager then fetches "url" with "heads");
 *     /videoplay/download?playType=... (the download host DownloadManager rewrites to) answers the same.
 * /videoplay/media/KEY.mp4, /videoplay/hls/KEY/index.m3u8, /videoplay/hls/KEY/segN.ts
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class VideoPlaySide {

    /** Segments per generated playlist (10 s each) and TS packets per segment. */
    static final int SEGMENTS = 8;
    private static final int PACKETS = 12;
    /** Size and length of a generated mp4 file. */
    static final int MP4_SIZE = 48 * 1024;
    static final int MP4_SECONDS = 120;

    static void register(HttpServer server) {
        server.createContext("/videoplay/", VideoPlaySide::handle);
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/videoplay/".length());
            if (path.equals("url") || path.equals("download")) {
                url(ex, ContentServer.params(ex));
            } else if (path.startsWith("media/") && path.endsWith(".mp4")) {
                mp4(ex, path.substring(6, path.length() - 4));
            } else if (path.startsWith("hls/") && path.split("/").length == 3) {
                String[] parts = path.split("/");
                if (parts[2].equals("index.m3u8")) {
                    playlist(ex, parts[1]);
                } else if (parts[2].startsWith("seg") && parts[2].endsWith(".ts")) {
                    segment(ex, parts[1], Integer.parseInt(parts[2].substring(3, parts[2].length() - 3)));
                } else {
                    ContentServer.error(ex, 404, "no such media");
                }
            } else {
                ContentServer.error(ex, 404, "unknown path " + path);
            }
        } catch (Exception e) {
            ContentServer.error(ex, 400, String.valueOf(e));
        }
    }

    /** Resolves an episode to its media address; an unknown episode or a line that cannot parse it answers 404. */
    private static void url(HttpExchange ex, Map<String, String> p) throws Exception {
        String key = p.getOrDefault("playUrl", "");
        String type = p.getOrDefault("playType", "");
        if (!VideoSide.hasEpisode(key)) {
            ContentServer.error(ex, 404, "no such episode " + key);
            return;
        }
        String base = ContentServer.base(ex);
        String enc = URLEncoder.encode(key, StandardCharsets.UTF_8);
        String media;
        if (type.equals("mp4")) {
            media = base + "/videoplay/media/" + enc + ".mp4";
        } else if (type.equals("m3u8")) {
            media = base + "/videoplay/hls/" + enc + "/index.m3u8";
        } else if (type.equals("html")) {
            // A web page goes through parse line playIndex; a line parses only the pages VideoSide
            // lists for it, and hands out the page's stream.
            int line = line(p.getOrDefault("playIndex", "0"));
            if (!VideoSide.lineParses(key, line)) {
                ContentServer.error(ex, 404, "line " + line + " cannot parse " + key);
                return;
            }
            media = base + "/videoplay/hls/" + enc + "/index.m3u8";
        } else {
            ContentServer.error(ex, 404, "unknown playType " + type);
            return;
        }
        JSONObject out = new JSONObject().put("url", media)
                .put("heads", new JSONArray().put("Referer$$$" + base + "/videoplay/"));
        ex.getResponseHeaders().set("VideoLocation", media);
        ContentServer.json(ex, out);
    }

    /** playIndex comes web-base64 encoded (its decimal text); a plain number is taken as is. */
    static int line(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return Integer.parseInt(ContentServer.decodeWebBase64(value).trim());
        }
    }

    /** A generated mp4: ftyp, moov with an mvhd box (its length), then mdat whose bytes follow the key. */
    static byte[] mp4Bytes(String key) {
        ByteBuffer b = ByteBuffer.allocate(MP4_SIZE);
        b.putInt(24).put("ftypisom".getBytes(StandardCharsets.ISO_8859_1)).putInt(0x200).put("isommp41".getBytes(StandardCharsets.ISO_8859_1));
        b.putInt(116).put("moov".getBytes(StandardCharsets.ISO_8859_1));
        b.putInt(108).put("mvhd".getBytes(StandardCharsets.ISO_8859_1)).putInt(0).putInt(0).putInt(0);
        b.putInt(1000).putInt(MP4_SECONDS * 1000).putInt(0x10000).putShort((short) 0x100).put(new byte[10]);
        int[] matrix = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
        for (int m : matrix) {
            b.putInt(m);
        }
        b.put(new byte[24]).putInt(2);
        b.putInt(MP4_SIZE - b.position()).put("mdat".getBytes(StandardCharsets.ISO_8859_1));
        int seed = key.hashCode();
        while (b.hasRemaining()) {
            seed = seed * 1103515245 + 12345;
            b.put((byte) (seed >>> 16));
        }
        return b.array();
    }

    /** Serves the mp4, answering a "Range: bytes=s-e" request with 206 and that part. */
    private static void mp4(HttpExchange ex, String key) throws IOException {
        if (!VideoSide.hasEpisode(key)) {
            ContentServer.error(ex, 404, "no such episode " + key);
            return;
        }
        ContentServer.sendRange(ex, "video/mp4", mp4Bytes(key), false);
    }

    private static void playlist(HttpExchange ex, String key) throws IOException {
        if (!VideoSide.hasEpisode(key)) {
            ContentServer.error(ex, 404, "no such episode " + key);
            return;
        }
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n");
        for (int i = 0; i < SEGMENTS; i++) {
            m3u8.append("#EXTINF:10.0,\nseg").append(i).append(".ts\n");
        }
        m3u8.append("#EXT-X-ENDLIST\n");
        ContentServer.send(ex, 200, "application/vnd.apple.mpegurl", m3u8.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A TS segment: 188-byte packets, each starting with the sync byte 0x47. */
    static byte[] segmentBytes(String key, int n) {
        byte[] b = new byte[188 * PACKETS];
        for (int p = 0; p < PACKETS; p++) {
            b[p * 188] = 0x47;
            b[p * 188 + 1] = (byte) (n & 0x1f);
            b[p * 188 + 2] = (byte) (key.hashCode() + p);
            b[p * 188 + 3] = (byte) (0x10 | (p & 0x0f));
            for (int i = 4; i < 188; i++) {
                b[p * 188 + i] = (byte) (n * 31 + i);
            }
        }
        return b;
    }

    private static void segment(HttpExchange ex, String key, int n) throws IOException {
        if (!VideoSide.hasEpisode(key) || n < 0 || n >= SEGMENTS) {
            ContentServer.error(ex, 404, "no such segment");
            return;
        }
        ContentServer.send(ex, 200, "video/mp2t", segmentBytes(key, n));
    }
}
