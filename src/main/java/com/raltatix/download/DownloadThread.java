/*
 * Fetches one slice of a DownloadEntry on an executor thread and reports through DownloadListener.
 * A plain entry is one HTTP request, ranged when endPos exceeds startPos and written into the
 * shared file at startPos; an m3u entry treats startPos..endPos as segment indexes and fetches
 * each URL from m3uDownloadUrls into its own "<index>.ls" file, one after another. pause, cancel
 * and Error only set volatile flags; the read loop checks them per chunk and isInterrupt then
 * sends the matching callback. Every listener call is made while holding the listener's monitor.
 */
package com.raltatix.download;

import com.privelin.Mytool;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadThread implements Runnable {
    private final DownloadEntry entry;
    private final int index;
    private final DownloadListener listener;
    private int startPos;
    private int endPos;
    private volatile boolean isPaused;
    private volatile boolean isDeleteFiles;
    private volatile boolean isCancelled;
    private volatile boolean isErrored;
    /**
     * Null until run starts, then downloading until a final state; DownloadTask reads it through
     * isRunning and the other queries.
     */
    private DownloadStatus status;

    public DownloadThread(DownloadEntry entry, int index, int startPos, int endPos, DownloadListener listener) {
        this.entry = entry;
        this.startPos = startPos;
        this.endPos = endPos;
        this.index = index;
        this.listener = listener;
    }

    @Override
    public void run() {
        status = DownloadStatus.downloading;
        if (entry.isM3u) {
            // The slice start must be a valid index into m3uDownloadUrls.
            if (startPos >= entry.m3uDownloadUrls.size()) {
                DownloadError(new Exception("index超出最大值"), index);
                return;
            }
            String url = entry.m3uDownloadUrls.get(startPos);
            String fileName = startPos + ".ls";
            // Segments pass 0, 0, so each is one unranged request written from the file's start.
            DownloadFile(new File(entry.filePath, fileName), url, Downloadtool.stringtoMap(entry.mapJsonString), 0, 0);
        } else {
            DownloadFile(new File(entry.filePath, entry.fileName), entry.url, Downloadtool.stringtoMap(entry.mapJsonString), startPos, endPos);
        }
    }

    private void DownloadFile(File file, String fileUrl, Map<String, String> head, int startPos, int endPos) {
        try {
            OkHttpClient mClient = DownloadRequestUtils.getInstance().getOkHttpClient();
            Request.Builder builder = new Request.Builder().url(fileUrl);

            // HTTP ranges include both ends; e.g. 3000–5999 asks for 3000 bytes.
            if ((startPos >= 0 && endPos > startPos)) {
                builder.addHeader("Range", "bytes=" + startPos + "-" + endPos);
            }

            // The test reads entry.url, so for m3u segments it depends on the playlist URL; all
            // other requests send an empty Accept-Encoding so the raw body bytes are written.
            if (entry.url.indexOf("127.0.0.1") != -1 && entry.url.indexOf("resource.m3u8?") != -1) {

            } else {
                builder.addHeader("Accept-Encoding", "");//去掉gzip
            }

            // Extra headers come from entry.mapJsonString; any accept-encoding among them is
            // skipped so it cannot replace the value chosen above.
            Map<String, String> map = Downloadtool.stringtoMap(entry.mapJsonString);
            if (map != null && map.size() > 0) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    if (entry.getKey().toLowerCase().equals("accept-encoding")) {
                        continue;
                    }
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
            }


            Response res = mClient.newCall(builder.build()).execute();

            // m3u segments accept 200 or 206; a ranged request needs 206, because a 200 would
            // carry the whole file written at the slice offset, and an unranged one needs 200.
            if (entry.isM3u) {
                if (res.code() != 206 && res.code() != 200) {
                    res.close();
                    DownloadError(new Exception("非206也非200状态"), index);
                    return;
                }
            } else {
                if (startPos >= 0 && endPos > startPos) {
                    if (res.code() != 206) {
                        res.close();
                        DownloadError(new Exception("非206状态"), index);
                        return;
                    }
                } else {
                    if (res.code() != 200) {
                        res.close();
                        DownloadError(new Exception("非200状态"), index);
                        return;
                    }
                }
            }

            RandomAccessFile raf = null;
            FileOutputStream fout = null;
            try {
                // Ranged slices share one file, so each seeks to its own offset; unranged writes
                // truncate the file first.
                if (startPos >= 0 && endPos > startPos) {
                    raf = new RandomAccessFile(file, "rw");
                    raf.seek(startPos);
                } else {
                    fout = new FileOutputStream(file);
                }
                InputStream in = res.body().byteStream();

                byte[] buffer = new byte[2 * 1024];
                int len;
                long timeStamp = System.currentTimeMillis();
                while ((len = in.read(buffer)) != -1) {

                    // The check follows the read, so the chunk just read is dropped when stopping.
                    if (isPaused || isCancelled || isErrored) {
                        break;
                    }
                    if (raf != null) {
                        raf.write(buffer, 0, len);
                    } else {
                        fout.write(buffer, 0, len);
                    }

                    // m3u progress adds bytes for speed only; the segment count moves once per
                    // finished segment below.
                    if (this.entry.isM3u) {
                        ProgressChanged(index, 0, len);
                    } else {
                        ProgressChanged(index, len, len);
                    }
                }
                in.close();
            } finally {
                if (raf != null) {
                    raf.close();
                }
                if (fout != null) {
                    fout.close();
                }
                res.close();
            }
            // With the streams closed, a set stop flag is reported instead of completion.
            if (isInterrupt()) {
                return;
            }

            if (this.entry.isM3u) {
                FileInputStream fis = new FileInputStream(file);
                BufferedInputStream bis = new BufferedInputStream(fis);

                // When Mytool.isPngTs accepts the stream, the segment file is replaced by the
                // bytes bis still yields after that check.
                if (Mytool.isPngTs(bis)) {
                    ByteArrayOutputStream bout = new ByteArrayOutputStream();
                    byte[] b = new byte[2 * 1024];
                    int readLen = 0;
                    while ((readLen = bis.read(b)) != -1) {
                        bout.write(b, 0, readLen);
                    }

                    byte[] mbyte = bout.toByteArray();

                    bout.close();
                    bis.close();
                    fis.close();
                    file.delete();
                    FileOutputStream fos=new FileOutputStream(file);
                    fos.write(mbyte);
                    fos.close();
                } else {
                    bis.close();
                }
                // For m3u, currentLength counts finished segments and is raised by one per segment
                // until it reaches totalLength.
                if (entry.currentLength > entry.totalLength) {

                } else if (entry.currentLength < entry.totalLength) {
                    ProgressChanged(index, 1, 0);
                }
                // this.startPos is the current segment and this.endPos the slice's last one; e.g.
                // slice 3..5 fetches 3, 4 and 5, then completes.
                if (this.startPos >= this.endPos) {
                    DownloadCompleted(index);
                } else {
                    DownloadNexted();
                }

            } else {
                DownloadCompleted(index);
            }
        } catch (Exception e) {
            Downloadtool.logs(e.toString());
            DownloadError(e, index);
        }
    }

    /**
     * Moves to the next segment and fetches it through a nested DownloadFile call on this same
     * thread.
     */
    private void DownloadNexted() {
        if (isInterrupt()) {
            return;
        }
        startPos++;
        String url = entry.m3uDownloadUrls.get(startPos);
        String fileName = startPos + ".ls";
        DownloadFile(new File(entry.filePath, fileName), url, Downloadtool.stringtoMap(entry.mapJsonString), 0, 0);
    }

    /**
     * Every callback except progress first goes through isInterrupt, so a stopped thread reports
     * its stop reason instead.
     */
    private void DownloadError(Exception e, int index) {
        if (isInterrupt()) {
            return;
        }
        // status must leave downloading before the callback, since DownloadTask treats a thread as
        // still active only while it is running and not errored.
        status = DownloadStatus.error;
        synchronized (listener) {
            listener.onDownloadError(e, index);
        }
    }

    /**
     * Dropped once any stop flag is set, so a stopping thread adds no more progress.
     */
    private void ProgressChanged(int index, int addLength, int addBytes) {
        if (isPaused || isCancelled || isErrored) {
            return;
        }
        synchronized (listener) {
            listener.onProgressChanged(this.index, addLength, addBytes);
        }
    }

    private void DownloadCompleted(int index) {
        if (isInterrupt()) {
            return;
        }
        status = DownloadStatus.completed;
        synchronized (listener) {
            listener.onDownloadCompleted(index);
        }
    }

    /**
     * Checks pause, then cancel, then error; the first flag set decides the status and callback,
     * and true tells the caller to stop.
     */
    private boolean isInterrupt() {
        if (isPaused) {
            status = DownloadStatus.pauseed;
            synchronized (listener) {
                listener.onDownloadPaused(index);
                return true;
            }
        } else if (isCancelled) {
            status = DownloadStatus.cancelled;
            synchronized (listener) {
                listener.onDownloadCancelled(index, isDeleteFiles);
                return true;
            }
        } else if (isErrored) {
            status = DownloadStatus.error;
            synchronized (listener) {
                listener.onDownloadError(new Exception("主动Error"), index);
                return true;
            }
        } else {
            return false;
        }
    }

    public void pause() {
        isPaused = true;
    }

    public void cancel(boolean isDeleteFiles) {
        // Written before the volatile isCancelled, so a thread that sees isCancelled also sees
        // this value.
        this.isDeleteFiles = isDeleteFiles;
        isCancelled = true;
    }

    public void Error() {
        isErrored = true;
    }

    /**
     * False until run sets downloading, so a thread still queued on the executor counts as not
     * running.
     */
    public boolean isRunning() {
        return status == DownloadStatus.downloading;
    }

    public boolean isCompleted() {
        return status == DownloadStatus.completed;
    }

    public boolean isErrored() {
        return status == DownloadStatus.error;
    }

    /**
     * True for every status but downloading, including completed, error and not yet started.
     */
    public boolean isPaused() {
        return !isRunning();
    }

    public boolean isCancelled() {
        return isPaused();
    }

    /**
     * Implemented by DownloadTask; each method is called under synchronized(listener).
     */
    interface DownloadListener {
        void onProgressChanged(int index, int addLength, int addBytes);

        void onDownloadCompleted(int index);

        void onDownloadError(Exception e, int index);

        void onDownloadPaused(int index);

        void onDownloadCancelled(int index, boolean isDeleteFiles);
    }

}
