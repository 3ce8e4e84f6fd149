/*
 * Shows the songs of one locally created playlist, found by the "title" extra, and lets the user
 * play them, queue single songs or open the batch screen. init starts a CreatePipe job that reads
 * the CreateDan row with that title and passes its song list to setData, which builds the
 * RecyclerView, the adapter and the click handlers. onResume attaches the shared play bar,
 * registers this activity as a PlayControl callback and reloads the list if a copy was left in
 * Dan2ActivityList.list. onStateChange keeps the highlighted row on the track PlayControl is
 * playing.
 */
package com.weldatra.heyou.jayca.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldatra.heyou.jayca.R;
import com.weldatra.heyou.jayca.adapter.Song_item_adapter;
import com.weldatra.heyou.jayca.data.CreateDan;
import com.weldatra.heyou.jayca.data.MusicData;
import com.weldatra.heyou.jayca.data.OrmMusicDBController;
import com.weldatra.heyou.jayca.utils.Dan2ActivityList;
import com.weldatra.heyou.jayca.utils.PlayControl;
import com.weldatra.heyou.jayca.utils.PlayControlState;
import com.weldatra.heyou.jayca.utils.SongBatchOperationActivityList;
import com.privelin.CreatePipe;
import com.privelin.Mytool;

import java.util.ArrayList;

public class Dan2Activity extends AppCompatActivity implements PlayControl.CallBack {
    private Context context;
    private RecyclerView recyclerView;
    private String title;
    private LinearLayout music_playbarLayout;
    /**
     * Assigned in onResume and read by onStateChange and onDestroy, so it stays null until the
     * first onResume.
     */
    private PlayControl playControl;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dan2);
        init();
    }
    private void init(){
        Mytool.setTranslucentStatus(this,false);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        context=this;
        music_playbarLayout = (LinearLayout) findViewById(R.id.music_playbar);
        loadingView = findViewById(R.id.loadingView);
        // The title extra serves as both the header text and the key for the CreateDan query
        // below.
        title=getIntent().getStringExtra("title");
        Mytool.WithBlurTransformationView(context, R.drawable.zijian,findViewById(R.id.bbbb));
        ((TextView)findViewById(R.id.title)).setText(title);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The loading view stays visible until setData or onError hides it.
        loadingView.setVisibility(View.VISIBLE);
        //查询歌单内的音乐数据
        CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
            @Override
            public Object onStart(CreatePipe.mThread mythread) throws Exception {
                // OrmMusicDBController is a shared singleton whose DAO is switched per entity
                // class (DanActivity points it at DanShouCang), so SetBaseDao must come before
                // query here.
                OrmMusicDBController.getInstance().SetBaseDao(CreateDan.class);
                ArrayList list=(ArrayList) OrmMusicDBController.getInstance().query("title",title);
                // Only the first row with this title is used; if no row matches, get(0) throws
                // IndexOutOfBoundsException.
                CreateDan dan=(CreateDan) list.get(0);
                ArrayList<MusicData> datas=dan.getList();
                return datas;
            }
            @Override
            public void onNext(Object data) throws Exception {
                ArrayList<MusicData> list=(ArrayList<MusicData>) data;
                // A null or empty song list is turned into an exception, so setData is only
                // reached with at least one song.
                if (list!=null&&list.size()>0) {
                    setData(list);
                }else{
                    throw new Exception("null");
                }
            }
            @Override
            public void onError(Exception e) throws Exception {
                e.printStackTrace();
                Mytool.logs(e.toString());
                loadingView.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(),"获取歌单信息失败，请重试！",Toast.LENGTH_SHORT).show();
                // On any failure the screen closes instead of staying on an empty list.
                finish();
            }
        });


    }
    /**
     * Kept as fields so onResume can refresh the count label and list; adapter stays null until
     * setData, and the null checks elsewhere rely on that.
     */
    private TextView play_all_textview;
    private Song_item_adapter adapter;
    /**
     * Called from onNext with a non-empty list; hides the loading view and wires every list
     * control around the loaded songs.
     */
    private void setData(ArrayList<MusicData> list){
        loadingView.setVisibility(View.GONE);
        play_all_textview=(TextView)findViewById(R.id.play_all_textview);
        ImageView play=(ImageView)findViewById(R.id.music_play_all);
        play_all_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both play-all controls replace PlayControl's queue with the adapter's current
                // list and start at its first song.
                PlayControl.getInstance(Dan2Activity.this).setPlayList(adapter.getlist());
                PlayControl.getInstance(Dan2Activity.this).startPlayData(adapter.getlist().get(0));
            }
        });
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayControl.getInstance(Dan2Activity.this).setPlayList(adapter.getlist());
                PlayControl.getInstance(Dan2Activity.this).startPlayData(adapter.getlist().get(0));
            }
        });

        findViewById(R.id.batch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter!=null&&adapter.getlist().size()>0){
                    // Each static slot gets its own clone, so changes made to one list do not
                    // alter the adapter or the other slot. Dan2ActivityList.list is the copy that
                    // onResume reads back, and the extras pass the mode string and this playlist's
                    // title.
                    Dan2ActivityList.list= (ArrayList<MusicData>) adapter.getlist().clone();
                    SongBatchOperationActivityList.list= (ArrayList<MusicData>) adapter.getlist().clone();
                    Intent it=new Intent(context,SongBatchOperationActivity.class);
                    it.putExtra("type","add-delete-download");
                    it.putExtra("removeTitle",title);
                    startActivity(it);
                }
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.RecyclerView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Offsets are computed during layout, after the adapter is assigned below. With 12 songs,
        // row 0 gets 15 dp above it, and row 11 gets 80 dp below it with its "xian" view hidden.
        // With a single song, only the first branch runs.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int position = parent.getChildLayoutPosition(view);
                if (position==0){
                    outRect.top= Mytool.di2px(context,15);
                } else if (position==adapter.getlist().size()-1){
                    view.findViewById(R.id.xian).setVisibility(View.GONE);
                    outRect.bottom = Mytool.di2px(context, 80);
                }
            }
        });
        adapter = new Song_item_adapter(list, context);
        adapter.setIsDeleteViewGone(true);
        // The count is shown inside the label, so for 12 songs it reads "全部播放（12）".
        play_all_textview.setText("全部播放（"+adapter.getlist().size()+"）");
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new Song_item_adapter.OnItemClickListener() {
            @Override
            public void OnItemClick(int position, MusicData bean) {
                // Clicking a row highlights it, makes the whole list the play queue starting at
                // that song, and opens LrcActivity.
                adapter.setThisPosition(position);
                adapter.notifyDataSetChanged();
                PlayControl playControl = PlayControl.getInstance(Dan2Activity.this);
                playControl.setPlayList(adapter.getlist());
                playControl.startPlayData(bean);
                Intent it = new Intent(Dan2Activity.this, LrcActivity.class);
                startActivity(it);
            }

            @Override
            public void OnItemAddPlayList(int postion, MusicData bean) {
                // Adds just this one song to the existing queue instead of replacing it.
                PlayControl playControl = PlayControl.getInstance(Dan2Activity.this);
                ArrayList<MusicData> list = new ArrayList<>();
                list.add(bean);
                playControl.addPlayListData(list);
                Toast.makeText(context,"已加入播放列表！",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void OnItemAdd(int postion, MusicData bean) {
                ArrayList<MusicData> list = new ArrayList<>();
                list.add(bean);
                // Only SongBatchOperationActivityList.list is set on this path, so onResume does
                // not reload the adapter afterwards.
                SongBatchOperationActivityList.list = list;
                Intent it = new Intent(context, SongBatchOperationActivity.class);
                it.putExtra("type", "add-delete-download");
                it.putExtra("removeTitle",title);
                startActivity(it);
            }

            @Override
            public void OnItemDelete(int postion, MusicData bean) {
            }
        });
        // Marks the row of a track that was already playing before the list loaded, if that track
        // is in this list.
        onStateChange(PlayControlState.NextPlayMusicChange);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The instance is created or fetched before addBarView, which reads playBarView from it.
        PlayControl.getInstance((Activity) context);
        addBarView();
        // A non-null Dan2ActivityList.list replaces the adapter contents with a copy and is then
        // cleared, so each handed-back list is applied once. The label and the highlight are
        // refreshed to match the new contents.
        if (adapter!=null&&Dan2ActivityList.list!=null){
            adapter.getlist().clear();
            adapter.getlist().addAll((ArrayList<MusicData>)Dan2ActivityList.list.clone());
            adapter.notifyDataSetChanged();
            play_all_textview.setText("全部播放（" + adapter.getlist().size() + "）");
            Dan2ActivityList.list=null;
            onStateChange(PlayControlState.NextPlayMusicChange);
        }
        playControl = PlayControl.getInstance(this);
        // Registration is keyed by class name, and onDestroy removes the callback under the same
        // key.
        playControl.addCallBack(getClass().getName(), this);
    }
    @Override
    protected void onDestroy() {
        if (playControl!=null){
            playControl.removeCallBack(getClass().getName());
        }
        super.onDestroy();
    }
    private void addBarView() {
        // The play bar is a single view held by PlayControl and shared between screens. A View can
        // have only one parent, so it is removed from whatever container holds it before being
        // added here; otherwise addView would throw IllegalStateException.
        music_playbarLayout.removeAllViews();
        View v = PlayControl.getInstance((Activity) context).playBarView;
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        music_playbarLayout.addView(v);
    }
    @Override
    public void onStateChange(PlayControlState state) {
        if (state == PlayControlState.NextPlayMusicChange) {
            if (adapter!=null&&adapter.getlist()!=null&&recyclerView!=null&&playControl!=null){
                // -1 is used both when nothing is playing and when indexOf does not find the
                // playing track in this list; either way it goes unchanged to setThisPosition and
                // scrollToPosition.
                int posi=-1;
                if (playControl.CurrentPlayingData!=null){
                    posi=adapter.getlist().indexOf(playControl.CurrentPlayingData);
                }
                adapter.setThisPosition(posi);
                adapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(posi);
            }
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onPlaybackProgress(int progress) {

    }
}
