/*
 * Loads the variety-show list through the shared videoParse in a CreatePipe job and shows it with
 * the same adapter and layout as the recommendation tab. Loading, error and retry handling work
 * the same way as there. Item taps open DetailsActivity, but the shortcut and ad callbacks do
 * nothing. The running job is closed when the view is destroyed, and the adapter is kept for the
 * next view.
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

import com.privelin.CreatePipe;
import com.privelin.Mytool;
import com.video.R;
import com.video.activity.DetailsActivity;
import com.video.adapter.TuiJian_fm_adapter;
import com.video.data.VideoData;
import com.video.interfaces.VideoTransManager;
import com.youth.banner.Banner;

public class ZongYi_fm extends Fragment {

    private View chongshiView;
    private View erroView;
    private View loadingView;
    private RecyclerView recyclerView;
    private TuiJian_fm_adapter adapter;
    /**
     * Set in onStart. It is closed on retry and in onDestroyView but never reset to null, so a
     * later start closes it once more.
     */
    private CreatePipe.mThread mThread;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.video_tuijian_fm,container,false);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
    }

    @Override
    public void onDestroyView() {
        // The load is closed when the view goes away, not when the fragment is destroyed.
        if (mThread!=null) mThread.Closs();
        super.onDestroyView();
    }

    private void init(View v){
        recyclerView=v.findViewById(R.id.recyclerView);
        loadingView=v.findViewById(R.id.loadingView);
        erroView=v.findViewById(R.id.errorView);
        chongshiView=v.findViewById(R.id.chongshiView);
        chongshiView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });
        // A newly created view brings a new RecyclerView without an adapter, so the layout manager
        // is set again for it.
        if (recyclerView.getAdapter()==null){
            recyclerView.getRecycledViewPool().setMaxRecycledViews(1,0);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),RecyclerView.VERTICAL,false));
        }
       start();
    }

    private void start() {
        if (mThread!=null)
            mThread.Closs();
        erroView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
            @Override
            public Object onStart(CreatePipe.mThread m) throws Exception {
                mThread=m;
                // Same flow as the recommendation tab, with GetZongYiData as the data source.
                return VideoTransManager.getInstance().videoParse.GetZongYiData();
            }

            @Override
            public void onNext(Object result) throws Exception {
                VideoData videoData=(VideoData)result;
                // An empty or null result takes the same failure path as an error.
                if (videoData==null || videoData.getSize()<=0){
                    throw new Exception("null");
                }
                loadingView.setVisibility(View.GONE);
                erroView.setVisibility(View.GONE);
                addData(videoData);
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
        // The adapter is built only once. isTuiJian is not set here, unlike in the recommendation
        // tab.
        if (adapter==null){
            adapter=new TuiJian_fm_adapter(videoData,getActivity());
            recyclerView.setAdapter(adapter);
            adapter.setItemItemClickListener(new TuiJian_fm_adapter.OnItemItemClickListener() {

                @Override
                public void OnItemItemClick(View view, VideoData data) {
                    startActivity(new Intent(getActivity(), DetailsActivity.class)
                            .putExtra("videoSource",data.source)
                            .putExtra("videoID",data.videoID)
                            .putExtra("title",data.title)
                    );
                }

                @Override
                public void OnClicktopfourItem(String str) {

                }

                @Override
                public void showADBanner(Banner ba, ViewGroup ad_layout) {

                }
            });
        }else {
            adapter.setVideoData(videoData);
            // The adapter outlives the view, so after the view is recreated it has to be attached
            // to the new RecyclerView.
            if (recyclerView.getAdapter()!=adapter)
                recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(0);
        }
    }

    public void Top(){
        try {
            recyclerView.scrollToPosition(0);
        }catch (Exception ee){
            ee.printStackTrace();
            Mytool.logs(ee.toString());
        }
    }

}
