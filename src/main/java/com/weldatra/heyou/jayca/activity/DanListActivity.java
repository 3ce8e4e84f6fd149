/*
 * Shows the playlists behind the url extra in a three-column grid, loads further pages as the
 * footer is bound, and can play a whole playlist from an item's play button. init checks the title
 * and url extras, then fetches the first page through MusicTransManager's musicParse; a null or
 * empty result is thrown in onNext, and onError toasts and finishes. setData builds the grid, the
 * spacing and the adapter, whose OnFooter callback drives gengduo to request the next page keyed
 * by the last item's last_id. onResume re-attaches the play bar view shared through PlayControl.
 */
package com.weldatra.heyou.jayca.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldatra.heyou.jayca.R;
import com.weldatra.heyou.jayca.adapter.DanList_Footer_Adapter;
import com.weldatra.heyou.jayca.data.MusicData;
import com.weldatra.heyou.jayca.interfaces.MusicTransManager;
import com.weldatra.heyou.jayca.utils.PlayControl;
import com.privelin.CreatePipe;
import com.privelin.Mytool;

import java.io.Serializable;
import java.util.ArrayList;

public class DanListActivity extends AppCompatActivity {

    /**
     * Container that addBarView empties and refills with the shared play bar on every resume.
     */
    private LinearLayout music_playbarLayout;
    private Context context;
    private View loadingView;
    private String url;
    private RecyclerView recyclerView;
    /**
     * Handle to the latest play request's pipe, captured in its onStart so the next play click can
     * call Closs on it.
     */
    private CreatePipe.mThread mThread;
    /**
     * Incremented on each play click. A result is applied only if the number captured at click
     * time still matches, so a slower older response is dropped. For example, clicking A (1) and
     * then B (2) makes A's onNext see 1 != 2 and return.
     */
    private int playRequest;
    private DanList_Footer_Adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dan_list);
        init();
    }

    private void init() {
        Mytool.setTranslucentStatus(this,false);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        String title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        // Both extras are required; on failure the early return leaves context, the views and the
        // adapter unset.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)){
            Toast.makeText(getApplicationContext(),"获取歌单列表失败，请重试！",Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        context = this;
        music_playbarLayout = (LinearLayout) findViewById(R.id.music_playbar);
        ((TextView)findViewById(R.id.title)).setText(title);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        recyclerView = (RecyclerView) findViewById(R.id.RecyclerView);

        loadingView = findViewById(R.id.loadingView);
        loadingView.setVisibility(View.VISIBLE);

        CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
            @Override
            public Object onStart(CreatePipe.mThread tThis) throws Exception {
                // The first page is requested with "" in place of the last_id that gengduo passes
                // for later pages.
                return MusicTransManager.getInstance().musicParse.getSongSheetItems(url,"");
            }

            @Override
            public void onNext(Object o) throws Exception {
                ArrayList<MusicData> list = (ArrayList<MusicData>) o;
                if (list == null || list.size() <= 0){
                    // Treats a null or empty first page as a failure by throwing rather than
                    // showing an empty grid.
                    throw new Exception("null");
                }
                setData(list);

            }

            @Override
            public void onError(Exception e) throws Exception {
                e.printStackTrace();
                Mytool.logs(e.toString());
                Toast.makeText(getApplicationContext(),"获取歌单列表失败，请重试！",Toast.LENGTH_SHORT).show();
                finish();
            }
        });

    }
    private void setData (ArrayList<MusicData> list){
        loadingView.setVisibility(View.GONE);
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(context,3);
        // The adapter's last position is the footer, which spans all 3 columns while every
        // playlist takes 1. With 10 playlists, itemCount is 11 and position 10 gets span 3.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {//设置footer独占一行
            @Override
            public int getSpanSize(int position) {
                if (position == adapter.getItemCount() -1){//footer独占一行
                    return gridLayoutManager.getSpanCount();//独占
                }
                return 1;//不独占
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        final int spacing = Mytool.di2px(context,7);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The column is position % 3, with left = spacing*col/3 and right = spacing -
                // spacing*(col+1)/3. If spacing is 21px, column 0 gets 0/14, column 1 gets 7/7 and
                // column 2 gets 14/0, so inner gaps total 21 and the outer edges get 0.
                int itemPosition = parent.getChildAdapterPosition(view);
                int spanCount = itemPosition % 3;

                outRect.left = spacing * spanCount/3;
                outRect.right = spacing - (spacing*(spanCount+1)/3);
                // Positions 0 to 2 form the first row and alone get the 10dp top gap.
                if (itemPosition < 3){
                    outRect.top = Mytool.di2px(context,10);
                }
            }
        });
        adapter = new DanList_Footer_Adapter(recyclerView,list,context,R.layout.tuijian_item);
        adapter.setOnItemClickListener(new DanList_Footer_Adapter.OnItemClickListener() {

            @Override
            public void OnItemClick(View view, int position) {
                Intent intent = new Intent(DanListActivity.this,DanActivity.class);
                // The cast assumes MusicData is Serializable; DanActivity receives the clicked
                // item under the "data" key.
                intent.putExtra("data", (Serializable) adapter.GetList().get(position));
                startActivity(intent);
            }

            @Override
            public void OnItemPlayClick(View view, int position) {
                // The previous play request is closed before a new one starts; playRequest still
                // discards its result if it arrives anyway.
                if (mThread != null){
                    mThread.Closs();
                }
                final int request = ++playRequest;
                loadingView.setVisibility(View.VISIBLE);

                CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
                    @Override
                    public Object onStart(CreatePipe.mThread tThis) throws Exception {
                        mThread = tThis;
                        return MusicTransManager.getInstance().musicParse.getSongSheetPlaylist(adapter.GetList().get(position).url);
                    }

                    @Override
                    public void onNext(Object o) throws Exception {
                        if (request != playRequest){
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        ArrayList<MusicData> list = (ArrayList<MusicData>) o;
                        if (list == null || list.size() <= 0){
                            throw new Exception("null");
                        }
                        // Replaces the play queue with the fetched tracks, then starts playback
                        // from the first one.
                        PlayControl.getInstance(DanListActivity.this).setPlayList(list);
                        PlayControl.getInstance(DanListActivity.this).startPlayData(list.get(0));
                    }

                    @Override
                    public void onError(Exception e) throws Exception {
                        e.printStackTrace();
                        Mytool.logs(e.toString());
                        loadingView.setVisibility(View.GONE);
                        Toast.makeText(context,"获取歌单信息失败，请重试！",Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void OnFooter(View footerView, TextView end, TextView zaicifazhi) {
                GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) footerView.getLayoutParams();
                // Gives the footer a 90dp bottom margin each time it is bound.
                params.bottomMargin = Mytool.di2px(context,90);
                footerView.setLayoutParams(params);
                // Once the end has been reached, binding the footer only reveals the end text;
                // otherwise it triggers the next page load.
                if (isGengDuoEnd){
                    end.setVisibility(View.VISIBLE);
                }else {
                    gengduo(footerView,end,zaicifazhi);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }
    /**
     * isGengDuoEnd is set once a page comes back null or empty. isJinRu is true while a request is
     * in flight and is cleared on success or error but not at the end, so both flags keep gengduo
     * from firing again.
     */
    private boolean isGengDuoEnd;
    private boolean isJinRu;
    private void gengduo(final View footerView,final TextView endText,final TextView errorText) {
        if (isJinRu){
            return;
        }
        isJinRu = true;
        CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
            @Override
            public Object onStart(CreatePipe.mThread tThis) throws Exception {
                // Pages are keyed by the last_id of the last playlist currently in the adapter
                // list.
                return MusicTransManager.getInstance().musicParse.getSongSheetItems(url,adapter.GetList().get(adapter.GetList().size() -1).last_id);
            }

            @Override
            public void onNext(Object o) throws Exception {
                ArrayList<MusicData> list = (ArrayList<MusicData>) o;
                if (list == null){
                    isGengDuoEnd = true;
                    endText.setVisibility(View.VISIBLE);
                    return;
                }
                if (list.size() <= 0){
                    isGengDuoEnd = true;
                    endText.setVisibility(View.VISIBLE);
                    return;
                }

                // itemCount - 1 is the footer's index before the append. With 12 playlists plus
                // the footer it is 12, and adding 12 more notifies positions 12 to 23.
                int position = adapter.getItemCount() -1;
                adapter.GetList().addAll(list);
                adapter.notifyItemRangeChanged(position,list.size());

                isJinRu = false;

            }

            @Override
            public void onError(Exception e) throws Exception {
                e.printStackTrace();
                Mytool.logs(e.toString());
                // Shows the error text and clears isJinRu, so the next bind of the footer retries
                // the same page.
                errorText.setVisibility(View.VISIBLE);
                isJinRu = false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Obtains the PlayControl instance for this activity before addBarView reads its
        // playBarView.
        PlayControl.getInstance((Activity)context);
        addBarView();

    }

    /**
     * The play bar is a single View shared across screens, and Android's addView throws if a child
     * still has a parent. It is therefore detached from its previous container first;
     * removeAllViews also clears any other children of that container.
     */
    private void addBarView() {
        music_playbarLayout.removeAllViews();
        View playBarView = PlayControl.getInstance((Activity)context).playBarView;
        ViewGroup parent = (ViewGroup) playBarView.getParent();
        if (parent != null){
            parent.removeAllViews();
        }
        music_playbarLayout.addView(playBarView);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
