/*
 * Shows a numbered ranking list of videos in a RecyclerView, loaded through VideoTransManager's
 * videoParse.GetRankingData with the fixed second argument 1. go() loads page 1 into the adapter
 * and toggles the loading and error views; after a failure, clicking rejiazai reruns it. When the
 * adapter reports its footer, addgengduo() fetches the next page and appends it. go() and
 * addgengduo() share page and isJinru, so only one append runs at a time and page advances only on
 * success. Each load stores its pipe thread in mThread so the next load can call Closs on it
 * first.
 */
package com.video.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privelin.CreatePipe;
import com.privelin.Mytool;
import com.video.R;
import com.video.activity.DetailsActivity;
import com.video.adapter.RanKing_item_adapter;
import com.video.data.VideoData;
import com.video.interfaces.VideoTransManager;

import java.util.ArrayList;

public class RankingDianYing_fm extends Fragment {
    private Context context;
    private RecyclerView recyclerView;
    private View loadingView,erroView;
    private View rejiazai;
    /**
     * Thread handed to the latest pipe's onStart, kept so go() and addgengduo() can call Closs on
     * it before starting another load.
     */
    private CreatePipe.mThread mThread;
    private RanKing_item_adapter adapter;
    private int page;
    /**
     * True from the start of addgengduo() until its onNext or onError runs; blocks a second,
     * overlapping append.
     */
    private boolean isJinru;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_tuijian_fm,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context=getActivity();
        loadingView=view.findViewById(R.id.loadingView);
        erroView=view.findViewById(R.id.errorView);
        rejiazai=view.findViewById(R.id.chongshiView);
        recyclerView=view.findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(context,RecyclerView.VERTICAL,false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Only layout position 0 gets a top gap of Mytool.di2px(context, 10), so the list
                // is offset once without spacing every row.
                if (parent.getChildLayoutPosition(view) == 0){
                    outRect.top= Mytool.di2px(context, 10);
                }
            }
        });
        adapter=new RanKing_item_adapter(new ArrayList<VideoData>(),context);
        adapter.isNumShow=true;
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new RanKing_item_adapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, int pos) {
                // Reads source, videoID and title from the item at the clicked position and passes
                // them as extras.
                startActivity(new Intent(context, DetailsActivity.class)
                        .putExtra("videoSource",adapter.GetList().get(pos).source)
                        .putExtra("videoID",adapter.GetList().get(pos).videoID)
                        .putExtra("title",adapter.GetList().get(pos).title));
            }

            @Override
            public void OnFooter(View view) {
                // With no items (first page not loaded yet, or it failed), the footer is hidden
                // and nothing is requested; otherwise its hint is hidden and the next page is
                // fetched.
                if (adapter.GetList().size()<=0){
                    view.setVisibility(View.GONE);
                }else {
                    view.findViewById(R.id.tishi).setVisibility(View.GONE);
                    view.setVisibility(View.VISIBLE);
                    addgengduo(view,adapter);
                }
            }
        });
        go();
    }

    private void addgengduo(View view, RanKing_item_adapter adapter) {
        // Repeated OnFooter calls therefore start at most one request until the running one
        // finishes.
        if (isJinru)return;
        isJinru=true;
        if (mThread!=null)mThread.Closs();
        CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
            @Override
            public Object onStart(CreatePipe.mThread thread) throws Exception {
                mThread=thread;

                // Asks for the page after the last loaded one without changing page, so a failed
                // request makes the next footer retry the same page.
                ArrayList<VideoData> list= VideoTransManager.getInstance().videoParse.GetRankingData(page+1,1);
                return list;
            }

            @Override
            public void onNext(Object o) throws Exception {
                ArrayList<VideoData> list= (ArrayList<VideoData>) o;
                // A null or empty page is thrown as an exception instead of being appended, so
                // page stays unchanged.
                if (list==null||list.size()<=0)throw new Exception("null");
                // Taken before addAll: a count of 21 gives 20, and with 10 new items
                // notifyItemRangeChanged(20, 10) covers positions 20 to 29.
                int count=adapter.getItemCount()-1;
                adapter.GetList().addAll(list);
                adapter.notifyItemRangeChanged(count,list.size());
                page++;
                isJinru=false;
            }

            @Override
            public void onError(Exception e) throws Exception {
                e.printStackTrace();
                Mytool.logs(e.toString());
                // Clearing the guard lets a later footer try again; the hint then shows the
                // end-of-list message.
                isJinru=false;
                TextView tishi= view.findViewById(R.id.tishi);
                tishi.setText("到底了，没有更多数据了哦！");
                tishi.setVisibility(View.VISIBLE);
            }
        });
    }

    private void go() {
        // Restarts from scratch: the running load is closed, page returns to 1 and the append
        // guard is cleared.
        if (mThread!=null)mThread.Closs();
        page=1;
        isJinru=false;
        erroView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);

        CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
            @Override
            public Object onStart(CreatePipe.mThread thread) throws Exception {
                mThread=thread;
                ArrayList<VideoData> list= VideoTransManager.getInstance().videoParse.GetRankingData(page,1);
                return list;
            }

            @Override
            public void onNext(Object o) throws Exception {
                ArrayList<VideoData> list= (ArrayList<VideoData>) o;
                if (list==null||list.size()<=0)throw new Exception("null");
                erroView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                // Replaces the list instead of appending, so rerunning go() after an error never
                // duplicates rows.
                adapter.GetList().clear();
                adapter.GetList().addAll(list);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Exception e) throws Exception {
                e.printStackTrace();
                Mytool.logs(e.toString());
                erroView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                // The listener is set again on each failure and always restarts from page 1.
                rejiazai.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {go();
                    }
                });
            }
        });
    }
    public void Top(){
        // recyclerView is only assigned in onViewCreated; calling Top() earlier throws a
        // NullPointerException that is caught and logged here.
        try {
            recyclerView.scrollToPosition(0);
        }catch (Exception e){
            e.printStackTrace();
            Mytool.logs(e.toString());
        }
    }
}
