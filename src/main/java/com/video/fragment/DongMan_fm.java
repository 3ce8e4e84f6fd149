/*
 * Shows a vertical feed from GetDongManData in a RecyclerView, switching between a loading view,
 * an error view and a retry view. onViewCreated finds the views and calls start. start shows the
 * loading view and creates a CreatePipe job whose onStart keeps the handle and fetches the data,
 * and whose onNext checks the result before passing it to addData. addData builds the adapter once
 * and afterwards swaps new data into it, and an item click opens DetailsActivity. onDestroyView
 * closes only the load handle, so the adapter survives view recreation and is reattached on the
 * next load.
 */
package com.video.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

public class DongMan_fm extends Fragment {
    private RecyclerView recyclerView;
    private TuiJian_fm_adapter adapter;
    private View loadingView;
    private View erroView;
    private View chongshiView;
    /**
     * Handle of the load in progress; onStart sets it, and it is closed before each new load and
     * when the view goes away.
     */
    private CreatePipe.mThread mThread;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.video_tuijian_fm,container,false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        init(view);
    }

    @Override
    public void onDestroyView() {
        // The adapter field is kept here, so the next view reuses it through the else branch of
        // addData.
        if (mThread!=null) mThread.Closs();
        super.onDestroyView();
    }



    private void init(View view){
         recyclerView = view.findViewById(R.id.recyclerView);
         loadingView = view.findViewById(R.id.loadingView);
         erroView = view.findViewById(R.id.errorView);
         chongshiView = view.findViewById(R.id.chongshiView);
         // Retry entry point: a click starts the whole load again.
         chongshiView.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 start();
             }
         });

        if (recyclerView.getAdapter() == null) {
            // View type 1 gets a pool size of 0, so its holders are never kept for reuse and are
            // created anew each time.
            recyclerView.getRecycledViewPool().setMaxRecycledViews(1,0);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        }
        start();
    }

    private void start() {
        // Closes the previous load's handle first, so a retry replaces that load rather than
        // adding a second one.
        if (mThread!=null) mThread.Closs();
        erroView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);

       CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
           @Override
           public Object onStart(CreatePipe.mThread mThread) throws Exception {
               // The handle only becomes known inside onStart, so the field still refers to the
               // old load until this runs.
               DongMan_fm.this.mThread=mThread;
               return VideoTransManager.getInstance().videoParse.GetDongManData();
           }

           @Override
           public void onNext(Object o) throws Exception {
               VideoData videoData = (VideoData) o;
               // A feed with getSize 0, such as one with no banner list and no lists, counts as a
               // failure like null, and throwing leaves the views below unchanged.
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

    private void addData(VideoData videoData){
        // The adapter and its click listener are built only on the first delivery.
        if (adapter==null){
            adapter = new TuiJian_fm_adapter(videoData,getActivity());
            recyclerView.setAdapter(adapter);
            adapter.setItemItemClickListener(new TuiJian_fm_adapter.OnItemItemClickListener() {
                @Override
                public void OnItemItemClick(View v, VideoData itemData) {
                    // Hands the clicked item's source, ID and title to DetailsActivity as extras.
                    startActivity(new Intent(getActivity(),DetailsActivity.class)
                            .putExtra("videoSource",itemData.source)
                            .putExtra("videoID",itemData.videoID)
                            .putExtra("title",itemData.title));
                }

                @Override
                public void OnClicktopfourItem(String type) {

                }

                @Override
                public void showADBanner(Banner adbanner, ViewGroup parent) {

                }
            });
        }else {
            // Reattached before the data swap because a recreated view's RecyclerView starts
            // without an adapter while this field survives onDestroyView.
            if (recyclerView.getAdapter()!=adapter) recyclerView.setAdapter(adapter);
            adapter.setVideoData(videoData);
            adapter.notifyDataSetChanged();
            // Each reload returns the list to its first row.
            recyclerView.scrollToPosition(0);
        }
    }

    public void Top(){
        try {
            // recyclerView is null until init has run, so an earlier call throws and is caught
            // here.
            recyclerView.scrollToPosition(0);
        } catch (Exception e) {
            e.printStackTrace();
            Mytool.logs(e.toString());
        }
    }

}
