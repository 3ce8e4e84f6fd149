/*
 * Shows completed "music" downloads from DownloadManager in a list, newest first, plays a tapped
 * file if it still exists, and prepares batch management. Two parallel lists are kept in the same
 * order: the adapter holds the DownloadEntry objects, and batchList holds a MusicData built from
 * each entry's additional JSON. Row i in one therefore matches item i in the other. init builds
 * the views and callbacks and calls shuaxin, which clears the rows and calls shua after one
 * second. batch copies both lists for the batch screen and refuses while their sizes differ. The
 * static downloadend and the public isDelete let outside code reach this instance and ask for a
 * reload.
 */
package com.weldatra.heyou.jayca.fragment;

import android.app.Activity;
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

import com.weldatra.heyou.jayca.R;
import com.weldatra.heyou.jayca.activity.LrcActivity;
import com.weldatra.heyou.jayca.activity.SongBatchOperationActivity;
import com.weldatra.heyou.jayca.adapter.DownloadAdapter;
import com.weldatra.heyou.jayca.data.MusicData;
import com.weldatra.heyou.jayca.utils.PlayControl;
import com.weldatra.heyou.jayca.utils.SongBatchOperationActivityList;
import com.raltatix.download.DownloadEntry;
import com.raltatix.download.DownloadManager;
import com.privelin.CreatePipe;
import com.privelin.Mytool;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class Downloadend extends Fragment {
    private DownloadAdapter adapter;
    private RecyclerView recyclerView;
    private Context context;
    private CreatePipe.mThread mThread;
    private View loadingView;
    private View kongView;
    /**
     * Set to this in init; onDestroy clears it only when it still points here and the activity is
     * finishing.
     */
    public static Downloadend downloadend;
    /**
     * When true, the next onResume resets it and reloads once.
     */
    public boolean isDelete;
    /**
     * One MusicData per completed download, in the order the adapter shows. It is rebuilt in
     * shua's onStart and used as the play list and for batch.
     */
    private ArrayList<MusicData> batchList;

    public static Downloadend newInstance() {
        return new Downloadend();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.download, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
    }

    private void init(View view) {
        downloadend = this;
        context = getActivity();
        batchList = new ArrayList<>();
        recyclerView = (RecyclerView) view.findViewById(R.id.RecyclerView);
        loadingView = view.findViewById(R.id.loadingView);
        kongView = view.findViewById(R.id.kongView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        adapter = new DownloadAdapter(recyclerView, getActivity(), new ArrayList<DownloadEntry>());
        adapter.setEndFM(true);
        // With no item animator, notifyDataSetChanged redraws rows without change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int i = parent.getChildLayoutPosition(view);
                // Only the first row gets a top inset, from Mytool.di2px(context, 15).
                if (i == 0) {
                    outRect.top = Mytool.di2px(context, 15);
                }
            }
        });
        adapter.setCallBack(new DownloadAdapter.CallBack() {
            @Override
            public void onItemSelect(int i) {

            }

            @Override
            public void ItemClick(int i, DownloadEntry bean) {
                // The file at filePath/fileName is checked first; a missing file gives a toast and
                // nothing plays.
                File file = new File(bean.filePath, bean.fileName);
                if (file.exists()) {
                    try {
                        PlayControl playControl = PlayControl.getInstance((Activity) context);
                        // Index i picks the song from batchList, which is in the same order as the
                        // adapter rows. The catch turns an index or playback error into a toast.
                        playControl.setPlayList(batchList);
                        playControl.startPlayData(batchList.get(i));

                        Intent intent = new Intent(context, LrcActivity.class);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Mytool.logs(e.toString());
                        Toast.makeText(context, "播放出错", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "本地文件已不存在，请重新下载", Toast.LENGTH_SHORT).show();
                }
            }
        });
        recyclerView.setAdapter(adapter);
        shuaxin();
    }

    /**
     * Returns at once before init has built the adapter. Otherwise it stops the earlier load and
     * clears the rows, and shua runs 1000 ms later on the main thread.
     */
    public void shuaxin() {
        if (adapter == null) {
            return;
        }
        if (mThread != null) {
            mThread.Closs();
        }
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

    private void shua() {
        CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
            @Override
            public Object onStart(CreatePipe.mThread thread) throws Exception {
                mThread = thread;
                // batchList is cleared at the start of every load, so repeated loads do not pile
                // up duplicates.
                batchList.clear();
                ArrayList<DownloadEntry> downloadEntries = DownloadManager.getInstance(context).queryDownloadCompletes("music");
                if (downloadEntries != null && downloadEntries.size() > 0) {
                    for (DownloadEntry downloadEntry : downloadEntries) {
                        // optString gives "" for a missing key. Text that is not JSON makes the
                        // JSONObject constructor throw, which ends the load in onError.
                        JSONObject o = new JSONObject(downloadEntry.additional);
                        MusicData musicData = new MusicData();
                        musicData.title = o.optString("title");
                        musicData.singer = o.optString("singer");
                        musicData.songID = o.optString("songID");
                        musicData.setImg(o.optString("img"));
                        batchList.add(musicData);
                    }
                    // batchList is reversed here and the entries only in onNext, so both end
                    // newest first in the same order. Entries A, B, C give batchList C, B, A and
                    // rows C, B, A.
                    Collections.reverse(batchList);

                    return downloadEntries;
                } else {
                    // No completed downloads is thrown rather than returned, so that case ends in
                    // onError with kongView shown.
                    throw new Exception("null");
                }
            }

            @Override
            public void onNext(Object o) throws Exception {
                ArrayList<DownloadEntry> downloadEntries = (ArrayList<DownloadEntry>) o;
                Collections.reverse(downloadEntries);
                adapter.getList().clear();
                adapter.getList().addAll(downloadEntries);
                adapter.notifyDataSetChanged();
                // kongView was already hidden by shuaxin, so only loadingView needs hiding here.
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

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null && isDelete) {
            isDelete = false;
            shuaxin();
        }
        // Every resume drops any lists left in SongBatchOperationActivityList, so a batch screen
        // only ever gets what batch() sets next.
        SongBatchOperationActivityList.DownloadEntrylist = null;
        SongBatchOperationActivityList.list = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadend == this && getActivity().isFinishing()) {
            downloadend = null;
        }
    }


    /**
     * Does nothing until a load has put at least one item in batchList.
     */
    public void batch() {
        if (batchList == null || batchList.size() <= 0) {
            return;
        }
        SongBatchOperationActivityList.DownloadEntrylist = (ArrayList<DownloadEntry>) adapter.getList().clone();
        SongBatchOperationActivityList.list = (ArrayList<MusicData>) batchList.clone();
        // both lists must be loaded to the same size before the batch screen can open
        if (SongBatchOperationActivityList.DownloadEntrylist.size() != SongBatchOperationActivityList.list.size()) {
            // Example: onStart has built 10 MusicData, but onNext has not yet put the 10 entries
            // into the adapter, so the sizes are 0 and 10. Both shared lists are reset to null
            // before returning.
            Toast.makeText(context, "数据加载中，请一秒后再试", Toast.LENGTH_SHORT).show();
            SongBatchOperationActivityList.DownloadEntrylist = null;
            SongBatchOperationActivityList.list = null;
            return;
        }

        Intent intent = new Intent(context, SongBatchOperationActivity.class);
        // The "type" extra tells the batch screen the request came from here, unlike the
        // "CollectionSongFragment" value the song list sends.
        intent.putExtra("type", "xiazaiguanli");
        context.startActivity(intent);
    }
}
