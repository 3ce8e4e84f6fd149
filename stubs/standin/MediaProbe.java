/*
 * Helper of the player stand-ins in stubs/ (the Aliyun player and media3 ExoPlayer): instead of
 * decoding, it opens the source (http(s) URL or local file) and reads its length in time.
 * HLS playlists: the sum of #EXTINF; MP4: the mvhd box; WAV: data size / byte rate; other media
 * of known size: estimated at 128 kbit/s. A source that cannot be opened is an error.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class MediaProbe {
    /** durationMs of the media, bitrate: bits per second the probe read at. */
    public long durationMs;
    public float bitrate;

    public static MediaProbe probe(String uri, Map<String, String> headers, int timeoutMs) throws IOException {
        long t0 = System.nanoTime();
        long length;
        InputStream in;
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            HttpURLConnection c = (HttpURLConnection) new URL(uri).openConnection();
            c.setConnectTimeout(timeoutMs);
            c.setReadTimeout(timeoutMs);
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) c.setRequestProperty(h.getKey(), h.getValue());
            }
            if (c.getResponseCode() / 100 != 2) throw new IOException("HTTP " + c.getResponseCode() + " " + uri);
            length = c.getContentLengthLong();
            in = c.getInputStream();
        } else {
            File f = new File(uri.startsWith("file://") ? uri.substring(7) : uri);
            length = f.length();
            in = new FileInputStream(f);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] b = new byte[8192];
            int n;
            while (out.size() < 512 * 1024 && (n = in.read(b)) != -1) out.write(b, 0, n);
        } finally {
            in.close();
        }
        byte[] d = out.toByteArray();
        if (length <= 0 && d.length < 512 * 1024) length = d.length;
        MediaProbe p = new MediaProbe();
        p.bitrate = d.length * 8f / Math.max(1e-3f, (System.nanoTime() - t0) / 1e9f);
        String head = new String(d, 0, Math.min(d.length, 16), StandardCharsets.ISO_8859_1);
        if (head.startsWith("#EXTM3U")) {
            double seconds = 0;
            for (String line : new String(d, StandardCharsets.UTF_8).split("\n")) {
                if (line.startsWith("#EXTINF:")) seconds += Double.parseDouble(line.substring(8).split(",")[0].trim());
            }
            p.durationMs = (long) (seconds * 1000);
        } else if (head.startsWith("RIFF") && head.startsWith("WAVE", 8) && d.length >= 44) {
            p.durationMs = (length - 44) * 1000 / Math.max(1, le32(d, 28));
        } else {
            int i = indexOf(d, "mvhd".getBytes(StandardCharsets.ISO_8859_1));
            if (i >= 0 && i + 36 <= d.length) {
                boolean v1 = d[i + 4] == 1;
                long scale = be(d, v1 ? i + 24 : i + 16, 4);
                p.durationMs = be(d, v1 ? i + 28 : i + 20, v1 ? 8 : 4) * 1000 / Math.max(1, scale);
            } else if (length > 0) {
                p.durationMs = length * 8 * 1000 / 128000;
            }
        }
        if (p.durationMs <= 0) throw new IOException("no media length: " + uri);
        return p;
    }

    private static long be(byte[] d, int at, int n) {
        long v = 0;
        for (int k = 0; k < n; k++) v = (v << 8) | (d[at + k] & 0xff);
        return v;
    }

    private static int le32(byte[] d, int at) {
        return (d[at] & 0xff) | (d[at + 1] & 0xff) << 8 | (d[at + 2] & 0xff) << 16 | (d[at + 3] & 0xff) << 24;
    }

    private static int indexOf(byte[] d, byte[] p) {
        outer:
        for (int i = 0; i + p.length <= d.length; i++) {
            for (int k = 0; k < p.length; k++) if (d[i + k] != p[k]) continue outer;
            return i;
        }
        return -1;
    }
}
