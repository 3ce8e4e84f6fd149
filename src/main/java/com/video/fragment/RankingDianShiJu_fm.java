/*
 * Shows a ranking list of VideoData, fetched page by page through VideoTransManager's
 * videoParse.GetRankingData. go loads page 1 into a fresh list and, on failure, shows an error
 * view with a retry button. addgengduo appends the next page each time the adapter reports its
 * footer, and isJinru lets only one such request start at a time. Both methods store their
 * CreatePipe thread in mThread and call Closs on the previous one before starting. Tapping a row
 * opens DetailsActivity for that video.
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

public class RankingDianShiJu_fm extends Fragment {

    private View loadingView,erroView;
    private View rejiazai; // 加载错误后的重新加载
    private Context context;
    private RecyclerView recyclerView;
    private RanKing_item_adapter adapter;
    /**
     * Number of the last page loaded: go sets it to 1, and addgengduo raises it by one only after
     * a page arrives with data.
     */
    private int page;
    /**
     * True while a load-more request is pending. It is set back to false by go, by a page that
     * arrives with data, and in onError.
     */
    private boolean isJinru;
    private CreatePipe.mThread mThread;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_tuijian_fm, container, false);
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        loadingView = view.findViewById(R.id.loadingView);
        erroView = view.findViewById(R.id.errorView);
        rejiazai = view.findViewById(R.id.chongshiView);

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Only the first row gets a top offset, the value Mytool.di2px gives for 10.
                int pos = parent.getChildLayoutPosition(view);
                if (pos == 0) {
                    outRect.top = Mytool.di2px(context, 10);
                }
            }
        });
        adapter = new RanKing_item_adapter(new ArrayList<VideoData>(),context);
        adapter.isNumShow = true;
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new RanKing_item_adapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, int pos) {
                // The row's source, videoID and title are read from the adapter list at pos and
                // passed as extras.
                startActivity(new Intent(context, DetailsActivity.class)
                        .putExtra("videoSource",adapter.GetList().get(pos).source)
                        .putExtra("videoID",adapter.GetList().get(pos).videoID)
                        .putExtra("title",adapter.GetList().get(pos).title));
            }

            @Override
            public void OnFooter(View view) {
                // With no rows yet, the footer stays hidden and no page is requested. Otherwise
                // its hint text is hidden and the next page is loaded.
                if (adapter.GetList().size() <= 0) {
                    view.setVisibility(View.GONE);
                } else {
                    TextView neirong = view.findViewById(R.id.tishi);
                    neirong.setVisibility(View.GONE);
                    view.setVisibility(View.VISIBLE);
                    addgengduo(view,adapter);
                }
            }
        });
        go();
    }

    // 加载更多
    private void addgengduo(View view,RanKing_item_adapter adapter) {
        // A repeat footer callback while a request is running returns here, so the same page is
        // not fetched twice.
        if (isJinru) return;
        isJinru = true;
        if (mThread != null) mThread.Closs();

        CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {

            @Override
            public Object onStart(CreatePipe.mThread mThread) throws Exception {
                RankingDianShiJu_fm.this.mThread = mThread;
                return VideoTransManager.getInstance().videoParse.GetRankingData(page + 1,0);
            }

            @Override
            public void onNext(Object object) throws Exception {
                ArrayList<VideoData> list = (ArrayList<VideoData>) object;
                if (list != null && list.size() > 0) {
                    // The start position is getItemCount() minus one. If the count includes one
                    // footer row, 20 entries give 21, so the changed range starts at position 20
                    // and covers the new rows.
                    int oldSize = adapter.getItemCount() - 1;
                    adapter.GetList().addAll(list);
                    adapter.notifyItemRangeChanged(oldSize,list.size());
                    // page advances only on a non-empty page. Example: after go, page is 1; this
                    // request asks for 2 and page becomes 2 on success. After a failure, the next
                    // footer callback asks for 2 again.
                    page = page + 1;
                    isJinru = false;
                } else {
                    throw new Exception("null");
                }
            }

            @Override
            public void onError(Exception e) throws Exception {
                e.printStackTrace();
                Mytool.logs(e.toString());
                isJinru = false;
                // An empty or failed page shows the end-of-list hint in the footer. isJinru is
                // cleared, so a later footer callback tries the same page again.
                TextView neirong = view.findViewById(R.id.tishi);
                neirong.setText("到底了，没有更多数据了哦！");
                neirong.setVisibility(View.VISIBLE);
            }
        });
    }

    private void go() {
        if (mThread != null) mThread.Closs();
        // A reload restarts from page 1 and resets isJinru, so load-more can start again even if
        // an earlier request never reported back.
        page = 1;
        isJinru = false;
        erroView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);

        CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {

            @Override
            public Object onStart(CreatePipe.mThread mThread) throws Exception {
                RankingDianShiJu_fm.this.mThread = mThread;
                return VideoTransManager.getInstance().videoParse.GetRankingData(page,0);
            }

            @Override
            public void onNext(Object object) throws Exception {
                ArrayList<VideoData> list = (ArrayList<VideoData>) object;
                if (list != null && list.size() > 0) {
                    erroView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    // The first page replaces any rows already shown instead of appending to them.
                    adapter.GetList().clear();
                    adapter.GetList().addAll(list);
                    adapter.notifyDataSetChanged();
                } else {
                    throw new Exception("null");
                }
            }

            @Override
            public void onError(Exception e) throws Exception {
                e.printStackTrace();
                Mytool.logs(e.toString());
                erroView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                // The retry listener is set again on each failure, replacing the previous one, and
                // it simply runs go from page 1.
                rejiazai.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        go();
                    }
                });
            }
        });
    }

    public void Top() {
        // If this is called before onViewCreated, recyclerView is still null; the resulting
        // NullPointerException is caught and logged instead of thrown.
        try {
            recyclerView.scrollToPosition(0);
        } catch (Exception e) {
            e.printStackTrace();
            Mytool.logs(e.toString());
        }
    }
}
