/*
 * Holds one shared Observable through which download status changes are saved and broadcast. Each
 * posted entry is deleted from the database when cancelled, and otherwise updated or inserted. For
 * paused, failed, cancelled and completed entries, the download manager also drops the running
 * task and starts the next one. Observers are notified last, after these steps.
 */
package com.raltatix.download;

import java.util.Observable;

/**
 * 数据改变
 */
public class DataChanger extends Observable {

    private static volatile DataChanger mInstance;

    /**
     * Synchronized, so threads calling at the same moment share one instance.
     */
    public static synchronized DataChanger getInstance() {
        if (mInstance == null) {
            mInstance = new DataChanger();
        }
        return mInstance;
    }

    /***
     * 数据库状态数据更改
     * @param entry
     */
    public void postStatus(DownloadEntry entry) {
        if(entry.status==DownloadStatus.cancelled) {
            //已取消，从数据库删除
            OrmDBController.getInstance().SetBaseDao(DownloadEntry.class);
            OrmDBController.getInstance().deleteById(entry.getId());
        }else {
                //设置dao
                OrmDBController.getInstance().SetBaseDao(DownloadEntry.class);
                //存入到数据库
                int count = 0;
                try {
                    // Any exception leaves count at 0, so the entry is then added as a new row.
                    count = OrmDBController.getInstance().UpdataNotcatch(entry);
                }catch (Exception e){

                }
                if (count == 0) {
                    OrmDBController.getInstance().add(entry);
                }

        }
        if (entry.status == DownloadStatus.cancelled){
            // A cancelled entry is also dropped from the manager's added-entry map.
            DownloadManager.getInstance().removeAddedMapEntry(entry);
        }
        //暂停、出错、取消、完成的任务
        if (entry.status == DownloadStatus.pauseed || entry.status == DownloadStatus.error ||
                entry.status == DownloadStatus.cancelled || entry.status == DownloadStatus.completed) {
            //删除正在下载的对象
            DownloadManager.getInstance().removeDownloadingTaskEntry(entry);
            //进行下一任务
            DownloadManager.getInstance().nextTask();
        }
        // Observable sends nothing unless setChanged comes before notifyObservers.
        setChanged();
        //把要广播给观察者的数据传递进去
        notifyObservers(entry);
        return;
    }

}
