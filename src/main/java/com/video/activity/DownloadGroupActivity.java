/*
 * Lists downloaded videos grouped by part of their key, and opens DownloadActivity for a chosen
 * group. shuaxin resets the screen to a loading state. One second later, load queries every
 * "video" entry through a CreatePipe job and groups the entries into hashMap. setData then hands
 * that map to the adapter. The static activity field and the public isDelete flag let other code
 * request a reload, which runs on the next onResume. The chosen group reaches the next screen
 * through the static DownloadActivityList.list.
 */
package com.video.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raltatix.download.DownloadEntry;
import com.raltatix.download.DownloadManager;
import com.privelin.CreatePipe;
import com.privelin.Mytool;
import com.video.R;
import com.video.adapter.DownloadGroupAdapter;
import com.video.data.DownloadActivityList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

public class DownloadGroupActivity extends AppCompatActivity {

    /**
     * Static handle to the live instance. onDestroy clears it only while it still points to this
     * one.
     */
    public static DownloadGroupActivity activity;
    /**
     * Set outside this class; when true, the next onResume clears it and reloads.
     */
    public boolean isDelete;
    private Context context;
    private RecyclerView recyclerView;
    private View loadingView, kongView;
    private DownloadGroupAdapter adapter;
    private DownloadManager manager;
    /**
     * Maps each group key to its entries, in the order keys are first met. shuaxin replaces it
     * with a fresh map on every refresh, so each load groups into an empty map.
     */
    private LinkedHashMap<String, ArrayList<DownloadEntry>> hashMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_activity_download_group);
        Mytool.setTranslucentStatus(this, false);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        init();
    }

    private void init() {
        activity = this;
        context = this;

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadingView = findViewById(R.id.loadingView);
        kongView = findViewById(R.id.kongView);
        manager = DownloadManager.getInstance(this);
        recyclerView = findViewById(R.id.RecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Only the first row gets extra top space, 15 converted through Mytool.di2px;
                // other rows keep zero offsets.
                if (parent.getChildLayoutPosition(view) == 0) {
                    outRect.top = Mytool.di2px(context, 15);
                }
            }
        });
        adapter = new DownloadGroupAdapter(this, new LinkedHashMap<String, ArrayList<DownloadEntry>>());
        adapter.setCallBack(new DownloadGroupAdapter.CallBack() {
            @Override
            public void onItemClick(ArrayList<DownloadEntry> data) {
                // The group is handed over through a static field rather than the Intent. onResume
                // sets it back to null when this screen shows again.
                DownloadActivityList.list = data;
                context.startActivity(new Intent(context, DownloadActivity.class));
            }
        });
        recyclerView.setAdapter(adapter);
        shuaxin();
    }

    public void shuaxin() {
        // The method is public, so it can be reached through the static activity before init has
        // built the adapter; in that case it does nothing.
        if (adapter == null) {
            return;
        }
        // Any job kept from an earlier load is passed to Closs before a new load is scheduled.
        if (mThread != null) mThread.Closs();
        kongView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        adapter.setData(null);
        adapter.notifyDataSetChanged();
        hashMap = new LinkedHashMap<>();
        loadingView.postDelayed(new Runnable() {
            @Override
            public void run() {
                load();
            }
        }, 1000);
    }

    private CreatePipe.mThread mThread;

    private void load() {
        CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
            @Override
            public Object onStart(CreatePipe.mThread thread) throws Exception {
                mThread = thread;
                // Reversing the result makes groups and their entries appear in the opposite order
                // to what queryDownloadAllType returns.
                ArrayList<DownloadEntry> list = manager.queryDownloadAllType("video");
                if (list != null && list.size() > 0) {
                    Collections.reverse(list);
                }

                for (DownloadEntry entry : list) {
                    // Entries are grouped by the second |-separated part of key. For example,
                    // "a|show1|2" and "b|show1|5" both go to "show1". A key without | or with an
                    // empty second part is skipped.
                    if (entry != null && !TextUtils.isEmpty(entry.key) && entry.key.split("\\|").length >= 2) {
                        String key = entry.key.split("\\|")[1];
                        if (TextUtils.isEmpty(key)) continue;
                        if (hashMap.containsKey(key)) {
                            hashMap.get(key).add(entry);
                            continue;
                        }
                        ArrayList<DownloadEntry> l = new ArrayList<DownloadEntry>();
                        l.add(entry);
                        hashMap.put(key, l);
                    }
                }

                return null;
            }

            @Override
            public void onNext(Object o) throws Exception {
                // An empty map throws instead of calling setData, so no empty list is handed to
                // the adapter.
                if (hashMap.size() <= 0) throw new Exception("null");
                setData();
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

    private void setData() {
        adapter.setData(hashMap);
        adapter.notifyDataSetChanged();
        loadingView.setVisibility(View.GONE);
        kongView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when isDelete was raised while the screen was away. The flag is cleared
        // first, so one request causes one reload.
        if (adapter != null && isDelete) {
            isDelete = false;
            shuaxin();
        }
        // Drops the group handed to DownloadActivity once this screen is visible again.
        DownloadActivityList.list = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Only a finishing instance that is still the registered one clears the static reference.
        // A newer instance registered before this one is destroyed therefore keeps its own
        // reference.
        if (activity == this && isFinishing()) {
            activity = null;
        }
        super.onDestroy();
    }
}
