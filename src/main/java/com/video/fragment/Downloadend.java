/*
 * Lists finished downloads. One second after the view is created, shua copies each completed entry
 * of DownloadActivityList.list, reverses the copy and puts it into a DownloadAdapter set up with
 * setEndFM(true); the loading view shows meanwhile, and the empty view shows when no entry
 * qualifies. Tapping a row opens LocalPlayActivity with the file path and with fields read from
 * the entry's JSON additional data, or shows a toast if the file is gone. The instance is also
 * published in the static downloadend, next to the public batch, deleteAdapterItem, shuaxin and
 * isNotifyDataSetChanged members.
 */
package com.video.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raltatix.download.DownloadEntry;
import com.raltatix.download.DownloadStatus;
import com.privelin.CreatePipe;
import com.privelin.Mytool;
import com.video.R;
import com.video.activity.DownloadGroupActivity;
import com.video.activity.LocalPlayActivity;
import com.video.activity.VideoBatchOperationActivity;
import com.video.adapter.DownloadAdapter;
import com.video.data.DownloadActivityList;
import com.video.data.VideoBatchOperationActivityList;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

// 下载完成
public class Downloadend extends Fragment {

    private Context context;
    private View loadingView, kongView;
    private RecyclerView recyclerView;
    private DownloadAdapter adapter;

    public static Downloadend newInstance() {
        return new Downloadend();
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
     * Set to this in init. onDestroy clears it only while it still points here and the activity is
     * finishing, so a newer fragment that already replaced it keeps its reference.
     */
    public static Downloadend downloadend;

    private void init(View view) {
        downloadend = this;
        context = getActivity();
        recyclerView = view.findViewById(R.id.RecyclerView);
        loadingView = view.findViewById(R.id.loadingView);
        kongView = view.findViewById(R.id.kongView);
        LinearLayoutManager LayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(LayoutManager);

        adapter = new DownloadAdapter(recyclerView, getActivity(), new ArrayList<DownloadEntry>());
        adapter.setEndFM(true);
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Only the row at layout position 0 gets a top offset, the value Mytool.di2px
                // gives for 15; every other row keeps a zero offset.
                int pos = parent.getChildLayoutPosition(view);
                if (pos == 0) {
                    outRect.top = Mytool.di2px(context, 15);
                }
            }
        });

        adapter.setCallBack(new DownloadAdapter.CallBack() {
            @Override
            public void ItemClick(int position, DownloadEntry item) {
                // The file is looked up at filePath/fileName. If it was removed, the toast asks
                // for a new download and nothing is opened.
                File srcFile = new File(item.filePath, item.fileName);
                if (!srcFile.exists()) {
                    Toast.makeText(context, "本地文件已不存在，请重新下载", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // If additional is not valid JSON, the constructor throws and the catch shows
                    // the play-error toast instead of starting the player.
                    JSONObject jsonObject = new JSONObject(item.additional);
                    Intent intent = new Intent(context, LocalPlayActivity.class);
                    intent.putExtra("videoID", jsonObject.optString("videoID"));
                    intent.putExtra("source", jsonObject.optString("source"));
                    intent.putExtra("filePath", srcFile.getAbsolutePath());
                    // optString returns an empty string for a missing key, so title "A" with no
                    // title2 gives "A" followed by two spaces.
                    intent.putExtra("title", jsonObject.optString("title") + "  " + jsonObject.optString("title2"));
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Mytool.logs(e.toString());
                    Toast.makeText(context, "播放出错", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onItemSelect(int position) {
            }
        });
        recyclerView.setAdapter(adapter);
        kongView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        // Clearing and notifying before the delayed load removes the old rows while the loading
        // view shows; shua then runs one second later on the loading view's message queue.
        adapter.getList().clear();
        adapter.notifyDataSetChanged();
        loadingView.postDelayed(new Runnable() {
            @Override
            public void run() {
                shua();
            }
        }, 1000);
    }

    private void shua() {
        CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver(){

            @Override
            public Object onStart(CreatePipe.mThread mThread) throws Exception {
                ArrayList<DownloadEntry> tempList = new ArrayList<>();
                for (DownloadEntry item : DownloadActivityList.list) {
                    // Only completed entries are kept; Downloading lists the rest.
                    if (item.status != DownloadStatus.completed) continue;
                    tempList.add(item);
                }
                // An empty result is thrown as an exception instead of being returned; in this
                // class the empty view is made visible only by onError.
                if (tempList.size() <= 0) {
                    throw new Exception("null");
                }
                return tempList;
            }

            @Override
            public void onNext(Object object) throws Exception {
                ArrayList<DownloadEntry> list = (ArrayList<DownloadEntry>) object;
                // Reversing shows DownloadActivityList back to front: [A, B, C] is shown as C, B,
                // A.
                Collections.reverse(list);
                adapter.getList().clear();
                adapter.getList().addAll(list);
                adapter.notifyDataSetChanged();
                loadingView.setVisibility(View.GONE);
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

    // 为 true 时在 onResume 中刷新列表
    public boolean isNotifyDataSetChanged;

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // The flag is reset before notifying, so each time it is set, the next resume does a
            // single full rebind.
            if (isNotifyDataSetChanged) {
                isNotifyDataSetChanged = false;
                adapter.notifyDataSetChanged();
            }
        }
        // Dropping the static hand-off list here means a list cloned by batch only lives until
        // this fragment resumes again.
        VideoBatchOperationActivityList.list = null; // 如果有临时数据，就清除
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadend == this && getActivity().isFinishing()) {
            downloadend = null;
        }
    }

    // 批量操作
    public void batch() {
        // Nothing happens before init has built the adapter, or when the list is empty. The clone
        // is a shallow ArrayList copy, so the batch screen gets its own list but the same
        // DownloadEntry objects.
        if (adapter != null) {
            if (adapter.getList() == null || adapter.getList().size() <= 0) return;
            VideoBatchOperationActivityList.list = (ArrayList<DownloadEntry>) adapter.getList().clone();
            Intent intent = new Intent(context, VideoBatchOperationActivity.class);
            context.startActivity(intent);
        }
    }

    // 从列表中移除指定任务
    public void deleteAdapterItem(DownloadEntry item) {
        if (adapter != null) {
            // Removal goes through List.remove(Object). An item that is not in the list leaves the
            // list unchanged, yet isDelete on DownloadGroupActivity.activity is still set; on an
            // empty list neither happens.
            if (adapter.getList().size() > 0) {
                DownloadGroupActivity.activity.isDelete = true;
                adapter.getList().remove(item);
            }
        }
    }

    /**
     * Repeats the reload from init: hide the empty view, show loading, clear the rows and query
     * again after one second. It returns at once if the view was never created.
     */
    public void shuaxin() {
        if (adapter == null) return;
        kongView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        adapter.getList().clear();
        adapter.notifyDataSetChanged();
        loadingView.postDelayed(new Runnable() {
            @Override
            public void run() {
                shua();
            }
        }, 1000);
    }
}
