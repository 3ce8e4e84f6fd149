/*
 * Robolectric tests for DownloadManager against local HttpServer instances. One server serves two
 * files with Range support plus a five-segment m3u8 playlist. Its test checks that all three
 * downloads complete with exact bytes, that the large file is split into three ranges, that the
 * playlist is rewritten to local segment names, and that completed rows are stored. A second
 * server advertises a length beyond the int range, and its test checks that no ranged request is
 * sent.
 */
package com.raltatix.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    /**
     * Deterministic content: the seed tells files apart, and the byte cast wraps, so no decoding
     * is needed to compare them.
     */
    private static byte[] bytes(int n, int seed) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (i * 31 + seed);
        return b;
    }

    /**
     * 30000 bytes is expected to be split into ranges, and 2000 bytes is a second file fetched
     * alongside it.
     */
    private static final byte[] BIG = bytes(30000, 1), SMALL = bytes(2000, 2);

    /** A file server on 127.0.0.1 that honours "Range: bytes=s-e" and serves a 5-segment m3u8. */
    private static int serve() throws Exception {
        // Port 0 lets the system pick a free port, which serve returns.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Six threads let parallel range and segment requests be answered at the same time.
        s.setExecutor(Executors.newFixedThreadPool(6));
        s.createContext("/", ex -> {
            String p = ex.getRequestURI().getPath();
            // A segment's seed is the character at index 6 of its path, for example '0' for
            // /v/seg0.ts; the test checks the same seed later.
            byte[] body = p.equals("/big.bin") ? BIG : p.equals("/small.bin") ? SMALL
                    : p.startsWith("/v/seg") ? bytes(700, p.charAt(6)) : null;
            if (p.equals("/v/index.m3u8")) {
                StringBuilder m = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:2\n");
                // The playlist names the segments seg0.ts to seg4.ts relative to itself.
                for (int i = 0; i < 5; i++) m.append("#EXTINF:2.0,\nseg").append(i).append(".ts\n");
                body = m.append("#EXT-X-ENDLIST\n").toString().getBytes(StandardCharsets.UTF_8);
            }
            // Unknown paths get 404 with no body.
            int code = body == null ? 404 : 200;
            String range = ex.getRequestHeaders().getFirst("Range");
            if (body != null && range != null) {
                // Skips the six characters of "bytes=" and requires both ends, as in bytes=s-e.
                // The end is clamped to the last byte; for example, bytes=10000-19999 on BIG gives
                // a 206 with 10000 bytes and Content-Range bytes 10000-19999/30000.
                String[] se = range.substring(6).split("-");
                int from = Integer.parseInt(se[0]), to = Math.min(Integer.parseInt(se[1]), body.length - 1);
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
                body = Arrays.copyOfRange(body, from, to + 1);
                code = 206;
            }
            if (body != null) ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            // A length of -1 tells HttpServer to send no body.
            ex.sendResponseHeaders(code, body == null ? -1 : body.length);
            if (body != null) try (OutputStream o = ex.getResponseBody()) { o.write(body); }
            ex.close();
        });
        s.start();
        return s.getAddress().getPort();
    }

    @Test
    public void downloadsRangedSingleAndM3u8IntoFolderAndRecordsThem() throws Exception {
        String base = "http://127.0.0.1:" + serve() + "/";
        Context ctx = RuntimeEnvironment.getApplication();
        String dir = new File(ctx.getFilesDir(), "Download").getPath();
        DownloadManager dm = DownloadManager.getInstance(ctx);
        // Copy-on-write, because the observer is called from the download threads.
        List<String> done = new java.util.concurrent.CopyOnWriteArrayList<>();
        dm.addObserver(new DataWatcher() {
            @Override
            public void notifyUpdate(DownloadEntry e) {
                // Each key is counted once even if completed is reported more than once.
                if (e.status == DownloadStatus.completed && !done.contains(e.key)) done.add(e.key);
            }
        });
        DownloadEntry big = DownloadEntry.Create(base + "big.bin", null, "t|big", dir, "big.bin", "video", "{}");
        DownloadEntry small = DownloadEntry.Create(base + "small.bin", null, "t|small", dir, "small.bin", "video", "{}");
        DownloadEntry m3u = DownloadEntry.Create(base + "v/index.m3u8", null, "t|v", dir, "v.mp4", "video", "{}");
        dm.startDownload(big);
        dm.startDownload(small);
        dm.startDownload(m3u);
        TestServer.waitFor(() -> done.size() == 3);

        // 30000 bytes with range support: three parts, each resumable from entry.ranges.
        assertEquals(3, big.ranges.size());
        assertArrayEquals(BIG, Files.readAllBytes(new File(dir, "big.bin").toPath()));
        assertArrayEquals(SMALL, Files.readAllBytes(new File(dir, "small.bin").toPath()));
        // The playlist is rewritten to local segment names beside the segments.
        assertEquals(dir + "/v", m3u.filePath);
        String list = new String(Files.readAllBytes(new File(m3u.filePath, "v.m3u8").toPath()), StandardCharsets.UTF_8);
        for (int i = 0; i < 5; i++) {
            assertTrue(list, list.contains("\n" + i + ".ls\n"));
            // Local segment i must hold the bytes the server made with seed '0'+i.
            assertArrayEquals(bytes(700, '0' + i), Files.readAllBytes(new File(m3u.filePath, i + ".ls").toPath()));
        }
        // The DAO is set to DownloadEntry first, so getAll reads that table.
        OrmDBController.getInstance().SetBaseDao(DownloadEntry.class);
        List<DownloadEntry> rows = OrmDBController.getInstance().getAll();
        assertEquals(3, rows.size());
        for (DownloadEntry r : rows) assertEquals(DownloadStatus.completed, r.status);
        assertEquals(3, dm.queryDownloadCompletes("video").size());
    }

    /** A file past the int range is asked for whole, not in ranges cut from a wrapped length. */
    @Test
    public void fileLongerThanIntRangeIsNotSplit() throws Exception {
        List<String> ranges = new CopyOnWriteArrayList<>();
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", ex -> {
            // String.valueOf records a missing header as "null", so the startsWith check below
            // never meets a null.
            ranges.add(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            // 5,000,000,000 is above Integer.MAX_VALUE (2,147,483,647); cut to an int it would
            // wrap to 705,032,704. Accept-Ranges is set, so only the size stands in the way of a
            // split.
            ex.sendResponseHeaders(200, 5_000_000_000L);
            // Only 2000 bytes follow the announced length, so the transfer comes up short and the
            // entry ends in error, which the test waits for.
            ex.getResponseBody().write(SMALL);
            ex.close();
        });
        s.start();
        Context ctx = RuntimeEnvironment.getApplication();
        DownloadEntry huge = DownloadEntry.Create("http://127.0.0.1:" + s.getAddress().getPort() + "/huge.bin", null, "t|huge",
                new File(ctx.getFilesDir(), "Download").getPath(), "huge.bin", "video", "{}");
        DownloadManager.getInstance(ctx).startDownload(huge);
        TestServer.waitFor(() -> huge.status == DownloadStatus.error);
        // No request may carry a Range header that starts with bytes.
        assertFalse(ranges.toString(), ranges.stream().anyMatch(r -> r.startsWith("bytes")));
        s.stop(0);
    }
}
