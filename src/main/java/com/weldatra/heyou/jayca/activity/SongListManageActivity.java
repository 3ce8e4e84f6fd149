/*
 * Lists the user's own song sheets, with a fixed "新建歌单" entry placed at index 0 of the adapter
 * list, so the count in the title is the list size minus one. Each call to shuaxin resets the list
 * to that entry and then reads all CreateDan rows through CreatePipe. onStart returns the rows,
 * and onNext rebuilds the list as the entry followed by the rows in reversed order. A per-load
 * token makes callbacks from older loads do nothing. The manage button hands a copy of the list to
 * DanBatchDeleteActivity through a static holder, and onResume reattaches the shared play bar and
 * reloads.
 */
package com.weldatra.heyou.jayca.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldatra.heyou.jayca.R;
import com.weldatra.heyou.jayca.adapter.Song_List_Manage_adapter;
import com.weldatra.heyou.jayca.data.CreateDan;
import com.weldatra.heyou.jayca.data.OrmMusicDBController;
import com.weldatra.heyou.jayca.utils.PlayControl;
import com.weldatra.heyou.jayca.utils.SongListManageActivityList;
import com.privelin.CreatePipe;
import com.privelin.Mytool;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 管理歌单界面
 */
public class SongListManageActivity extends AppCompatActivity {

    /**
     * Container that receives the single play bar view owned by PlayControl; addBarView moves the
     * bar here on every resume.
     */
    private LinearLayout music_playbarLayout;

    private TextView title;//标题歌单数量
    private View loadingView;

    private RecyclerView recyclerView;//列表
    private Song_List_Manage_adapter adapter;
    private Context context;

    /**
     * Handle of the running load, closed before a new load starts; only the current load stores
     * itself here.
     */
    private CreatePipe.mThread mThread;
    /**
     * Incremented by each shuaxin call; each load keeps its own value, and its callbacks act only
     * while that value still matches. Example: the load started from init gets 1 and the one from
     * onResume gets 2 right after, so the first load's onNext and onError return without touching
     * the list.
     */
    private volatile int loadToken;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_list_manage);
        Mytool.setTranslucentStatus(this,false);  //开启状态栏沉浸式
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//状态栏图标改为深色
        init();
    }

    private void init(){
        context = this;
        music_playbarLayout = (LinearLayout) findViewById(R.id.music_playbar);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//返回
                finish();
            }
        });

        title = (TextView) findViewById(R.id.title);
        loadingView = findViewById(R.id.loadingView);

        recyclerView = (RecyclerView) findViewById(R.id.RecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent ,@NonNull RecyclerView.State state) {
                int itemPosition = parent.getChildLayoutPosition(view);
                // Only the last row gets 80dp of space below it; every other row keeps zero
                // offsets.
                if (itemPosition == adapter.getlist().size() -1){
                    outRect.bottom = Mytool.di2px(context,80);
                    return;
                }

            }
        });
        adapter = new Song_List_Manage_adapter(new ArrayList<>(), context);
        recyclerView.setAdapter(adapter);
        // The adapter creates and deletes sheets itself; the title follows every change.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Minus one because index 0 holds the "新建歌单" entry, not a stored sheet.
                title.setText((adapter.getlist().size() - 1) + "张歌单");
            }
        });

        findViewById(R.id.batch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//管理
                if (adapter != null && adapter.getlist().size() > 0){
                    if (adapter.getlist().size() == 1){//只有一个新建歌单
                        Toast.makeText(context,"暂无自建歌单",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    //进,传入列表list
                    SongListManageActivityList.list = (ArrayList<CreateDan>) adapter.getlist().clone();
                    Intent intent = new Intent(context, DanBatchDeleteActivity.class);
                    intent.putExtra("zijian","zijian");
                    context.startActivity(intent);

                }

            }
        });

        shuaxin();
    }

    private void shuaxin(){
        if (mThread != null){
            mThread.Closs();
        }
        final int token = ++loadToken;
        // The list is reset to the entry at once, so the screen shows "0张歌单" and the loading view
        // until onNext or onError runs.
        adapter.getlist().clear();
        CreateDan createDan = new CreateDan();
        createDan.setTitle("新建歌单");
        createDan.setList(new ArrayList<>());
        adapter.getlist().add(createDan);
        adapter.notifyDataSetChanged();
        title.setText("0张歌单");
        loadingView.setVisibility(View.VISIBLE);
        CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver(){

            @Override
            public Object onStart(CreatePipe.mThread mThread) throws Exception {
                // A load that has already been replaced does not overwrite the newer load's
                // handle.
                if (token == loadToken) SongListManageActivity.this.mThread = mThread;
                OrmMusicDBController.getInstance().SetBaseDao(CreateDan.class);
                // The query runs before any token check, so a stale load still reads the database;
                // only its result is dropped.
                return OrmMusicDBController.getInstance().getAll();
            }

            @Override
            public void onNext(Object o) throws Exception {
                if (token != loadToken) return;
                CreateDan createDan = new CreateDan();
                createDan.setTitle("新建歌单");
                createDan.setList(new ArrayList<>());
                // The list is rebuilt from scratch rather than appended to, so rows are not
                // duplicated if it already held data.
                adapter.getlist().clear();
                adapter.getlist().add(createDan);//新建歌单入口
                adapter.notifyDataSetChanged();


                ArrayList<CreateDan> list = (ArrayList<CreateDan>) o;
                // reverse works in place on the returned list. Example: getAll returning [A, B, C]
                // shows as entry, C, B, A.
                Collections.reverse(list);//集合反序排列
                for (CreateDan item : list){
                    // The favourites sheet "我的收藏" is left out of this screen, so it is neither
                    // shown nor counted.
                    if (item.getTitle().equals("我的收藏"))continue;
                    adapter.getlist().add(item);
                }
                adapter.notifyDataSetChanged();
                title.setText((adapter.getlist().size()-1) + "张歌单");
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) throws Exception {
                //onStart 出现异常时回调这里
                e.printStackTrace();
                Mytool.logs(e.toString());
                // A stale load still logs its error; only the current load updates the title,
                // which counts whatever the list holds, normally 0 after the reset.
                if (token != loadToken) return;
                title.setText((adapter.getlist().size()-1) + "张歌单");
                loadingView.setVisibility(View.GONE);
            }

        });

    }
    @Override
    protected void onResume() {
        super.onResume();
        PlayControl.getInstance((Activity) context);
        addBarView();

        // Reloads on every resume so that changes made while the user was away appear; together
        // with the call in init, the first start loads twice.
        shuaxin();
    }
    private void addBarView(){
        music_playbarLayout.removeAllViews();
        View playBarView = PlayControl.getInstance((Activity) context).playBarView;
        // A view can have only one parent, and the play bar is shared, so it is first detached
        // from its previous container; removeAllViews clears every child of that container, not
        // just the bar.
        ViewGroup parent = (ViewGroup)playBarView.getParent();
        if (parent!=null){
            parent.removeAllViews();
        }
        music_playbarLayout.addView(playBarView);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
