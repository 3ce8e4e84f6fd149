/*
 * Lists the downloads that are not finished and keeps their rows current. init registers a
 * DataWatcher with DownloadManager whose notifyUpdate hands each reported entry to the adapter,
 * then calls shua one second later to build the list. While building it, any unfinished entry that
 * the manager neither runs nor queues, and that is not in error, is marked paused before it is
 * shown. The instance is published in the static downloading, next to the public batch,
 * deleteAdapterItem, kong and isNotifyDataSetChanged members.
 */
package com.video.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raltatix.download.DataWatcher;
import com.raltatix.download.DownloadEntry;
import com.raltatix.download.DownloadManager;
import com.raltatix.download.DownloadStatus;
import com.privelin.CreatePipe;
import com.privelin.Mytool;
import com.video.R;
import com.video.activity.DownloadGroupActivity;
import com.video.activity.VideoBatchOperationActivity;
import com.video.adapter.DownloadAdapter;
import com.video.data.DownloadActivityList;
import com.video.data.VideoBatchOperationActivityList;

import java.util.ArrayList;
import java.util.Collections;

/*
 * 正在下载
 *
 * */
// 1. 通过用户打开这个界面时，就把数据给弄出来
// 2. 然后在后台观察变化，要根据状态变化而刷新
public class Downloading extends Fragment {

    private Context context;
    private View loadingView, kongView;
    private RecyclerView recyclerView;
    private DownloadAdapter adapter;
    private DataWatcher watcher; // 观察者

    public static Downloading newInstance() {
        return new Downloading();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_download, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
    }

    /**
     * Set in init. onDestroy clears it only while it still points at this instance and the
     * activity is finishing.
     */
    public static Downloading downloading;
    private void init(View view) {
        downloading = this;
        context = getActivity();
        recyclerView = view.findViewById(R.id.RecyclerView);
        loadingView = view.findViewById(R.id.loadingView);
        kongView = view.findViewById(R.id.kongView);
        LinearLayoutManager LayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(LayoutManager);
        adapter = new DownloadAdapter(recyclerView,getActivity(),new ArrayList<DownloadEntry>());
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int pos = parent.getChildLayoutPosition(view);
                if (pos == 0) {
                    outRect.top = Mytool.di2px(context, 15);
                }
            }
        });

        adapter.setCallBack(new DownloadAdapter.CallBack() {
            @Override
            public void ItemClick(int position, DownloadEntry item) {

            }

            @Override
            public void onItemSelect(int position) {
            }
        });
        recyclerView.setAdapter(adapter);

        // 观察下载任务的变化，通知适配器刷新
        if (watcher != null) {
            // Removing the earlier watcher first means a second init on the same instance leaves
            // only one observer registered.
            DownloadManager.getInstance(context).removeObserver(watcher);
        }
        watcher = new DataWatcher() {
            @Override
            public void notifyUpdate(DownloadEntry downloadEntry) {
                if (adapter != null) {
                    // Each entry reported by DownloadManager is handed to adapter.notifyUpdate.
                    adapter.notifyUpdate(downloadEntry);
                }
            }
        };
        // Registered here and removed in onDestroy or before registering again, so updates keep
        // arriving while the view is off screen.
        DownloadManager.getInstance(context).addObserver(watcher);
        kongView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        // Same load sequence as the finished list: clear the rows, show the loading view, and call
        // shua after one second on the loading view's queue.
        adapter.getList().clear();
        adapter.notifyDataSetChanged();
        loadingView.postDelayed(new Runnable() {
            @Override
            public void run() {
                shua();
            }
        },1000);
    }

    private void shua() {
        CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver(){

            @Override
            public Object onStart(CreatePipe.mThread mThread) throws Exception {
                DownloadManager downloadManager = DownloadManager.getInstance(context);
                ArrayList<DownloadEntry> tempList = new ArrayList<>();
                for (DownloadEntry entry : DownloadActivityList.list) {
                    // Completed entries belong to Downloadend; everything else is listed here,
                    // including entries in error.
                    if (entry.status == DownloadStatus.completed) continue;

                    // 判断这个任务当前是否还处于下载状态
                    if (downloadManager.mDownloadingTasks.get(entry.key) == null && !downloadManager.mWaitingQueue.contains(entry) && entry.status != DownloadStatus.error) {
                        // Example: an entry still marked as downloading, but with no task under
                        // its key and no place in the waiting queue, is shown as pauseed. The
                        // change is made on the shared DownloadEntry, so DownloadActivityList.list
                        // sees it too.
                        entry.status = DownloadStatus.pauseed; // 确定已经被暂停了
                    }
                    tempList.add(entry);
                }
                return tempList;
            }

            @Override
            public void onNext(Object object) throws Exception {
                ArrayList<DownloadEntry> list = (ArrayList<DownloadEntry>) object;
                // Here the empty check sits in onNext, while Downloadend throws in onStart; in
                // both classes only onError makes the empty view visible.
                if (list != null && list.size() > 0) {
                    // Reversal shows the list back to front: [A, B, C] is shown as C, B, A.
                    Collections.reverse(list);
                    adapter.getList().clear();
                    adapter.getList().addAll(list);
                    adapter.notifyDataSetChanged();
                    loadingView.setVisibility(View.GONE);
                } else {
                    throw new Exception("null");
                }
            }

            @Override
            public void onError(Exception e) throws Exception {
                e.printStackTrace();
                Mytool.logs(e.toString());
                loadingView.setVisibility(View.GONE);
                kongView.setVisibility(View.VISIBLE);
            }
        });
    }

    // 当销毁的时候就删除观察者
    @Override
    public void onDestroy() {
        // The watcher is removed and nulled before super.onDestroy, so a later check here or in
        // init finds nothing to remove.
        if (watcher != null) {
            DownloadManager.getInstance(context).removeObserver(watcher);
            watcher = null;
        }
        if (downloading == this && getActivity().isFinishing()) {
            downloading = null;
        }
        super.onDestroy();
    }

    // 批量操作
    public void batch() {
        if (adapter != null) {
            if (adapter.getList() == null || adapter.getList().size() <= 0) return;
            // The shallow clone gives the batch screen its own list holding the same entry
            // objects. The extra all=all is passed only from this screen, not from Downloadend.
            VideoBatchOperationActivityList.list = (ArrayList<DownloadEntry>) adapter.getList().clone();
            Intent intent = new Intent(context, VideoBatchOperationActivity.class);
            intent.putExtra("all","all");
            context.startActivity(intent);
        }
    }


    // 为 true 时在 onResume 中刷新列表
    public boolean isNotifyDataSetChanged;
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // Resetting the flag first gives one full rebind for each time it is set.
            if (isNotifyDataSetChanged) {
                isNotifyDataSetChanged = false;
                adapter.notifyDataSetChanged();
            }
        }

        // Clears the list that batch handed to VideoBatchOperationActivity, once this screen is
        // visible again.
        VideoBatchOperationActivityList.list = null; // 如果有临时数据，就清除
    }

    // 从列表中移除指定任务
    public void deleteAdapterItem(DownloadEntry item) {

        if (adapter != null) {
            // Relies on List.remove(Object) equality. The isDelete flag on
            // DownloadGroupActivity.activity is set even if the item is not found, but not when
            // the list is already empty.
            if (adapter.getList().size() > 0) {
                DownloadGroupActivity.activity.isDelete = true;
                adapter.getList().remove(item);
            }
        }
    }

    /**
     * Empties the rows and shows the empty view at once. The adapter and both views are used
     * without checks, so init must have run first.
     */
    public void kong() {
        adapter.getList().clear();
        adapter.notifyDataSetChanged();
        kongView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

}
