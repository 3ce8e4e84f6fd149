/*
 * Shows a checklist of download entries copied from the shared static list
 * VideoBatchOperationActivityList.list, and lets the user start, pause or delete them in bulk. The
 * intent extra "all" picks the mode: without it the list counts as the completed list and the
 * start and pause buttons are hidden. Each bulk action shows a non-cancelable loading dialog and
 * hands the DownloadManager work to a CreatePipe observer, whose onStart does the work and whose
 * onNext or onError closes the dialog. While that dialog is showing, a second action returns at
 * once. Deletion also removes the entries from the Downloadend or Downloading fragment and
 * replaces the shared static list with the entries that remain.
 */
package com.video.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raltatix.download.DownloadEntry;
import com.raltatix.download.DownloadManager;
import com.privelin.CreatePipe;
import com.privelin.Mytool;
import com.video.R;
import com.video.adapter.AddorDownload_Adapter;
import com.video.data.VideoBatchOperationActivityList;
import com.video.fragment.Downloadend;
import com.video.fragment.Downloading;

import java.util.ArrayList;

/**
 * 管理下载 批量操作
 */
public class VideoBatchOperationActivity extends AppCompatActivity {
    /**
     * Set in init and used for toasts, dialogs and DownloadManager.getInstance.
     */
    private Context context;
    /**
     * True when the intent carries no "all" extra; it picks which fragment is told about
     * deletions.
     */
    private boolean isComplete;//是否完成页面支入的数据列表
    /**
     * Holds its own copy of the static list; its getlist is the working list that the selection
     * flags and every bulk action read.
     */
    private AddorDownload_Adapter adapter;
    /**
     * Handle given to the last start or pause job's onStart; only statORstop stores it, and it
     * calls Closs on it before starting another job.
     */
    private CreatePipe.mThread mThread;
    /**
     * Loading dialog of the current bulk action; while it is showing, statORstop and deleteAll
     * return without doing anything.
     */
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_activity_video_batch_operation);
        Mytool.setTranslucentStatus(this, false);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        init();
    }

    private void init() {
        context = this;
        if (getIntent().getStringExtra("all") == null) { //没有传入all时为已完成列表
            isComplete = true;
            // In completed mode only delete, select-all and exit remain usable.
            findViewById(R.id.starAll).setVisibility(View.GONE);
            findViewById(R.id.stopAll).setVisibility(View.GONE);
        } else {
            isComplete = false;
        }
        findViewById(R.id.starAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statORstop(true);
            }
        });
        findViewById(R.id.stopAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statORstop(false);
            }
        });
        findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //执行删除操作
                ArrayList<DownloadEntry> deleteAllist = adapter.getlist();
                // Splits the working list into checked entries to delete and unchecked ones that
                // remain, e.g. 5 entries with 2 checked gives 2 to delete and 3 left.
                ArrayList<DownloadEntry> deleteDelist = new ArrayList<>();
                ArrayList<DownloadEntry> deleteNEWlist = new ArrayList<>();
                for (DownloadEntry bean : deleteAllist) {
                    if (bean.isXuanZhong) {
                        deleteDelist.add(bean);
                    } else {
                        deleteNEWlist.add(bean);
                    }
                }
                // With nothing checked no dialog is opened and nothing is cancelled.
                if (deleteDelist.size() <= 0) {
                    Toast.makeText(context, "没有选中的项目", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The flag is set on the static instance of the fragment that matches the mode,
                // before any entry is removed.
                if (isComplete) {//如果是完成列表
                    Downloadend.downloadend.isNotifyDataSetChanged = true;
                } else {
                    Downloading.downloading.isNotifyDataSetChanged = true;
                }
                deleteAll(deleteDelist, deleteNEWlist);
            }
        });
        findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The adapter clears every entry's isXuanZhong, so the screen opens with nothing checked;
        // passing the title as sizeTextView lets row taps rewrite it with the checked count.
        adapter = new AddorDownload_Adapter(VideoBatchOperationActivityList.list, context, R.layout.video_addordownload_item);
        TextView title = findViewById(R.id.title);
        title.setText("批量操作");
        adapter.setSizeTextView(title);
        RecyclerView mRecyclerView = findViewById(R.id.RecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(adapter);
        TextView quanxuan = findViewById(R.id.quanxuan);
        quanxuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.getlist().size() <= 0) {
                    return;
                }
                // The button's own text holds the toggle state: "全不选" means all are checked, so
                // this branch unchecks everything; the other branch checks all, e.g. 4 entries
                // give the title "已选定4项".
                if (quanxuan.getText().toString().equals("全不选")) {
                    for (DownloadEntry bean : adapter.getlist()) {
                        bean.isXuanZhong = false;
                    }
                    adapter.notifyDataSetChanged();
                    quanxuan.setText("全选");
                    title.setText("批量操作");
                } else {
                    for (DownloadEntry bean : adapter.getlist()) {
                        bean.isXuanZhong = true;
                    }
                    adapter.notifyDataSetChanged();
                    quanxuan.setText("全不选");
                    title.setText("已选定" + adapter.getlist().size() + "项");
                }
            }
        });
        // A single entry is pre-checked so delete works at once; the title keeps "批量操作".
        if (adapter.getlist() != null && adapter.getlist().size() == 1) {
            adapter.getlist().get(0).isXuanZhong = true;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 全部开始 或 全部暂停 批量操作方法
     *
     * @param isStar
     */
    private void statORstop(boolean isStar) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        if (adapter == null || adapter.getlist() == null || adapter.getlist().size() <= 0) {
            Toast.makeText(context, "列表为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // Closs is called on the previous start or pause job's handle before a new job is created.
        if (mThread != null) {
            mThread.Closs();
        }
        dialog = new AlertDialog.Builder(context).create();
        dialog.setCancelable(false);
        View view = (View) LayoutInflater.from(context).inflate(R.layout.video_loadingactivity, null);
        TextView content = view.findViewById(R.id.jiazai);
        content.setText("处理中，请稍后 • • •");
        dialog.setView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        // onStart acts on every entry in the list, checked or not, calling startDownload, or
        // pauseDownload with true, for each.
        CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
            @Override
            public Object onStart(CreatePipe.mThread mThread) throws Exception {
                VideoBatchOperationActivity.this.mThread = mThread;
                DownloadManager mDownManager = DownloadManager.getInstance(context);
                if (isStar) {
                    // The loop walks a clone, so it works on a snapshot and is not affected by
                    // later changes to the adapter's list.
                    for (DownloadEntry bean : (ArrayList<DownloadEntry>) adapter.getlist().clone()) {
                        mDownManager.startDownload(bean);
                    }
                } else {
                    for (DownloadEntry bean : (ArrayList<DownloadEntry>) adapter.getlist().clone()) {
                        mDownManager.pauseDownload(bean, true);
                    }
                }
                return null;
            }

            @Override
            public void onNext(Object o) throws Exception {
                // The toast only appears if the dialog is still showing when the result arrives.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    if (isStar) {
                        Toast.makeText(context, "已全部开始", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "已全部暂停", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(Exception e) throws Exception {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    // Errors are printed and also passed to Mytool.logs before the failure toast.
                    e.printStackTrace();
                    Mytool.logs(e.toString());
                    Toast.makeText(context, "操作失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 删除选中的数据，
     * 删除后adapter.getlist()==deleteNEWlist
     *
     * @param deletelist 要删除的数据
     * @param addlist    删除后会剩余的数据，new出来的数据
     */
    private void deleteAll(ArrayList<DownloadEntry> deletelist, ArrayList<DownloadEntry> addlist) {
        // Same guard as in statORstop: a showing dialog blocks a second deletion.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new AlertDialog.Builder(context).create();
        dialog.setCancelable(false);
        View view = (View) LayoutInflater.from(context).inflate(R.layout.video_loadingactivity, null);
        TextView content = view.findViewById(R.id.jiazai);
        content.setText("删除中，请稍后 • • •");
        dialog.setView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        // onStart cancels each checked entry with cancelDownload(bean, true, false) and removes it
        // from the fragment matching the mode; the adapter's own list is refreshed only in onNext.
        CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
            @Override
            public Object onStart(CreatePipe.mThread mThread) throws Exception {
                DownloadManager mDownManager = DownloadManager.getInstance(context);
                for (DownloadEntry bean : deletelist) {//执行删除
                    mDownManager.cancelDownload(bean, true, false);
                    if (isComplete) {//如果是完成列表
                        Downloadend.downloadend.deleteAdapterItem(bean);
                    } else {
                        Downloading.downloading.deleteAdapterItem(bean);
                    }
                }
                // After this, reopening the screen copies only the remaining entries.
                VideoBatchOperationActivityList.list = addlist;//原视频列表换成剩余的数据
                return null;
            }

            @Override
            public void onNext(Object o) throws Exception {
                // Afterwards the adapter's list holds the same entries as addlist, while the
                // shared static list points at addlist itself. It changes here, on the UI thread,
                // so a layout pass never sees it change unannounced.
                adapter.getlist().clear();
                adapter.getlist().addAll(addlist);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    adapter.notifyDataSetChanged();
                    Toast.makeText(context, "删除完毕", Toast.LENGTH_SHORT).show();
                    TextView t = findViewById(R.id.title);
                    // The title shows the count that remains, e.g. deleting 2 of 5 leaves "3项".
                    t.setText(adapter.getlist().size() + "项");
                }
            }

            @Override
            public void onError(Exception e) throws Exception {
                // On failure the adapter's list is left as it was; entries already cancelled
                // before the exception are not restored.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    adapter.notifyDataSetChanged();
                    Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }
}
