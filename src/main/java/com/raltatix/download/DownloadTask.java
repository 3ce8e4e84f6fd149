/*
 * Drives one DownloadEntry from start to a final status, posting every status change through
 * DataChanger. start either reuses a known length or runs a ConnectThread whose onConnected
 * callback fills in range support, length and m3u URLs; startDownload then splits the work over
 * one or three DownloadThreads. Those threads call back while holding this task's monitor, so
 * their callbacks serialize with the synchronized onConnected and onConnectedError and with each
 * other. Pause, cancel and error each wait until no thread still counts as running before settling
 * the entry, and errors are retried up to three times by calling start again.
 */
package com.raltatix.download;

import com.privelin.Mytool;
import com.privelin.TransferConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

public class DownloadTask implements ConnectThread.ConnectListener, DownloadThread.DownloadListener {
    private DownloadEntry entry;
    private ExecutorService mExecutor;
    private ConnectThread mConnectThread;
    private DownloadThread[] mDownloadThreads;
    /**
     * Set from the caller's thread and read inside connect callbacks that run on executor threads.
     */
    private volatile boolean isPaused;
    private volatile boolean isCancelled;
    /**
     * Time of the last progress post; it starts at zero, so the first progress callback always
     * posts.
     */
    private long mLastStamp;
    /**
     * Retries used by DownloadError; failures one to three each retry, and the fourth, with
     * retryCount already 3, ends the task in error.
     */
    private int retryCount;
    /**
     * Bytes received since the last progress post; each post copies it into entry.speed and zeroes
     * it, so speed is bytes per interval of at least one second.
     */
    private int progressSpeed;

    public DownloadTask(DownloadEntry entry, ExecutorService executor) {
        this.entry = entry;
        this.mExecutor = executor;

    }

    public DownloadEntry getEntry() {
        return entry;
    }

    public void start() {
        entry.status = DownloadStatus.downloading;
        DataChanger.getInstance().postStatus(entry);
        // Only a non-m3u entry with no known length reaches the else branch: any earlier file is
        // deleted and the directory created, since the length will be learned afresh.
        if (entry.isM3u || entry.totalLength > 0) {
        } else {
            new File(entry.filePath, entry.fileName).delete();
            File file = new File(entry.filePath);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        // Without range support the single thread writes from byte 0, so any partial file is
        // dropped and the entry reset before starting.
        if (!entry.isSupportRange) {
            new File(entry.filePath, entry.fileName).delete();
            File file = new File(entry.filePath);
            if (!file.exists()) {
                file.mkdirs();
            }
            entry.reset();
        }
        // A known length on a non-m3u entry skips the probe; m3u entries always reconnect, so
        // onConnected refreshes m3uDownloadUrls.
        if (!entry.isM3u && entry.totalLength > 0) {
            startDownload();
        } else {
            mConnectThread = new ConnectThread(entry, this);
            mExecutor.execute(mConnectThread);
        }
    }

    /**
     * Posts pauseeding at once; the final pauseed status comes from DownloadPaused, either here
     * when no thread is running or later from the last thread's onDownloadPaused.
     */
    public void pause() {
        isPaused = true;
        entry.status = DownloadStatus.pauseeding;
        DataChanger.getInstance().postStatus(entry);
        boolean is = false;
        if (mDownloadThreads != null && mDownloadThreads.length > 0) {
            for (int i = 0; i < mDownloadThreads.length; i++) {
                if (mDownloadThreads[i] != null && mDownloadThreads[i].isRunning()) {
                    mDownloadThreads[i].pause();
                    is = true;
                }
            }
        }
        if (!is) {
            DownloadPaused();
        }
    }

    /**
     * Same shape as pause, but the status is left alone until DownloadCancelled runs;
     * isDeleteFiles travels through each running thread and returns in its callback.
     */
    public void cancel(boolean isDeleteFiles) {
        isCancelled = true;
        boolean is = false;
        if (mDownloadThreads != null && mDownloadThreads.length > 0) {
            for (int i = 0; i < mDownloadThreads.length; i++) {
                if (mDownloadThreads[i] != null && mDownloadThreads[i].isRunning()) {
                    mDownloadThreads[i].cancel(isDeleteFiles);
                    is = true;
                }
            }
        }
        if (!is) {
            DownloadCancelled(isDeleteFiles);
        }
    }

    /**
     * Stores what the probe learned on the entry and starts the download threads; synchronized so
     * it cannot interleave with thread callbacks, which lock this same object.
     */
    @Override
    public synchronized void onConnected(boolean isSupportRange, int totalLength, boolean isM3u, ArrayList<String> m3uDownloadUrls) {
        // A pause or cancel during the probe found no threads and has already settled the entry,
        // so the result is dropped.
        if (isPaused || isCancelled) return;
        entry.isSupportRange = isSupportRange;
        entry.totalLength = totalLength;
        entry.isM3u = isM3u;
        entry.m3uDownloadUrls = m3uDownloadUrls;
        startDownload();
        // A pause that came while the threads were being made found none running: stop them now.
        if (isPaused && mDownloadThreads != null) {
            for (int i = 0; i < mDownloadThreads.length; i++) {
                if (mDownloadThreads[i] != null) mDownloadThreads[i].pause();
            }
        }
    }

    @Override
    public synchronized void onConnectedError(Exception e) {
        if (isPaused || isCancelled) return;
        DownloadError(e);
    }

    private void startDownload() {
        if (entry.isM3u) {
            // For m3u, positions are segment indexes that DownloadThread uses to pick from
            // m3uDownloadUrls, so a length of zero leaves nothing to fetch.
            if (entry.totalLength <= 0) {
                DownloadError(new Exception("entry.totalLength <= 0"));
            } else {
                // More than three segments left are split over three threads; e.g. total 10 and
                // current 8 leave 2, so one thread fetches 8 through 10.
                if (entry.totalLength - entry.currentLength > 3) {
                    startMultiDownload();
                } else {
                    startSingleDownload();
                }
            }
        } else {
            // Servers without range support, and files of at most 8192 bytes, get one thread with
            // no Range header.
            if (!entry.isSupportRange || entry.totalLength <= 8192) {
                startSingleDownload();
            } else {
                startMultiDownload();
            }
        }
    }

    private void startMultiDownload() {
        int threadCount = 3;
        int range = entry.totalLength / threadCount;
        // ranges maps slice index to units already done in that slice; it is filled with zeros
        // only when absent, so a retry resumes each slice from its saved offset.
        if (entry.ranges == null) {
            entry.ranges = new HashMap<>();
            for (int i = 0; i < threadCount; i++) {
                entry.ranges.put(i, 0);
            }
        }
        mDownloadThreads = new DownloadThread[threadCount];
        for (int i = 0; i < threadCount; i++) {
            int startPos = i * range + entry.ranges.get(i);
            // For totalLength 9000 with no progress the slices are 0–2999, 3000–5999 and
            // 6000–9000; the last ends at totalLength itself and takes the division remainder.
            int endPos = i == (threadCount - 1) ? entry.totalLength : (i + 1) * range - 1;
            // A finished slice has startPos at or past endPos and gets no thread, leaving a null
            // slot the callbacks skip; an m3u slice with one segment left has startPos == endPos
            // and still needs a thread.
            if (startPos < endPos || (entry.isM3u && startPos == endPos)) {
                mDownloadThreads[i] = new DownloadThread(entry, i, startPos, endPos, this);
                mExecutor.execute(mDownloadThreads[i]);
            }
        }
    }

    private void startSingleDownload() {
        if (entry.isM3u) {
            mDownloadThreads = new DownloadThread[1];
            mDownloadThreads[0] = new DownloadThread(entry, 0, entry.currentLength, entry.totalLength, this);
            mExecutor.execute(mDownloadThreads[0]);
        } else {
            mDownloadThreads = new DownloadThread[1];
            // Positions 0, 0 make DownloadThread send no Range header and write through a
            // truncating stream, fetching the whole body.
            mDownloadThreads[0] = new DownloadThread(entry, 0, 0, 0, this);
            mExecutor.execute(mDownloadThreads[0]);
        }
    }

    /**
     * Called per read chunk by every thread; addLength advances the slice offset and currentLength
     * while addBytes only feeds the speed, and m3u threads pass 0 and the chunk size.
     */
    @Override
    public void onProgressChanged(int index, int addLength, int addBytes) {
        progressSpeed += addBytes;
        if (entry.isSupportRange && entry.ranges != null) {
            int cur = entry.ranges.get(index);
            cur += addLength;
            entry.ranges.put(index, cur);
        }
        entry.currentLength += addLength;
        long curStamp = System.currentTimeMillis();
        // Posts at most about once per second; chunks in between only accumulate.
        if (curStamp - mLastStamp > 1000) {
            mLastStamp = curStamp;
            if (entry.totalLength > 0) {
                // The 100L makes the product a long so large lengths cannot overflow int; e.g.
                // 4500 of 9000 gives 50. The stored percent is never lowered.
                int percent = (int) (entry.currentLength * 100L / entry.totalLength);
                if (percent > entry.percent) {
                    entry.percent = percent;
                }
            }
            entry.speed = progressSpeed;
            progressSpeed = 0;
            DataChanger.getInstance().postStatus(entry);//上报进度和网速
        }
    }

    @Override
    public void onDownloadCompleted(int index) {
        // Each thread reports here; only the last to finish, when every non-null thread is
        // completed, gets past this loop to verify the file.
        for (int i = 0; i < mDownloadThreads.length; i++) {
            if (mDownloadThreads[i] != null && !mDownloadThreads[i].isCompleted()) {
                return;
            }
        }
        // Failed checks go through DownloadError, so a bad result takes the retry path rather than
        // ending at once.
        File file = new File(entry.filePath, entry.fileName);
        if (!file.exists()) {
            entry.reset();
            DownloadError(new Exception("下载完成文件却不存在"));
        } else if (entry.totalLength <= 0 && (!file.exists() || file.length() < 1024)) {
            entry.reset();
            DownloadError(new Exception("下载完成文件却不存在或大小低于1024"));
        } else if (entry.totalLength > 0 && entry.currentLength != entry.totalLength) {
            entry.reset();
            DownloadError(new Exception("下载完成大小不统一"));
        } else {
            entry.percent = 100;
            entry.status = DownloadStatus.completed;
            DataChanger.getInstance().postStatus(entry);
        }
    }

    @Override
    public void onDownloadError(Exception e, int index) {

        // A failing thread flags the first still-running, non-errored sibling and returns; that
        // sibling stops and reports here itself, and the chain repeats until none is running, so
        // DownloadError runs once.
        for (int i = 0; i < mDownloadThreads.length; i++) {
            if (mDownloadThreads[i] != null && mDownloadThreads[i].isRunning() && !mDownloadThreads[i].isErrored()) {
                mDownloadThreads[i].Error();
                return;
            }
        }

        DownloadError(e);
    }

    @Override
    public void onDownloadPaused(int index) {

        // A thread's isPaused is !isRunning, so this returns while any thread still runs; the last
        // one to stop posts the pause.
        for (int i = 0; i < mDownloadThreads.length; i++) {
            if (mDownloadThreads[i] != null && mDownloadThreads[i].isRunning() && !mDownloadThreads[i].isPaused()) {
                return;
            }
        }

        DownloadPaused();
    }

    @Override
    public void onDownloadCancelled(int index, boolean isDeleteFiles) {

        // Same test as pause, since a thread's isCancelled equals its isPaused.
        for (int i = 0; i < mDownloadThreads.length; i++) {
            if (mDownloadThreads[i] != null && mDownloadThreads[i].isRunning() && !mDownloadThreads[i].isCancelled()) {
                return;
            }
        }

        DownloadCancelled(isDeleteFiles);
    }

    private void DownloadPaused() {
        entry.status = DownloadStatus.pauseed;
        DataChanger.getInstance().postStatus(entry);
    }

    /**
     * Retries by calling start again, which rebuilds the threads from the entry's saved state;
     * after three retries the files are deleted and the entry ends in error.
     */
    private void DownloadError(Exception e) {

        e.printStackTrace();
        Mytool.logs(e.toString());

        if (retryCount < 3) {

            try {//只对类型为video 方式为html 的做处理
                // For a video whose URL has playType=html, each failure moves the base64-encoded
                // playIndex value on by one; e.g. with a list size of 5, index 2 becomes 3 and
                // index 4 wraps to 0.
                if (entry.type.equals("video") && Mytool.getParam(entry.url, "playType") != null) {
                    if (Mytool.getParam(entry.url, "playType").equals("html")) {
                        String encodePlayIndex = Mytool.getParam(entry.url, "playIndex");
                        int playIndex = Integer.parseInt(Mytool.decodeWebBase64String(encodePlayIndex));
                        int fixedIndex = playIndex + 1;//错误一次切入下一集
                        if (fixedIndex < TransferConfiguration.ParsingVideoHtmlUrllistSize) {//超出解析集数的话，从0开始
                            entry.url = entry.url.replace("playIndex=" + encodePlayIndex, "playIndex=" + Mytool.encodeWebBase64String(String.valueOf(fixedIndex)));
                        } else {
                            entry.url = entry.url.replace("playIndex=" + encodePlayIndex, "playIndex=" + Mytool.encodeWebBase64String(String.valueOf(0)));
                        }
                    }
                }
            } catch (Exception es) {
                // A failure while rewriting the URL is only logged, so the retry below still
                // happens.
                es.printStackTrace();
                Mytool.logs(es.toString());
            }

            retryCount++;
            start();
        } else {
            deleteEntryFiles(entry);
            entry.reset();
            entry.status = DownloadStatus.error;
            DataChanger.getInstance().postStatus(entry);
        }
    }

    private void DownloadCancelled(boolean isDeleteFiles) {
        if (isDeleteFiles) {
            deleteEntryFiles(entry);
        }
        // The controller serves one class through a single DAO, so it must be pointed at
        // DownloadEntry before the row is removed.
        OrmDBController.getInstance().SetBaseDao(DownloadEntry.class);
        OrmDBController.getInstance().deleteById(entry.getId());
        entry.reset();
        entry.status = DownloadStatus.cancelled;
        DataChanger.getInstance().postStatus(entry);
    }

    private void deleteEntryFiles(DownloadEntry entry) {
        DownloadManager.getInstance().deleteEntryFiles(entry);
    }
}
