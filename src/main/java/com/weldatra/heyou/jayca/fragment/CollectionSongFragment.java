/*
 * Lists the songs held by the CreateDan row titled "我的收藏", newest first, and drives playback,
 * search, per-song actions and batch management from that list. init finds the header, buttons and
 * list, sets the row decoration and adapter callbacks, then calls shuaxin. shuaxin clears the
 * rows, shows loadingView and, after one second, calls shua, which reads that row through a
 * CreatePipe observer. shua keeps the CreateDan object it reads in createDan. delete edits and
 * saves that same object, so a delete depends on a finished load. MusicChange marks and scrolls to
 * the playing song. The static songFragment and the public isDelete let outside code reach this
 * instance and request a reload on onResume.
 */
package com.weldatra.heyou.jayca.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldatra.heyou.jayca.R;
import com.weldatra.heyou.jayca.activity.LrcActivity;
import com.weldatra.heyou.jayca.activity.SongBatchOperationActivity;
import com.weldatra.heyou.jayca.activity.SongScreenActivity;
import com.weldatra.heyou.jayca.adapter.Song_item_adapter;
import com.weldatra.heyou.jayca.data.CreateDan;
import com.weldatra.heyou.jayca.data.MusicData;
import com.weldatra.heyou.jayca.data.OrmMusicDBController;
import com.weldatra.heyou.jayca.utils.PlayControl;
import com.weldatra.heyou.jayca.utils.SongBatchOperationActivityList;
import com.weldatra.heyou.jayca.utils.SongScreenActivityList;
import com.privelin.CreatePipe;
import com.privelin.Mytool;

import java.util.ArrayList;
import java.util.Collections;

public class CollectionSongFragment extends Fragment {
    private TextView title;
    private RecyclerView recyclerView;
    private Song_item_adapter adapter;
    private Activity activity;
    /**
     * Header view that shows only while the list has songs. It is invisible at start, visible
     * after a successful load, and invisible again on a load error or when the last song is
     * deleted.
     */
    private View toubu;
    /**
     * Latest instance whose view was built; init assigns it each time and onDestroyView clears it
     * when the screen is finishing.
     */
    public static CollectionSongFragment songFragment;
    private View loadingView;
    private View kongView;
    private TextView play_all_textview;
    /**
     * Handle to the load started by the latest shua; shuaxin calls Closs on it before starting
     * another.
     */
    private CreatePipe.mThread mThread;
    /**
     * The CreateDan row read by the last shua; delete removes songs from its list and writes it
     * back with updata.
     */
    private CreateDan createDan;
    /**
     * When true, the next onResume resets it and reloads the list once.
     */
    public boolean isDelete;

    public static CollectionSongFragment newInstance() {
        return new CollectionSongFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.collection_songfm, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
    }

    private void init(View view) {
        songFragment = this;
        activity = getActivity();
        toubu = view.findViewById(R.id.toubu);
        toubu.setVisibility(View.INVISIBLE);
        loadingView = view.findViewById(R.id.loadingView);
        kongView = view.findViewById(R.id.kongView);
        // title and play_all_textview are looked up by the same id, so both fields refer to the
        // same TextView.
        title = (TextView) view.findViewById(R.id.play_all_textview);

        view.findViewById(R.id.music_play_all).setOnClickListener(new View.OnClickListener() {//播放全部
            @Override
            public void onClick(View v) {
                playAll();
            }
        });

        play_all_textview = (TextView) view.findViewById(R.id.play_all_textview);
        play_all_textview.setOnClickListener(new View.OnClickListener() {//播放全部
            @Override
            public void onClick(View v) {
                playAll();
            }
        });

        view.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        view.findViewById(R.id.batch).setOnClickListener(new View.OnClickListener() {//管理
            @Override
            public void onClick(View view) {
                // ArrayList.clone is shallow: the batch screen gets its own list object holding
                // the same MusicData items. The extras carry the caller type and the same title
                // that shua queries by.
                if (adapter != null && adapter.getlist() != null && adapter.getlist().size() > 0) {
                    SongBatchOperationActivityList.list = (ArrayList<MusicData>) adapter.getlist().clone();
                    Intent intent = new Intent(activity, SongBatchOperationActivity.class);
                    intent.putExtra("type", "CollectionSongFragment");
                    intent.putExtra("removeTitle", "我的收藏");
                    activity.startActivity(intent);
                }
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.RecyclerView);
        adapter = new Song_item_adapter(new ArrayList<>(), activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int position = parent.getChildLayoutPosition(view);
                // The branches are exclusive, so position 0 only gets the top inset from
                // Mytool.di2px(activity, 5). Only a later last row has its xian divider hidden and
                // gets the bottom inset from 90.
                if (position == 0) {
                    outRect.top = Mytool.di2px(activity, 5);
                } else if (position == adapter.getlist().size() - 1) {//最后一条的分割线不显示
                    view.findViewById(R.id.xian).setVisibility(View.GONE);
                    outRect.bottom = Mytool.di2px(activity, 90);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new Song_item_adapter.OnItemClickListener() {//条目点击事件
            @Override
            public void OnItemClick(int i, MusicData musicData) {
                // The tapped row is marked, and the player is given the whole shown list as its
                // play list. The tapped song then starts and LrcActivity opens.
                adapter.setThisPosition(i);
                adapter.notifyDataSetChanged();

                PlayControl playControl = PlayControl.getInstance(activity);
                playControl.setPlayList(adapter.getlist());
                playControl.startPlayData(musicData);

                Intent intent = new Intent(activity, LrcActivity.class);
                startActivity(intent);
            }

            @Override
            public void OnItemAddPlayList(int i, MusicData entry) {
                PlayControl playControl = PlayControl.getInstance(activity);
                // addPlayListData takes a list, so the single song is wrapped in a one-element
                // list.
                ArrayList<MusicData> songData = new ArrayList<>();
                songData.add(entry);
                playControl.addPlayListData(songData);//添加到播放列表
                Toast.makeText(activity, "已加入播放列表！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void OnItemDelete(int position, MusicData musicData) {
                // delete updates the stored CreateDan first. Then the row is dropped by position,
                // and the count is rebuilt from the new size, so 5 songs become "全部播放（4）". If that
                // was the last song, the empty view shows and the header hides.
                delete(musicData);
                adapter.getlist().remove(position);
                adapter.notifyDataSetChanged();
                play_all_textview.setText("全部播放（" + adapter.getlist().size() + "）");
                if (adapter.getlist().isEmpty()) {
                    kongView.setVisibility(View.VISIBLE);
                    toubu.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void OnItemAdd(int position, MusicData musicData) {
                // Opens the batch screen with a one-element list holding only this song, under the
                // same extras as the manage button.
                ArrayList<MusicData> dataList = new ArrayList<>();
                dataList.add(musicData);
                SongBatchOperationActivityList.list = dataList;
                Intent intent = new Intent(activity, SongBatchOperationActivity.class);
                intent.putExtra("type", "CollectionSongFragment");
                intent.putExtra("removeTitle", "我的收藏");
                activity.startActivity(intent);
            }
        });
        shuaxin();
    }

    /**
     * The screen gets a shallow clone of the shown list through SongScreenActivityList.list; an
     * empty list gives a toast instead.
     */
    private void search() {
        if (adapter.getlist() != null && adapter.getlist().size() > 0) {
            SongScreenActivityList.list = (ArrayList<MusicData>) adapter.getlist().clone();
            Intent intent = new Intent(activity, SongScreenActivity.class);
            startActivity(intent);
        } else {
            Toast.makeText(activity, "列表为空", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Playback starts at index 0, which after the reversal in shua is the newest song.
     */
    private void playAll() {
        if (adapter.getlist() != null && adapter.getlist().size() > 0) {
            PlayControl.getInstance(activity).setPlayList(adapter.getlist());
            PlayControl.getInstance(activity).startPlayData(adapter.getlist().get(0));
        } else {
            Toast.makeText(activity, "列表为空", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Besides clearing the rows, this resets thisPosition to -1 so no stale row stays marked while
     * loading. Returns at once if init has not built the adapter yet.
     */
    public void shuaxin() {
        if (adapter == null) {
            return;
        }
        if (mThread != null) {
            mThread.Closs();
        }
        kongView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        adapter.setThisPosition(-1);
        adapter.getlist().clear();
        adapter.notifyDataSetChanged();
        loadingView.postDelayed(new Runnable() {
            @Override
            public void run() {
                shua();
            }
        }, 1000);
    }

    private void shua() {
        CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
            @Override
            public Object onStart(CreatePipe.mThread thread) throws Exception {
                mThread = thread;
                OrmMusicDBController.getInstance().SetBaseDao(CreateDan.class);
                // Takes the first CreateDan whose title matches. Its song list is cloned before
                // reversing, so createDan keeps its stored order for delete and updata. Example:
                // stored A, B, C are added to the adapter as C, B, A.
                createDan = (CreateDan) OrmMusicDBController.getInstance().query("title", "我的收藏").get(0);
                ArrayList<MusicData> dataList = (ArrayList<MusicData>) createDan.getList().clone();
                if (dataList != null && dataList.size() > 0) {
                    Collections.reverse(dataList);
                    // onStart adds the songs to the adapter's list itself and returns null; onNext
                    // only refreshes the views from what was added here. An empty song list is
                    // thrown, so it ends in onError.
                    adapter.getlist().addAll(dataList);
                } else {
                    throw new Exception("null");
                }
                return null;
            }

            @Override
            public void onNext(Object o) throws Exception {
                adapter.notifyDataSetChanged();
                loadingView.setVisibility(View.GONE);
                kongView.setVisibility(View.GONE);
                // The count in the text comes from the list size after loading, e.g. 12 songs give
                // "全部播放（12）".
                play_all_textview.setText("全部播放（" + adapter.getlist().size() + "）");
                toubu.setVisibility(View.VISIBLE);

                // shuaxin cleared the marked row, so the song the player reports as current is
                // marked again after each load.
                MusicChange(PlayControl.getInstance(activity).CurrentPlayingData);
            }

            @Override
            public void onError(Exception e) throws Exception {
                e.printStackTrace();
                Mytool.logs(e.toString());
                loadingView.setVisibility(View.GONE);
                kongView.setVisibility(View.VISIBLE);

                toubu.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * ArrayList.remove(Object) drops the first element that equals musicData. The changed
     * createDan is then saved with updata, so createDan must already have been loaded by shua.
     */
    public void delete(MusicData musicData) {
        OrmMusicDBController.getInstance().SetBaseDao(CreateDan.class);
        createDan.getList().remove(musicData);
        OrmMusicDBController.getInstance().updata(createDan);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null && isDelete) {
            isDelete = false;
            shuaxin();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The check for this means a newer instance that has already set songFragment is not
        // cleared when an older one's view is torn down.
        if (songFragment == this && activity.isFinishing()) {
            songFragment = null;
        }
    }

    /**
     * Marks the row equal to musicData and scrolls to it. If the song is third in the list,
     * position 2 is marked. A null musicData or a song not in the list gives -1, so no row is
     * marked.
     */
    public void MusicChange(MusicData musicData) {
        if (adapter == null || recyclerView == null || adapter.getlist() == null) {
            return;
        }
        int position = -1;
        if (musicData != null) {
            position = adapter.getlist().indexOf(musicData);
        }
        adapter.setThisPosition(position);
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(position);
    }
}
