/*
 * Shows an online song sheet passed in as a MusicData "data" extra. It loads the sheet's tracks
 * through MusicTransManager's parser and lets the user play them, queue single songs, open the
 * batch screen and toggle whether the sheet is saved as a favourite. init validates the extra,
 * then starts a CreatePipe job that checks the DanShouCang table for the sheet's url to set
 * isLike, then fetches the track list; onNext passes a non-empty result to setData. onResume
 * attaches the shared play bar and registers for PlayControl callbacks, and onStateChange moves
 * the highlight to the playing track.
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
import com.weldatra.heyou.jayca.data.DanShouCang;
import com.weldatra.heyou.jayca.data.MusicData;
import com.weldatra.heyou.jayca.data.OrmMusicDBController;
import com.weldatra.heyou.jayca.interfaces.MusicTransManager;
import com.weldatra.heyou.jayca.utils.PlayControl;
import com.weldatra.heyou.jayca.utils.PlayControlState;
import com.weldatra.heyou.jayca.utils.SongBatchOperationActivityList;
import com.privelin.CreatePipe;
import com.privelin.Mytool;

import java.util.ArrayList;

public class DanActivity extends AppCompatActivity implements PlayControl.CallBack {
    private RecyclerView recyclerView;
    /**
     * The validated sheet; its url is both the key of its favourites row and the address handed to
     * the playlist parser.
     */
    private MusicData intentData;
    private View loadingView;
    private Context context;
    private PlayControl playControl;
    private LinearLayout music_playbarLayout;
    private View toubu;
    /**
     * Mirrors whether a DanShouCang row with this url exists; it is set by the loading job and
     * then flipped by the like button.
     */
    private boolean isLike;
    private ImageView like;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dan);
        init();
    }
    private void init(){
        Mytool.setTranslucentStatus(this,false);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // Two guards close the screen early: this one for a missing extra, and the next one for a
        // sheet without url, image or title, each of which is used below.
        if (getIntent().getSerializableExtra("data")==null){
            Toast.makeText(getApplicationContext(),"获取歌单信息失败，请重试！",Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        toubu=findViewById(R.id.toubu);
        // The header stays hidden until setData, so it only appears once tracks have loaded.
        toubu.setVisibility(View.INVISIBLE);
        MusicData data = (MusicData) getIntent().getSerializableExtra("data");
        intentData = data;
        if (intentData == null || TextUtils.isEmpty(intentData.url) || TextUtils.isEmpty(intentData.getImg()) || TextUtils.isEmpty(intentData.title)) {
            Toast.makeText(getApplicationContext(), "获取歌单信息失败，请重试！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        context = this;
        music_playbarLayout = (LinearLayout) findViewById(R.id.music_playbar);
        loadingView = findViewById(R.id.loadingView);
        like=(ImageView)findViewById(R.id.like);
        // Any non-null "shoucang" extra hides the like button, so a sheet opened that way cannot
        // be toggled here.
        if (getIntent().getStringExtra("shoucang")!=null){
            like.setVisibility(View.GONE);
        }
        // The blurred background comes from the sheet's own image.
        Mytool.WithBlurTransformationView(context, intentData.getImg(), findViewById(R.id.bbbb));
        ((TextView) findViewById(R.id.title)).setText(intentData.title);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadingView.setVisibility(View.VISIBLE);
        //获取列表数据
        CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
            @Override
            public Object onStart(CreatePipe.mThread mythread) throws Exception {
                OrmMusicDBController.getInstance().SetBaseDao(DanShouCang.class);
                ArrayList list=(ArrayList) OrmMusicDBController.getInstance().query("url",intentData.url);
                // A non-empty query result means the sheet is already saved.
                if (list!=null&&list.size()>0){
                    isLike=true;
                }else{
                    isLike=false;
                }
                // View changes must run on the main thread, so the icon update is posted with
                // runOnUiThread while the job goes on to fetch the tracks.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setlike();
                    }
                });
                //获取歌单列表
                ArrayList<MusicData> playListArrayList = MusicTransManager.getInstance().musicParse.getSongSheetPlaylist(intentData.url);
                return playListArrayList;
            }
            @Override
            public void onNext(Object data) throws Exception {
                ArrayList<MusicData> list=(ArrayList<MusicData>) data;
                if (list!=null&&list.size()>0) {
                    setData(list);
                }else{
                    // An empty or null track list becomes an exception, so setData always gets at
                    // least one song.
                    throw new Exception("null");
                }
            }
            @Override
            public void onError(Exception e) throws Exception {
                e.printStackTrace();
                Mytool.logs(e.toString());
                loadingView.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(),"获取歌单信息失败，请重试！",Toast.LENGTH_SHORT).show();
                // Any failure, including a failed parse, closes the screen.
                finish();
            }
        });

    }

    /**
     * Chooses sc2 for a saved sheet and sc1 otherwise; the like click handler sets the same two
     * drawables directly.
     */
    private void setlike() {
        if (isLike){
            like.setImageResource(R.drawable.sc2);
        }else{
            like.setImageResource(R.drawable.sc1);
        }
    }


    private Song_item_adapter adapter;

    private void setData(ArrayList<MusicData> list) {
        loadingView.setVisibility(View.GONE);
        toubu.setVisibility(View.VISIBLE);
        TextView play_all_textview = (TextView) findViewById(R.id.play_all_textview);
        ImageView play = (ImageView) findViewById(R.id.music_play_all);
        play_all_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both play-all handlers check that the list is non-empty, then replace the queue
                // and start at the first song.
                if (adapter.getlist()!=null&&adapter.getlist().size()>0){
                    PlayControl.getInstance(DanActivity.this).setPlayList(adapter.getlist());
                    PlayControl.getInstance(DanActivity.this).startPlayData(adapter.getlist().get(0));
                }

            }
        });
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.getlist()!=null&&adapter.getlist().size()>0) {
                    PlayControl.getInstance(DanActivity.this).setPlayList(adapter.getlist());
                    PlayControl.getInstance(DanActivity.this).startPlayData(adapter.getlist().get(0));
                }
            }
        });
        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle checks the flag, updates the table, and then updates the flag and
                // icon. Unliking looks the sheet up by url again and deletes only the first
                // matching row by id. Liking inserts a new row holding the url, the whole
                // MusicData and the current song count, for example 12 for a 12-track sheet.
                if (isLike){
                    // The DAO is switched in each branch because the controller's current entity
                    // class is shared state.
                    OrmMusicDBController.getInstance().SetBaseDao(DanShouCang.class);
                    ArrayList list=(ArrayList) OrmMusicDBController.getInstance().query("url",intentData.url);
                    if (list!=null&&list.size()>0){
                        OrmMusicDBController.getInstance().deleteById(((DanShouCang) list.get(0)).getId());
                    }
                    like.setImageResource(R.drawable.sc1);
                    isLike=false;
                }else{
                    OrmMusicDBController.getInstance().SetBaseDao(DanShouCang.class);
                    DanShouCang cang=new DanShouCang();
                    cang.setUrl(intentData.url);
                    cang.setMusicData(intentData);
                    cang.setSize(adapter.getlist().size());
                    OrmMusicDBController.getInstance().add(cang);
                    like.setImageResource(R.drawable.sc2);
                    isLike=true;
                }

            }
        });
        findViewById(R.id.batch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter!=null&&adapter.getlist().size()>0) {
                    // Mode "all" is passed without a playlist title, and no copy goes to
                    // Dan2ActivityList, so this screen never reloads its list on return.
                    SongBatchOperationActivityList.list= (ArrayList<MusicData>) adapter.getlist().clone();
                    Intent it = new Intent(context, SongBatchOperationActivity.class);
                    it.putExtra("type", "all");
                    startActivity(it);
                }
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.RecyclerView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // With 12 songs, row 0 gets 15 dp above it, and row 11 gets 80 dp below it with its "xian"
        // view hidden. With one song, only the first branch runs.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int position = parent.getChildLayoutPosition(view);
                if (position==0){
                    outRect.top= Mytool.di2px(context,15);
                } else if (position == adapter.getlist().size() - 1) {
                    view.findViewById(R.id.xian).setVisibility(View.GONE);
                    outRect.bottom = Mytool.di2px(context, 80);
                }
            }
        });
        adapter = new Song_item_adapter(list, context);
        adapter.setIsDeleteViewGone(true);
        // For 12 songs the label reads "全部播放（12）".
        play_all_textview.setText("全部播放（" + adapter.getlist().size() + "）");
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new Song_item_adapter.OnItemClickListener() {
            @Override
            public void OnItemClick(int position, MusicData bean) {
                // Clicking a row highlights it, makes the whole list the play queue starting at
                // that song, and opens LrcActivity.
                adapter.setThisPosition(position);
                adapter.notifyDataSetChanged();
                PlayControl playControl = PlayControl.getInstance(DanActivity.this);
                playControl.setPlayList(adapter.getlist());
                playControl.startPlayData(bean);
                Intent it = new Intent(DanActivity.this, LrcActivity.class);
                startActivity(it);
            }

            @Override
            public void OnItemAddPlayList(int postion, MusicData bean) {
                // Appends just this song to the existing queue rather than replacing it.
                PlayControl playControl = PlayControl.getInstance(DanActivity.this);
                ArrayList<MusicData> list = new ArrayList<>();
                list.add(bean);
                playControl.addPlayListData(list);
                Toast.makeText(context,"已加入播放列表！",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void OnItemAdd(int postion, MusicData bean) {
                ArrayList<MusicData> list = new ArrayList<>();
                list.add(bean);
                // The batch screen receives a one-song list in the same mode as the batch button.
                SongBatchOperationActivityList.list = list;
                Intent it = new Intent(context, SongBatchOperationActivity.class);
                it.putExtra("type", "all");
                startActivity(it);
            }

            @Override
            public void OnItemDelete(int postion, MusicData bean) {
            }
        });
        // Marks the row of a track that was already playing, if that track is in this sheet.
        onStateChange(PlayControlState.NextPlayMusicChange);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The instance is created or fetched before addBarView reads its playBarView.
        PlayControl.getInstance((Activity) context);
        addBarView();
        playControl = PlayControl.getInstance(this);
        // Keyed by class name; onDestroy removes the callback under the same key.
        playControl.addCallBack(getClass().getName(), this);
    }

    @Override
    protected void onDestroy() {
        if (playControl != null) {
            playControl.removeCallBack(getClass().getName());
        }
        super.onDestroy();
    }

    private void addBarView() {
        // The shared play bar can have only one parent, so it is detached from its current
        // container before being added here; otherwise addView would throw IllegalStateException.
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
            if (playControl != null && adapter != null && adapter.getlist() != null && recyclerView != null) {
                // -1 covers both nothing playing and a track that indexOf does not find in this
                // sheet, and it is passed on unchanged.
                int posi = -1;
                if (playControl.CurrentPlayingData != null) {
                    posi = adapter.getlist().indexOf(playControl.CurrentPlayingData);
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
