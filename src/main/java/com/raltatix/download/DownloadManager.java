package com.raltatix.download;

import android.content.Context;

import com.privelin.Mytool;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

public class DownloadManager {
    //本地地址（127.0.0.1）替换时使用的服务地址前缀
    public String MusicPlayHttpService_DownloadSongID;

    /**
     * Prefix put in front of the rewritten video URL when a local video URL carrying &source= is
     * started; it stays null until init is called.
     */
    public String VideoPlayHttpService_Downloadhost;

    /**
     * Rows read from the database at construction; startDownload and cancelDownload remove matched
     * entries from it, and nothing here reloads it afterwards.
     */
    private ArrayList<DownloadEntry> ormList;
    /**
     * Entries this manager has queued or started, by key; startDownload uses it to find an earlier
     * record missing from ormList, and pauseDownload compares against it.
     */
    private HashMap<String, DownloadEntry> addedMap;
    /**
     * Running tasks by entry key; its size is the count checked against the limit of three.
     */
    public HashMap<String, DownloadTask> mDownloadingTasks = new HashMap<>();
    public LinkedBlockingDeque<DownloadEntry> mWaitingQueue = new LinkedBlockingDeque<>();//等待队列
    private LinkedBlockingDeque<DownloadEntry> mDeleteEntryQueue = new LinkedBlockingDeque<>();//待删除队列
    private ExecutorService mExecutors;
    private static volatile DownloadManager mInstance;

    /**
     * Creates the singleton on the first call; the context matters only then, because later calls
     * return the existing instance.
     */
    public synchronized static DownloadManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DownloadManager(context);
        }
        return mInstance;
    }

    /**
     * Returns null until getInstance(Context) has created the instance.
     */
    public synchronized static DownloadManager getInstance() {
        return mInstance;
    }

    /**
     * Must run before local URLs are started, otherwise the rewritten URL is prefixed with the
     * string null.
     */
    public void init(String MusicPlayHttpService_DownloadSongID, String VideoPlayHttpService_Downloadhost) {
        this.MusicPlayHttpService_DownloadSongID = MusicPlayHttpService_DownloadSongID;
        this.VideoPlayHttpService_Downloadhost = VideoPlayHttpService_Downloadhost;
    }


    public DownloadManager(Context context) {
        // The delete thread loops forever, so it runs for as long as the process does.
        new DeleteThread().start();
        mExecutors = Executors.newCachedThreadPool();

        // Uses the application context so the database controller holds no activity reference.
        OrmDBController.getInstance().init(context.getApplicationContext());
        OrmDBController.getInstance().SetBaseDao(DownloadEntry.class);
        // Snapshot of all stored entries, used by startDownload to spot earlier records of the
        // same download.
        ormList = (ArrayList<DownloadEntry>) OrmDBController.getInstance().getAll();
        addedMap = new HashMap<String, DownloadEntry>();
    }


    public synchronized void startDownload(DownloadEntry entry) {
        if (entry.type.equals("music")) {
            if (entry.url.startsWith("http://127.0.0.1")) {
                entry.url = Mytool.qwbzj(entry.url + "!!", "DownloadSongID=", "!!");
                entry.url = MusicPlayHttpService_DownloadSongID + entry.url;
            }
        } else if (entry.type.equals("video")) {
            if (entry.url.indexOf("&source=") != -1) {
                if (entry.url.startsWith("http://127.0.0.1")) {
                    entry.url = Mytool.qwbzj(entry.url + "!!", "playType=", "!!");
                    entry.url = VideoPlayHttpService_Downloadhost + entry.url;
                }
            }

        }
        // Entries that are downloading, completed, cancelled or pauseeding fall through with no
        // effect, although the URL rewrite above has already been applied to them.
        if (entry.status == DownloadStatus.idle || entry.status == DownloadStatus.waiting || entry.status == DownloadStatus.error
                || entry.status == DownloadStatus.pauseed) {
            // Only an idle entry looks for an earlier record; a hit in ormList is removed from it,
            // so later starts do not match it again.
            if (entry.status == DownloadStatus.idle) {
                boolean isExist = false;
                DownloadEntry oldEntry = null;
                if (ormList != null && ormList.size() > 0) {
                    int index = ormList.indexOf(entry);
                    if (index != -1) {
                        isExist = true;
                        oldEntry = ormList.remove(index);
                    }
                }
                if (!isExist) {
                    if (addedMap != null && addedMap.size() > 0) {
                        oldEntry = addedMap.get(entry.key);
                        if (oldEntry != null) {
                            isExist = true;
                        }
                    }
                }
                // A completed, cancelled or failed earlier record has its database row dropped and
                // its files queued for deletion, and the entry is reset to start over; an earlier
                // record in any other state is left as it is.
                if (isExist) {
                    if (oldEntry.status == DownloadStatus.completed) {//已下载完成
                        OrmDBController.getInstance().SetBaseDao(DownloadEntry.class);
                        OrmDBController.getInstance().deleteById(oldEntry.getId());
                        deleteEntryFiles(oldEntry);
                        entry.reset();
                    } else if (oldEntry.status == DownloadStatus.cancelled) {
                        OrmDBController.getInstance().SetBaseDao(DownloadEntry.class);
                        OrmDBController.getInstance().deleteById(oldEntry.getId());
                        deleteEntryFiles(oldEntry);
                        entry.reset();
                    } else if (oldEntry.status == DownloadStatus.error) {//之前产生错误
                        OrmDBController.getInstance().SetBaseDao(DownloadEntry.class);
                        OrmDBController.getInstance().deleteById(oldEntry.getId());
                        deleteEntryFiles(oldEntry);
                        entry.reset();
                    }
                }
            }

            // Three running tasks is the limit; any further entry is queued as waiting, and an
            // entry already in the queue is left unchanged.
            if (mDownloadingTasks.size() >= 3) {
                if (mWaitingQueue.contains(entry)) return;
                addedMap.put(entry.key, entry);
                mWaitingQueue.offer(entry);
                entry.status = DownloadStatus.waiting;
                DataChanger.getInstance().postStatus(entry);
            } else {
                // A direct start takes the entry out of the waiting queue so nextTask will not
                // start it a second time.
                if (mWaitingQueue.contains(entry)) mWaitingQueue.remove(entry);
                boolean requestMark = false;
                // A key that already has a running task is not started again.
                for (Map.Entry<String, DownloadTask> mmm : mDownloadingTasks.entrySet()) {
                    if (mmm.getKey().equals(entry.key)) {
                        requestMark = true;
                        break;
                    }
                }
                if (requestMark) return;
                addedMap.put(entry.key, entry);
                entry.status = DownloadStatus.downloading;
                DataChanger.getInstance().postStatus(entry);
                // The task is registered after start, under the same key the duplicate check above
                // uses.
                DownloadTask task = new DownloadTask(entry, mExecutors);
                task.start();
                mDownloadingTasks.put(entry.key,task);
            }

        }

    }

    /**
     * Only a downloading or waiting entry is acted on; pauseAll also empties the waiting queue so
     * nothing queued starts later.
     */
    public synchronized void pauseDownload(DownloadEntry entry, boolean pauseAll) {
        if (entry.status == DownloadStatus.downloading || entry.status == DownloadStatus.waiting) {
            if (pauseAll) {
                if (mWaitingQueue != null && mWaitingQueue.size() > 0) {
                    mWaitingQueue.clear();
                }
            }
            // pauseeding is posted first; when the entry is the same object registered in addedMap
            // and a task is running, this method does not change its status again.
            entry.status = DownloadStatus.pauseeding;
            DataChanger.getInstance().postStatus(entry);
            DownloadTask task = mDownloadingTasks.get(entry.key);
            if (task != null) {
                task.pause();
                // A copy of the running entry, such as a row loaded from the database, ends pauseed.
                if (addedMap.get(entry.key) != entry) entry.status = DownloadStatus.pauseed;
            } else {
                //不存在任务池里，检测是否存在等待队列里，移除即可
                mWaitingQueue.remove(entry);
                // With no running task the pause takes effect at once, so pauseed is set and
                // posted straight away.
                entry.status = DownloadStatus.pauseed;
                DataChanger.getInstance().postStatus(entry);
            }
        }
    }

    /**
     * Only a pauseed entry restarts; it goes through startDownload, which either runs it or queues
     * it when three tasks are active.
     */
    public synchronized void resumeDownload(DownloadEntry entry) {
        if (entry.status == DownloadStatus.pauseed) {
            startDownload(entry);
        }
    }


    /************************************** 自定义下载 ******************************************/

    public synchronized void cancelDownload(DownloadEntry entry, boolean isDeleteFiles, boolean pauseAll) {
        // The entry is dropped from both lookups first, so a later startDownload of it finds no
        // earlier record.
        if (ormList != null && ormList.size() > 0) {
            int index = ormList.indexOf(entry);
            if (index != -1) {
                ormList.remove(index);
            }
        }
        if (addedMap != null && addedMap.size() > 0) {
            addedMap.remove(entry.key);
        }

        if (pauseAll) {
            if (mWaitingQueue != null && mWaitingQueue.size() > 0) {
                mWaitingQueue.clear();
            }
        }
        DownloadTask task = mDownloadingTasks.get(entry.key);
        // With a running task, only task.cancel is called here; the database row and the entry's
        // status are not touched by this method.
        if (task != null) {
            task.cancel(isDeleteFiles);
        } else {
            //不存在任务池里，检测是否存在等待队列里，移除即可
            mWaitingQueue.remove(entry);
            if (isDeleteFiles)
                deleteEntryFiles(entry);//删除本地文件
            //更新数据库
            OrmDBController.getInstance().SetBaseDao(DownloadEntry.class);
            // The row is deleted by id and the entry reset before it is marked cancelled, so
            // observers receive a cleared entry.
            OrmDBController.getInstance().deleteById(entry.getId());
            entry.reset();
            entry.status = DownloadStatus.cancelled;
            DataChanger.getInstance().postStatus(entry);
        }
    }

    /**
     * Returns true when nothing is queued or running, or when no queued entry and no task's entry
     * is downloading, waiting or pauseeding.
     */
    public boolean isPauseAll() {
        if (mWaitingQueue.size() <= 0 && mDownloadingTasks.size() <= 0) {
            return true;
        }

        boolean isWorking = false;
        if (mWaitingQueue != null && mWaitingQueue.size() > 0) {
            for (DownloadEntry entry : mWaitingQueue) {
                if (entry.status == DownloadStatus.downloading || entry.status == DownloadStatus.waiting || entry.status == DownloadStatus.pauseeding) {
                    isWorking = true;
                    break;
                }
            }
        }

        if (mDownloadingTasks != null && mDownloadingTasks.size() > 0) {
            for (Map.Entry<String, DownloadTask> runnableEntry : mDownloadingTasks.entrySet()) {
                DownloadEntry en = runnableEntry.getValue().getEntry();
                if (en.status == DownloadStatus.downloading || en.status == DownloadStatus.waiting || en.status == DownloadStatus.pauseeding) {
                    isWorking = true;
                    break;
                }
            }
        }
        return !isWorking;
    }

    /**
     * Starts at most one waiting entry per call, and only while fewer than three tasks run; the
     * polled entry still has waiting status, so startDownload accepts it and skips the idle
     * lookup.
     */
    public synchronized void nextTask() {
        if (mWaitingQueue != null && mWaitingQueue.size() > 0) {
            if (mDownloadingTasks.size() < 3) {
                DownloadEntry en = mWaitingQueue.poll();
                startDownload(en);
            }
        }
    }

    /************************************** observer ******************************************/
    public synchronized void addObserver(DataWatcher o) {
        DataChanger.getInstance().addObserver(o);
    }

    public synchronized void removeObserver(DataWatcher o) {
        DataChanger.getInstance().deleteObserver(o);
    }

    /**************************************** 下载，删除 ****************************************/
    public synchronized void deleteEntryFiles(DownloadEntry entry) {
        // A clone of the entry is queued unless the queue already contains an equal entry.
        if (!mDeleteEntryQueue.contains(entry)) {
            mDeleteEntryQueue.offer((DownloadEntry) entry.clone());
        }
    }

    class DeleteThread extends Thread {
        public void run() {
            super.run();
            // Loops for the life of the process, draining the queue and then sleeping 100 ms
            // before checking again.
            while (true) {
                try {
                    while (mDeleteEntryQueue != null && mDeleteEntryQueue.size() > 0) {
                        DownloadEntry e = mDeleteEntryQueue.poll();
                        File filePath = new File(e.filePath, e.fileName);
                        // An m3u entry owns a whole directory at filePath: its direct children are
                        // deleted, then the directory itself, then the parent if that leaves it
                        // empty.
                        if (e.isM3u) {
                            //删除目录
                            File dir = new File(e.filePath);

                            if (dir.exists()) {
                                if (dir.listFiles() != null) {
                                    for (File f : dir.listFiles()) {
                                        f.delete();
                                    }
                                }
                                dir.delete();
                                if (dir.getParent() != null) {
                                    File parentFile = new File(dir.getParent());
                                    if (parentFile.exists()) {
                                        if (parentFile.isDirectory()) {
                                            if (parentFile.listFiles().length <= 0) {
                                                parentFile.delete();
                                            }
                                        }
                                    }
                                }
                            }
                            // The break leaves the drain loop after one m3u entry, so any
                            // remaining entries wait for the next 100 ms cycle.
                            break;
                        } else {
                            //删除文件
                            if (filePath.exists()) {
                                // A plain entry deletes only filePath/fileName, then the
                                // containing directory if that leaves it empty.
                                filePath.delete();
                                if (filePath.getParent() != null) {
                                    File parentFile = new File(filePath.getParent());
                                    if (parentFile.exists()) {
                                        if (parentFile.isDirectory()) {
                                            if (parentFile.listFiles().length <= 0) {
                                                parentFile.delete();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // An exception ends only the current drain pass; the outer loop keeps the
                    // thread alive.
                    e.printStackTrace();
                }
                try {
                    Thread.sleep(100);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }


    /**
     * Frees a slot under the three-task limit but does not start the next entry; nextTask does
     * that.
     */
    public synchronized void removeDownloadingTaskEntry(DownloadEntry entry) {
        if (mDownloadingTasks != null) {
            mDownloadingTasks.remove(entry.key);
        }
    }

    public synchronized void removeAddedMapEntry(DownloadEntry entry) {
        if (addedMap != null) {
            addedMap.remove(entry.key);
        }
    }

    /******************************************* query ***************************************************/
    public ArrayList<DownloadEntry> queryDownloadAllType(String type) {
        // Merges incomplete and complete entries of the given type, where null means any type,
        // each list coming from its own full database read.
        ArrayList<DownloadEntry> notCompletes = queryDownloadNotCompletes(type);
        ArrayList<DownloadEntry> completes = queryDownloadCompletes(type);
        ArrayList<DownloadEntry> allList = new ArrayList<DownloadEntry>();
        if (notCompletes != null && notCompletes.size() > 0) {
            allList.addAll(notCompletes);
        }
        if (completes != null && completes.size() > 0) {
            allList.addAll(completes);
        }
        Collections.sort(allList, new Comparator<DownloadEntry>() {
            @Override
            public int compare(DownloadEntry lhs, DownloadEntry rhs) {
                // Sorts by ascending id: for ids 3 and 5, result is 2, compare returns -1, and id
                // 3 comes first.
                long creatTime1 = Integer.valueOf(lhs.getId());
                long creatTime2 = Integer.valueOf(rhs.getId());
                long result = creatTime2 - creatTime1;
                if (result > 0) {
                    return -1;
                } else if (result == 0) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });

        return allList;

    }


    public synchronized ArrayList<DownloadEntry> queryDownloadNotCompletes(String type) {
        OrmDBController.getInstance().SetBaseDao(DownloadEntry.class);
        ArrayList<DownloadEntry> queryList = (ArrayList<DownloadEntry>) OrmDBController.getInstance().getAll();
        ArrayList<DownloadEntry> resEntryList = new ArrayList<DownloadEntry>();
        if (queryList != null && queryList.size() > 0) {
            for (DownloadEntry item : queryList) {
                if (item.status == DownloadStatus.completed) continue;
                if (type != null && !item.type.equals(type)) continue;
                // A stored entry that is neither running nor waiting is reported as pauseed unless
                // it failed; only the returned object's status is changed here.
                if (mDownloadingTasks.get(item.key) == null && !mWaitingQueue.contains(item)
                        && item.status != DownloadStatus.error) {
                    item.status = DownloadStatus.pauseed;
                }
                resEntryList.add(item);
            }
        }
        return resEntryList;
    }

    /**
     * Returns completed entries only, filtered by type unless type is null.
     */
    public synchronized ArrayList<DownloadEntry> queryDownloadCompletes(String type) {
        OrmDBController.getInstance().SetBaseDao(DownloadEntry.class);
        ArrayList<DownloadEntry> queryList = (ArrayList<DownloadEntry>) OrmDBController.getInstance().getAll();
        ArrayList<DownloadEntry> resEntryList = new ArrayList<DownloadEntry>();
        if (queryList != null && queryList.size() > 0) {
            for (DownloadEntry item : queryList) {
                if (item.status != DownloadStatus.completed) continue;
                if (type != null && !item.type.equals(type)) continue;
                resEntryList.add(item);
            }
        }
        return resEntryList;
    }


}
