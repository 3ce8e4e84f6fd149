/*
 * Searches the songs of "我的收藏", held in the static SongScreenActivityList.list, by title or
 * singer, and shows the matches in a list whose rows can be played, queued, deleted or added to a
 * sheet. The screen opens empty with the keyboard up. Search filters through CreatePipe: onStart
 * builds the matches, and onNext or onError switches between the list, the loading view and the
 * empty view. As a PlayControl callback, registered in onResume and removed in onDestroy, it
 * re-marks the playing song whenever the track changes. The batch and add actions pass songs to
 * SongBatchOperationActivity through a static list plus intent extras.
 */
package com.weldatra.heyou.jayca.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldatra.heyou.jayca.R;
import com.weldatra.heyou.jayca.adapter.Song_item_adapter;
import com.weldatra.heyou.jayca.data.MusicData;
import com.weldatra.heyou.jayca.fragment.CollectionSongFragment;
import com.weldatra.heyou.jayca.utils.PlayControl;
import com.weldatra.heyou.jayca.utils.PlayControlState;
import com.weldatra.heyou.jayca.utils.SongBatchOperationActivityList;
import com.weldatra.heyou.jayca.utils.SongScreenActivityList;
import com.privelin.CreatePipe;
import com.privelin.Mytool;

import java.util.ArrayList;

/**
 * 单独打开我的收藏界面
 */
public class SongScreenActivity extends AppCompatActivity implements PlayControl.CallBack {

    private LinearLayout music_playbarLayout;
    private RecyclerView recyclerView;//列表
    private Song_item_adapter adapter;//我的收藏列表
    private Context context;

    /**
     * Set in onResume; onStateChange does nothing while it is still null.
     */
    private PlayControl playControl;

    private EditText editText; //搜索

    private View loadingView;
    /**
     * Shown when a search finds nothing or fails.
     */
    private View kongView;
    /**
     * Hidden until a search returns matches, and hidden again whenever a search finds none.
     */
    private View toubu;//头部

    /**
     * Handle of the running search; each new search closes the previous one first.
     */
    private CreatePipe.mThread mThread;
    /**
     * When set, the next onResume clears it and reruns Search with the text still in the box.
     */
    public boolean isDelete;
    private TextView play_all_textview;
    private TextView jiaodian;//搜索框焦点
    /**
     * Static reference to the live instance, set in init.
     */
    public static SongScreenActivity activity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_screen);
        Mytool.setTranslucentStatus(this,false);  //开启状态栏沉浸式
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//状态栏图标改为深色
        init();
    }

    private void init(){

        activity = this;
        context = this;


        toubu = findViewById(R.id.toubu);
        toubu.setVisibility(View.INVISIBLE);

        music_playbarLayout = (LinearLayout) findViewById(R.id.music_playbar);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//返回
                finish();
            }
        });

        loadingView = findViewById(R.id.loadingView);
        kongView = findViewById(R.id.kongView);

        jiaodian = (TextView) findViewById(R.id.jiaodian);
        editText = (EditText) findViewById(R.id.EditText);
        try {
            // getCompoundDrawables()[0] is the left drawable; if the layout sets none it is null,
            // setBounds throws, and the catch only logs it.
            Drawable drawable = editText.getCompoundDrawables()[0];//左边添加图片
            // Sizes the icon to a 17dp square; setCompoundDrawables draws with the bounds already
            // set on the drawable.
            int di2px = Mytool.di2px(context,17);
            drawable.setBounds(0,0,di2px,di2px);
            editText.setCompoundDrawables(drawable, null, null, null);
        }catch (Exception e){
            e.printStackTrace();
            Mytool.logs(e.toString());
        }
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action triggers a search; returning false for other
                // actions leaves them to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH){//搜索
                    Search();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.sou).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//搜索
                Search();
            }
        });




        /** 播放全部 */
        findViewById(R.id.music_play_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAll();
            }
        });
        play_all_textview = (TextView) findViewById(R.id.play_all_textview);
        play_all_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAll();
            }
        });
        findViewById(R.id.batch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//管理
                if (adapter != null && adapter.getlist() != null && adapter.getlist().size() > 0){
                    // Only a non-empty result list can be managed. A shallow copy goes through the
                    // static holder, and the extras name this screen and the sheet "我的收藏".
                    SongBatchOperationActivityList.list = (ArrayList<MusicData>) adapter.getlist().clone();
                    Intent intent = new Intent(SongScreenActivity.this.context, SongBatchOperationActivity.class);
                    intent.putExtra("type","SongScreenActivity");
                    intent.putExtra("removeTitle","我的收藏");
                    SongScreenActivity.this.startActivity(intent);
                }
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.RecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // 列表首尾留白,最后一项隐藏分割线
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent ,@NonNull RecyclerView.State state) {
                int itemPosition = parent.getChildLayoutPosition(view);
                // The first row gets 5dp above it and returns, so the last-row branch is checked
                // only from position 1 on.
                if (itemPosition == 0){
                    outRect.top = Mytool.di2px(context,5);
                    return;
                }
                // The last row hides its divider view "xian" and gets 90dp below it.
                if (itemPosition == adapter.getlist().size() -1){
                    view.findViewById(R.id.xian).setVisibility(View.GONE);
                    outRect.bottom = Mytool.di2px(context,90);
                    return;
                }
            }
        });
        adapter = new Song_item_adapter(new ArrayList<>(), context);
        recyclerView.setAdapter(adapter);
        // 列表item点击监听【播放】【加入播放列表】【删除】【添加到歌单】
        adapter.setOnItemClickListener(new Song_item_adapter.OnItemClickListener() {

                                           @Override
                                           public void OnItemClick(int position, MusicData data) {
                                               // setThisPosition marks the tapped row, and
                                               // notifyDataSetChanged rebinds every row so the old
                                               // mark is cleared.
                                               adapter.setThisPosition(position);
                                               adapter.notifyDataSetChanged();
                                               // The player gets a copy of the whole filtered list, so
                                               // playback continues through the search results.
                                               PlayControl.getInstance((Activity) context).setPlayList((ArrayList<MusicData>) adapter.getlist().clone());
                                               PlayControl.getInstance((Activity) context).startPlayData(adapter.getlist().get(position));
                                           }

                                           @Override
                                           public void OnItemAddPlayList(int position, MusicData data) {
                                               PlayControl instance = PlayControl.getInstance((Activity) context);
                                               // The single song is wrapped in a new list because
                                               // addPlayListData takes a list; only addPlayListData
                                               // is called here, not startPlayData.
                                               ArrayList<MusicData> list = new ArrayList<>();
                                               list.add(data);
                                               instance.addPlayListData(list);
                                               Toast.makeText(context, "已加入播放列表！",Toast.LENGTH_SHORT).show();
                                           }

                                           @Override
                                           public void OnItemDelete(int position, MusicData data) {
                                               // The row is removed in three places: the shown
                                               // results, the search source in
                                               // SongScreenActivityList, and the fragment's data.
                                               // All rows are rebound so each keeps its new position.
                                               adapter.getlist().remove(position);
                                               adapter.notifyDataSetChanged();
                                               SongScreenActivityList.list.remove(data);

                                               CollectionSongFragment.songFragment.delete(data);

                                               CollectionSongFragment.songFragment.isDelete = true;
                                           }

                                           @Override
                                           public void OnItemAdd(int position, MusicData data) {
                                               //进,传入列表list
                                               ArrayList<MusicData> list = new ArrayList<>();
                                               // The extras are the same as for the batch button,
                                               // but the holder carries only the tapped song.
                                               list.add(data);
                                               SongBatchOperationActivityList.list = list;
                                               Intent intent = new Intent(SongScreenActivity.this.context, SongBatchOperationActivity.class);
                                               intent.putExtra("type","SongScreenActivity");
                                               intent.putExtra("removeTitle","我的收藏");
                                               SongScreenActivity.this.startActivity(intent);
                                           }
                                       });
        // post defers the focus and keyboard request until the view is attached; asking for the
        // keyboard earlier in onCreate may have no effect.
        editText.post(new Runnable() {
            @Override
            public void run() {
                disableShowInput(editText);
            }
        });
    }

    /**
     * 点击【全部播放】
     */
    private void playAll(){
        // Copies the shown results into the play list and starts from the first one; with no
        // results nothing happens.
        if (adapter.getlist() != null && adapter.getlist().size() > 0){

            PlayControl.getInstance((Activity) context).setPlayList((ArrayList<MusicData>) adapter.getlist().clone());
            PlayControl.getInstance((Activity) context).startPlayData(adapter.getlist().get(0));
        }
    }
    /**
     * 点击搜索按钮或回车键搜索
     */
    private void Search(){
        // The query is trimmed, and an empty or blank box only shows a toast. Example: "  abc "
        // searches for "abc".
        if (editText.getText() != null && editText.getText().toString().trim().length() >0){
            final String title = editText.getText().toString().trim();
            //收起键盘
            exit();
            // Writes back the trimmed text and puts the cursor at its end.
            editText.setText(title);
            editText.setSelection(editText.getText().toString().length());
            if (jiaodian != null){
                // Moving focus to the jiaodian view takes it off the EditText once the search
                // starts.
                jiaodian.setFocusable(true);
                jiaodian.setFocusableInTouchMode(true);
                jiaodian.requestFocus();
            }

            if (mThread != null){
                mThread.Closs();
            }
            //列表
            adapter.setThisPosition(-1);
            adapter.getlist().clear();
            adapter.notifyDataSetChanged();

            loadingView.setVisibility(View.VISIBLE);
            kongView.setVisibility(View.GONE);

            CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver(){

                @Override
                public Object onStart(CreatePipe.mThread mThread) throws Exception {
                    SongScreenActivity.this.mThread = mThread;


                    ArrayList<MusicData> search_list = new ArrayList<>();

                    // Scans the static search source, not the shown results, so each search starts
                    // from all remaining favourites.
                    ArrayList<MusicData> list = SongScreenActivityList.list;
                    //按歌名或歌手搜索
                    for (MusicData item : list){
                        // indexOf is a case-sensitive substring test. A title match wins, and the
                        // else-if keeps a song from being added twice when its singer also
                        // matches. Example: the query "爱" adds a song titled "爱情" once, even if
                        // its singer name also contains "爱".
                        if (item.title != null && item.title.indexOf(title) != -1){
                            search_list.add(item);
                        }else if (item.singer != null && item.singer.indexOf(title) != -1){
                            search_list.add(item);
                        }
                    }

                    if (search_list.size() <= 0){
                        // No matches are reported by throwing, so onError shows the empty view
                        // instead of an empty list.
                        throw new Exception("null");
                    }

                    // The adapter list and the full refresh are both updated in onNext.
                    return search_list;
                }

                @Override
                public void onNext(Object o) throws Exception {
                    adapter.getlist().clear();
                    adapter.getlist().addAll((ArrayList<MusicData>) o);
                    // Recomputes the highlighted row on the UI thread so the song now playing is
                    // marked within the new results.
                    onStateChange(PlayControlState.NextPlayMusicChange);
                    adapter.notifyDataSetChanged();
                    loadingView.setVisibility(View.GONE);
                    kongView.setVisibility(View.GONE);
                    toubu.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(Exception e) throws Exception {
                    //onStart 出现异常时回调这里
                    e.printStackTrace();
                    Mytool.logs(e.toString());
                    // This also runs for real failures, which therefore look the same as a search
                    // with no matches.
                    loadingView.setVisibility(View.GONE);
                    kongView.setVisibility(View.VISIBLE);
                    toubu.setVisibility(View.INVISIBLE);
                }

            });

        }else Toast.makeText(context, "搜索内容不能为空",Toast.LENGTH_SHORT).show();
    }
    /**
     * 隐藏键盘
     */
    private void exit() {
        try {
            // Uses the decor view's window token, so the keyboard is hidden whichever view holds
            // focus.
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            if(inputMethodManager!=null) {
                inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
        }catch (Exception e){
            e.printStackTrace();
            Mytool.logs(e.toString());
        }
    }

    //弹出键盘(获取焦点)
    public void disableShowInput(EditText view) {
        try {
            // Focus is requested first because showSoftInput acts on the view that has input
            // focus; any exception is logged and ignored.
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, 0);
        }catch (Exception e){
            e.printStackTrace();
            Mytool.logs(e.toString());
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        PlayControl.getInstance((Activity) context);
        addBarView();//播放控件，可获取播放状态

        // A pending deletion reruns Search once with the box's current text; if the box is blank,
        // this shows the empty-query toast instead.
        if (isDelete && adapter != null){
            isDelete = false;
            Search();
        }
        // 添加接口回调
        playControl = PlayControl.getInstance(this);
        // Registered on every resume under the class name, the same key that onDestroy passes to
        // removeCallBack.
        playControl.addCallBack(this.getClass().getName(),this);
    }

    @Override
    protected void onDestroy() {
        if (playControl != null)
            playControl.removeCallBack(this.getClass().getName());
        // Cleared only while it still points to this instance and the activity is finishing, so a
        // newer instance's reference is kept.
        if (activity == this && isFinishing())
            activity = null;
        super.onDestroy();
    }

    private void addBarView(){
        music_playbarLayout.removeAllViews();
        View playBarView = PlayControl.getInstance((Activity) context).playBarView;
        // The play bar belongs to PlayControl and is shared. A view may have only one parent, so
        // the bar is taken out of its previous container, which loses all its children, before it
        // is added here.
        ViewGroup parent = (ViewGroup)playBarView.getParent();
        if (parent!=null){
            parent.removeAllViews();
        }
        music_playbarLayout.addView(playBarView);
    }

    public void delete(MusicData data){

        //从收藏数据中删除
        SongScreenActivityList.list.remove(data);
    }

    @Override
    public void onStateChange(PlayControlState state) {
        {
            if (state == PlayControlState.NextPlayMusicChange){
                // Does nothing before onResume has set playControl or while no results are shown.
                if (adapter != null && recyclerView != null && playControl != null && adapter.getlist() != null && adapter.getlist().size()>0){
                    int thisPosition = -1;
                    if ( playControl.CurrentPlayingData != null)
                        thisPosition = adapter.getlist().indexOf(playControl.CurrentPlayingData);
                    adapter.setThisPosition(thisPosition);
                    adapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(thisPosition);
                }
            }

        }
    }

    @Override
    public void onPlaybackProgress(int progress) {

    }
    @Override
    protected void onPause() {
        super.onPause();
    }
}
