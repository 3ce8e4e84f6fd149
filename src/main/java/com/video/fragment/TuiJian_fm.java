/*
 * Loads the recommended-video list through the shared VideoTransManager's videoParse in a
 * CreatePipe job and shows it in a TuiJian_fm_adapter. A loading view shows while the job runs,
 * and an error view with a retry control shows when it fails. The first result creates the adapter
 * and its listeners. Item taps open DetailsActivity, the four shortcuts open other screens or
 * share the app, and the ad slot is filled by XXLUtils. mThread holds the running job so that a
 * retry or onDestroy can close it.
 */
package com.video.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrevan.XXLUtils;
import com.selrevan.csj_init;
import com.privelin.CreatePipe;
import com.privelin.Mytool;
import com.privelin.TransferConfiguration;
import com.video.R;
import com.video.activity.ClassificationActivity;
import com.video.activity.CollectionActivity;
import com.video.activity.DetailsActivity;
import com.video.activity.RankingActivity;
import com.video.adapter.TuiJian_fm_adapter;
import com.video.data.VideoData;
import com.video.interfaces.VideoTransManager;
import com.youth.banner.Banner;

public class TuiJian_fm extends Fragment {

    private View chongshiView;
    private View erroView;
    private View loadingView;
    private RecyclerView recyclerView;
    private TuiJian_fm_adapter adapter;
    private XXLUtils xxlUtils;
    /**
     * Set from inside onStart. It is closed before each new load and in onDestroy.
     */
    private CreatePipe.mThread mThread;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.video_tuijian_fm, container, false);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
    }

    private void init(View v) {
        recyclerView = v.findViewById(R.id.recyclerView);
        loadingView = v.findViewById(R.id.loadingView);
        erroView = v.findViewById(R.id.errorView);
        chongshiView = v.findViewById(R.id.chongshiView);
        chongshiView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });
        // Done only while the list has no adapter. Recycled views of type 1 are capped at 0, so
        // that type is never reused from the pool.
        if (recyclerView.getAdapter() == null) {
            recyclerView.getRecycledViewPool().setMaxRecycledViews(1, 0);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        }
        // The load starts as soon as the view exists, and the retry view calls the same method.
        start();
    }

    private void start() {
        // Closes any earlier load so that two jobs don't both fill the list.
        if (mThread != null) {
            mThread.Closs();
        }
        erroView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
            @Override
            public Object onStart(CreatePipe.mThread m) throws Exception {
                // The job is captured here because this is the only place the pipeline hands it
                // out.
                mThread = m;
                // videoParse must already be assigned on the shared manager before this fragment
                // loads.
                return VideoTransManager.getInstance().videoParse.GetTuijianData();
            }

            @Override
            public void onNext(Object result) throws Exception {
                VideoData videoData = (VideoData) result;
                // A null or empty result is turned into an exception instead of being shown as an
                // empty list.
                if (videoData == null || videoData.getSize() <= 0) {
                    throw new Exception("null");
                }
                loadingView.setVisibility(View.GONE);
                erroView.setVisibility(View.GONE);
                TuiJian_fm.this.addData(videoData);
            }

            @Override
            public void onError(Exception e) throws Exception {
                e.printStackTrace();
                Mytool.logs(e.toString());
                loadingView.setVisibility(View.GONE);
                erroView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void addData(VideoData videoData) {
        // Only the first successful load builds the adapter and its listeners. Later loads reuse
        // it.
        if (adapter == null) {
            adapter = new TuiJian_fm_adapter(videoData, getActivity());
            adapter.isTuiJian = true;
            recyclerView.setAdapter(adapter);
            adapter.setItemItemClickListener(new TuiJian_fm_adapter.OnItemItemClickListener() {

                @Override
                public void OnItemItemClick(View view, VideoData data) {
                    // DetailsActivity gets the source, ID and title of the tapped item as extras.
                    TuiJian_fm.this.startActivity(new Intent(TuiJian_fm.this.getActivity(), DetailsActivity.class)
                            .putExtra("videoSource", data.source)
                            .putExtra("videoID", data.videoID)
                            .putExtra("title", data.title)
                    );
                }

                @Override
                public void OnClicktopfourItem(String str) {
                    // The shortcuts are matched by their label text. An unknown label does
                    // nothing.
                    if (str.equals("收藏")) {
                        getActivity().startActivity(new Intent(getActivity(), CollectionActivity.class));
                    } else if (str.equals("分类")) {
                        getActivity().startActivity(new Intent(getActivity(), ClassificationActivity.class));
                    } else if (str.equals("排行")) {
                        getActivity().startActivity(new Intent(getActivity(), RankingActivity.class));
                    } else if (str.equals("分享")) {
                        TransferConfiguration.shareApk(getActivity());
                    }
                }

                @Override
                public void showADBanner(Banner ba, ViewGroup ad_layout) {
                    if (ad_layout != null) {
                        // When an ad container is given, the banner is hidden and the container is
                        // shown in its place.
                        if (ba != null) ba.setVisibility(View.GONE);
                        ad_layout.setVisibility(View.VISIBLE);
                        // The ad width is read inside a posted run, after the current layout work,
                        // instead of right away.
                        ad_layout.post(new Runnable() {
                            @Override
                            public void run() {
                                // onDestroy sets adapter to null, so a run posted before the
                                // fragment was destroyed does nothing.
                                if (adapter == null) return;
                                // Each call makes a new XXLUtils. The field keeps only the latest
                                // one, and that is the one onDestroy closes.
                                xxlUtils = new XXLUtils();
                                xxlUtils.show(getActivity(), ad_layout, csj_init.xxl, ad_layout.getWidth());
                            }
                        });
                    }
                }
            });
        } else {
            // Attaches the adapter again if the list no longer holds it, before the new data is
            // loaded into it.
            if (recyclerView.getAdapter() != adapter) {
                recyclerView.setAdapter(adapter);
            }
            adapter.setVideoData(videoData);
            adapter.notifyDataSetChanged();
            // After a reload the list jumps back to the first item.
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Can be called from outside. If it is called before the view exists, recyclerView is still
     * null, and the exception is caught and logged.
     */
    public void Top() {
        try {
            recyclerView.scrollToPosition(0);
        } catch (Exception ee) {
            ee.printStackTrace();
            Mytool.logs(ee.toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing adapter stops any posted ad run from showing an ad after this point.
        adapter = null;
        if (mThread != null) {
            mThread.Closs();
            mThread = null;
        }
        if (xxlUtils != null) {
            xxlUtils.closs();
            xxlUtils = null;
        }
    }
}
