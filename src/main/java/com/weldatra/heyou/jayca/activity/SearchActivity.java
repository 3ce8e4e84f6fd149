/*
 * Runs a song search screen: text search, a tappable hot-search grid and a tappable history of
 * past searches all lead to go(), which records the title in the SouLiShiData table and calls
 * starSearch for the first page of results. Results come from MusicTransManager's musicParse using
 * one of two sources, "QQ" or "WY", chosen by isQQ. Scrolling to the list footer calls gengduo to
 * append further pages, with page or offset tracking progress. Playback goes through the
 * PlayControl singleton: the activity registers itself as a callback in onResume, and
 * onStateChange highlights whichever listed song is playing.
 */
package com.weldatra.heyou.jayca.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldatra.heyou.jayca.R;
import com.weldatra.heyou.jayca.adapter.Search_DanList_Footer_Adapter;
import com.weldatra.heyou.jayca.data.MusicData;
import com.weldatra.heyou.jayca.data.OrmMusicDBController;
import com.weldatra.heyou.jayca.data.SouLiShiData;
import com.weldatra.heyou.jayca.interfaces.MusicTransManager;
import com.weldatra.heyou.jayca.utils.PlayControl;
import com.weldatra.heyou.jayca.utils.PlayControlState;
import com.weldatra.heyou.jayca.utils.SongBatchOperationActivityList;
import com.weldatra.heyou.jayca.view.TagContainerLayout;
import com.weldatra.heyou.jayca.view.TagView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.privelin.CreatePipe;
import com.privelin.Mytool;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Also acts as a PlayControl callback, so the result list can mark and scroll to the current song
 * whenever playback moves to another one.
 */
public class SearchActivity extends AppCompatActivity implements PlayControl.CallBack {
    private FloatingActionButton floatingActionButton;
    private EditText editText;
    private AlertDialog dialog;
    private String soutitle; //搜索的标题
    private boolean isQQ;// true为qq  false为网易
    /**
     * Paging cursors for the two sources: page starts at 1 for "QQ" and offset starts at 0 for
     * "WY", and go() resets both for each new title.
     */
    private int page, offset;
    /**
     * isGengDuoEnd is set once a load-more returns nothing, and the footer then shows its end
     * text; isJinRu blocks a second gengduo while one is in flight.
     */
    private boolean isGengDuoEnd, isJinRu;
    private PlayControl playControl;
    private Context context;
    /**
     * Handle of the most recently started pipe task, so a new search or load-more can call Closs
     * on it before starting.
     */
    private CreatePipe.mThread mThread;
    private LinearLayout music_playbarLayout;
    private View loadingView, topPlayRelativeLayout, kongView;
    private RecyclerView remenRecyclerView;
    private TagContainerLayout lishiTagContainerLayout;
    private Search_DanList_Footer_Adapter adapter;
    private RecyclerView listRecyclerView;
    /**
     * jiaodian is given focus after a search and on resume, which takes focus away from the search
     * field.
     */
    private TextView play_all_textview, jiaodian;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Sets a white status bar with dark icons before init wires up the views.
        Mytool.setTranslucentStatus(this,false);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.WHITE);
        init();
    }

    private void init() {
        context = this;
        music_playbarLayout = findViewById(R.id.music_playbar);
        topPlayRelativeLayout = findViewById(R.id.topPlayRelativeLayout);
        listRecyclerView = findViewById(R.id.listRecyclerView);
        loadingView = findViewById(R.id.loadingView);
        kongView = findViewById(R.id.kongView);
        floatingActionButton = findViewById(R.id.FloatingActionButton);
        lishiTagContainerLayout = findViewById(R.id.lishiTagContainerLayout);
        remenRecyclerView = findViewById(R.id.RecyclerView);
        jiaodian = findViewById(R.id.jiaodian);
        editText = findViewById(R.id.EditText);
        play_all_textview = findViewById(R.id.play_all_textview);
        try {
            // Resizes the field's left compound drawable to 17dp square; if there is none, the
            // resulting exception is caught and logged instead of stopping setup.
            Drawable drawable = editText.getCompoundDrawables()[0];
            drawable.setBounds(0, 0, Mytool.di2px(context, 17), Mytool.di2px(context, 17));
            editText.setCompoundDrawables(drawable, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            Mytool.logs(e.toString());
        }

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Each fresh screen starts on the "QQ" source with paging reset and no load-more pending.
        isQQ = true;
        page = 1;
        offset = 0;
        isGengDuoEnd = false;
        isJinRu = false;

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView tval, int actionId, KeyEvent event) {
                // The keyboard's search key runs the same path as the search button, and the
                // action is consumed only for IME_ACTION_SEARCH.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Search();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.souTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Search();
            }
        });
        findViewById(R.id.qingchu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Points the shared controller at the history table before wiping it, then redraws
                // the now-empty tag list.
                OrmMusicDBController.getInstance().SetBaseDao(SouLiShiData.class);
                OrmMusicDBController.getInstance().deleteAll();
                loadLishi();
            }
        });

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSwitch();
            }
        });


        // The hot list loads in the background, while history is read and shown straight away.
        loadRemen();
        loadLishi();

        // The adapter starts with an empty list that later searches clear and refill in place, so
        // every handler below reads the same GetList() instance.
        adapter = new Search_DanList_Footer_Adapter(new ArrayList<MusicData>(), context);
        listRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        listRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Adds 15dp above the first row only.
                if (parent.getChildLayoutPosition(view) == 0) {
                    outRect.top = Mytool.di2px(context, 15);
                }
            }
        });
        adapter.setOnItemClickListener(new Search_DanList_Footer_Adapter.OnItemClickListener() {
            @Override
            public void OnFooter(View holder, TextView nullTextView, TextView errorTextView) {
                // With no results the footer is hidden and no load-more starts, so an empty search
                // never triggers paging.
                if (adapter.GetList().size() <= 0) {
                    holder.setVisibility(View.GONE);
                    return;
                }
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.getLayoutParams();
                // Gives the footer a 90dp bottom margin, leaving blank space below the last row.
                layoutParams.bottomMargin = Mytool.di2px(context, 90);
                holder.setLayoutParams(layoutParams);
                if (isGengDuoEnd) {
                    nullTextView.setVisibility(View.VISIBLE);
                    return;
                }
                // Binding the footer is what starts the next page, so reaching the end of the list
                // loads more.
                gengduo(holder, nullTextView, errorTextView);
            }

            @Override
            public void OnItemClick(View v, int position) {
                adapter.setThisPosition(position);
                adapter.notifyDataSetChanged();
                // Hands PlayControl a clone of the result list, so later appends by gengduo do not
                // change the list that is already queued.
                playControl.setPlayList((ArrayList<MusicData>) adapter.GetList().clone());
                playControl.startPlayData(adapter.GetList().get(position));
                // After playback starts, opens the lyrics screen.
                startActivity(new Intent(context, LrcActivity.class));
            }


            @Override
            public void OnItemAddPlayList(View v, int position) {
                // Wraps the single tapped song in a list because addPlayListData takes a list.
                ArrayList<MusicData> lists = new ArrayList<>();
                lists.add(adapter.GetList().get(position));
                playControl.addPlayListData(lists);
                Toast.makeText(context, "已加入播放列表！", Toast.LENGTH_SHORT).show();
            }
        });
        listRecyclerView.setAdapter(adapter);

        play_all_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAll();
            }
        });
        findViewById(R.id.music_play_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAll();
            }
        });

        findViewById(R.id.batch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter == null || adapter.GetList() == null || adapter.GetList().size() <= 0) {
                    return;
                }
                // Passes a copy of all results through the static
                // SongBatchOperationActivityList.list field, with type "all", instead of through
                // the intent.
                SongBatchOperationActivityList.list = (ArrayList<MusicData>) adapter.GetList().clone();
                Intent intent = new Intent(context, SongBatchOperationActivity.class);
                intent.putExtra("type", "all");
                startActivity(intent);
            }
        });

        // Posted so the field is laid out before it takes focus and the keyboard is asked to open.
        editText.post(new Runnable() {
            @Override
            public void run() {
                disableShowInput(editText);
            }
        });

    }

    /**
     * Despite the name, this focuses the field and asks the input method to show the keyboard; any
     * failure is only logged.
     */
    public void disableShowInput(EditText editText) {
        try {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, 0);
        } catch (Exception e) {
            e.printStackTrace();
            Mytool.logs(e.toString());
        }

    }

    /**
     * Does nothing until onResume has set playControl and there is at least one result; then the
     * whole list replaces the play queue and the first song starts.
     */
    private void playAll() {
        if (playControl != null) {
            if (adapter != null) {
                if (adapter.GetList() != null && adapter.GetList().size() > 0) {
                    playControl.setPlayList((ArrayList<MusicData>) adapter.GetList().clone());
                    playControl.startPlayData(adapter.GetList().get(0));
                }
            }
        }
    }

    /**
     * Fetches the next page and appends it. The "QQ" source asks for page + 1, and "WY" asks for
     * offset + 20. Example: after the first "WY" search offset is 0, so this asks for 20 and on
     * success sets offset to 20, and the next call asks for 40.
     */
    private void gengduo(final View holder, final TextView nullTextView, final TextView errorTextView) {
        // isJinRu stops repeated footer binds from starting parallel loads; it is cleared on a
        // successful append or an error.
        if (isJinRu) return;
        isJinRu = true;
        if (mThread != null) {
            mThread.Closs();
        }
        CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
            @Override
            public Object onStart(CreatePipe.mThread mythread) throws Exception {
                mThread = mythread;
                if (isQQ) {
                    return MusicTransManager.getInstance().musicParse.getSearchdata(soutitle, "QQ", page + 1);
                } else {
                    return MusicTransManager.getInstance().musicParse.getSearchdata(soutitle, "WY", offset + 20);
                }
            }

            @Override
            public void onNext(Object obj) throws Exception {
                // A null or empty page marks the end and shows the end text. isJinRu stays set, so
                // no more loads start until go() resets it.
                if (obj == null) {
                    isGengDuoEnd = true;
                    nullTextView.setVisibility(View.VISIBLE);
                    return;
                }
                ArrayList<MusicData> list = (ArrayList<MusicData>) obj;
                if (list != null && list.size() > 0) {
                    // The first changed position is one less than the adapter's item count before
                    // the append.
                    int start = adapter.getItemCount() - 1;
                    adapter.GetList().addAll(list);
                    adapter.notifyItemRangeChanged(start, list.size());
                    // The cursor advances only after a page really arrives, so a failed request
                    // retries the same page next time.
                    if (isQQ) {
                        page++;
                    } else {
                        offset += 20;
                    }
                    isJinRu = false;
                    play_all_textview.setText("全部播放（" + adapter.GetList().size() + "）");
                    // Re-runs the highlight so a playing song that arrived in this page gets
                    // marked.
                    onStateChange(PlayControlState.NextPlayMusicChange);
                } else {
                    isGengDuoEnd = true;
                    nullTextView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Exception throwable) throws Exception {
                throwable.printStackTrace();
                Mytool.logs(throwable.toString());
                // Shows the footer's error text and clears the guard so a later footer bind can
                // retry.
                errorTextView.setVisibility(View.VISIBLE);
                isJinRu = false;
            }
        });

    }

    /**
     * Shows a bottom sheet for choosing the source; picking one sets isQQ and re-runs the current
     * title from page one.
     */
    private void showSwitch() {
        // A second tap while the dialog is open is ignored.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.search_select_quality, null);
        dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(true);
        // The window is adjusted after show(): padding removed, anchored to the bottom, full width
        // and wrapped height, with no background.
        dialog.show();
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(null);
        dialog.getWindow().setContentView(view);
        view.findViewById(R.id.qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                isQQ = true;
                // If no title has been searched yet, go() returns early and only the source choice
                // is kept.
                go(soutitle);
            }
        });
        view.findViewById(R.id.wangyi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                isQQ = false;
                go(soutitle);
            }
        });
        view.findViewById(R.id.guan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Colours the option for the source now in use.
        if (isQQ) {
            ((TextView) view.findViewById(R.id.qq)).setTextColor(0xff3ce68e);
        } else {
            ((TextView) view.findViewById(R.id.wangyi)).setTextColor(0xff3ce68e);
        }
    }

    /**
     * Handles a typed search. Blank or whitespace-only text only shows a toast.
     */
    private void Search() {
        if (editText.getText() == null || editText.getText().toString().trim().length() <= 0) {
            Toast.makeText(this, "搜索内容不可以为空", Toast.LENGTH_SHORT).show();
            return;
        }
        exit();
        String title = editText.getText().toString().trim();
        // A typed search always restarts on the "QQ" source, whatever was picked before.
        isQQ = true;
        go(title);
    }

    /**
     * Common entry for typed, hot-list, history and source-switch searches: it resets paging,
     * updates history, puts the title in the field and starts the first page.
     */
    private void go(String title) {
        if (title == null || title.length() <= 0) {
            return;
        }
        soutitle = title;
        page = 1;
        offset = 0;
        isGengDuoEnd = false;
        isJinRu = false;
        // The controller is a shared singleton pointed at one table at a time on each thread, so
        // the history table is selected before every query.
        OrmMusicDBController.getInstance().SetBaseDao(SouLiShiData.class);
        ArrayList<SouLiShiData> historyList = (ArrayList<SouLiShiData>) OrmMusicDBController.getInstance().query("title", title);
        if (historyList != null && historyList.size() > 0) {// 多次搜索一条就把他排在前面
            // Example: searching "abc" a second time deletes its older row, and the add below
            // re-inserts it, so it shows first in the history after loadLishi reverses the list.
            OrmMusicDBController.getInstance().deleteById(historyList.get(0).getId());
        }
        ArrayList<SouLiShiData> list = (ArrayList<SouLiShiData>) OrmMusicDBController.getInstance().getAll();
        // Caps the history. The first row returned by getAll is deleted when more than 15 rows
        // exist, before the add. Example: 16 rows, one deleted to 15, then the add makes 16 again,
        // so the table stays at 16 at most.
        if (list != null && list.size() > 15) {
            OrmMusicDBController.getInstance().deleteById(list.get(0).getId());
        }
        SouLiShiData souLiShiData = new SouLiShiData();
        souLiShiData.setTitle(title);
        OrmMusicDBController.getInstance().add(souLiShiData);
        loadLishi();
        // Puts the title in the field with the cursor at the end, which matters when the search
        // came from a tag or hot item rather than typing.
        editText.setText(title);
        editText.setSelection(editText.getText().toString().length());
        exit();
        if (jiaodian != null) {
            jiaodian.setFocusable(true);
            jiaodian.setFocusableInTouchMode(true);
            jiaodian.requestFocus();
        }
        starSearch(title);
    }

    /**
     * Shows the loading view, hides the empty view, play bar and source button, and clears old
     * results and the highlight before fetching.
     */
    private void starSearch(final String title) {
        kongView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        topPlayRelativeLayout.setVisibility(View.GONE);
        floatingActionButton.setVisibility(View.GONE);
        listRecyclerView.setVisibility(View.VISIBLE);
        adapter.setThisPosition(-1);
        adapter.GetList().clear();
        adapter.notifyDataSetChanged();
        if (mThread != null) {
            mThread.Closs();
        }
        CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
            @Override
            public Object onStart(CreatePipe.mThread mythread) throws Exception {
                mThread = mythread;
                if (isQQ) {
                    // The first request uses the freshly reset cursor: page 1 for "QQ" or offset 0
                    // for "WY".
                    return MusicTransManager.getInstance().musicParse.getSearchdata(title, "QQ", page);
                } else {
                    return MusicTransManager.getInstance().musicParse.getSearchdata(title, "WY", offset);
                }
            }

            @Override
            public void onNext(Object obj) throws Exception {
                ArrayList<MusicData> list = (ArrayList<MusicData>) obj;
                if (list != null && list.size() > 0) {
                    setData(list);
                } else {
                    // A null or empty first page is thrown as an exception instead of being shown
                    // as an empty list.
                    throw new Exception("null");
                }
                onStateChange(PlayControlState.NextPlayMusicChange);
            }

            @Override
            public void onError(Exception throwable) throws Exception {
                throwable.printStackTrace();
                Mytool.logs(throwable.toString());
                topPlayRelativeLayout.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                // On failure the empty view shows and the source button comes back, so the user
                // can try the other source.
                kongView.setVisibility(View.VISIBLE);
                listRecyclerView.setVisibility(View.VISIBLE);
                floatingActionButton.setVisibility(View.VISIBLE);
                onStateChange(PlayControlState.NextPlayMusicChange);
            }
        });
    }

    /**
     * Replaces the list contents and switches from loading to results, showing the play-all bar
     * and source button.
     */
    private void setData(ArrayList<MusicData> list) {
        loadingView.setVisibility(View.GONE);
        kongView.setVisibility(View.GONE);
        listRecyclerView.setVisibility(View.VISIBLE);
        floatingActionButton.setVisibility(View.VISIBLE);
        topPlayRelativeLayout.setVisibility(View.VISIBLE);
        adapter.GetList().clear();
        adapter.GetList().addAll(list);
        adapter.notifyDataSetChanged();
        // The play-all label carries the result count, e.g. 20 results give "全部播放（20）".
        play_all_textview.setText("全部播放（" + adapter.GetList().size() + "）");
    }

    /**
     * Rebuilds the history tags from the SouLiShiData table, and clears the tags first so a wiped
     * table leaves none.
     */
    private void loadLishi() {
        lishiTagContainerLayout.removeAllTags();
        OrmMusicDBController.getInstance().SetBaseDao(SouLiShiData.class);
        ArrayList<SouLiShiData> list = (ArrayList<SouLiShiData>) OrmMusicDBController.getInstance().getAll();
        if (list == null || list.size() <= 0) {
            return;
        }
        final ArrayList<String> resList = new ArrayList<>();
        for (SouLiShiData data : list) {
            resList.add(data.getTitle());
        }
        // Reversed so the last row from getAll, the newest add in go(), shows first, e.g. stored
        // [a, b, c] shows as c, b, a.
        Collections.reverse(resList);
        lishiTagContainerLayout.setTags(resList);
        lishiTagContainerLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onSelectedTagDrag(int position, String text) {

            }

            @Override
            public void onTagCrossClick(int position) {

            }

            @Override
            public void onTagClick(int position, String text) {
                // Tapping a history tag searches it again on the "QQ" source, which also moves it
                // to the front.
                isQQ = true;
                go(resList.get(position));
            }

            @Override
            public void onTagLongClick(int position, String text) {

            }
        });
    }

    /**
     * Loads the hot-search titles once. A null or empty result leaves the grid without an adapter,
     * and errors are swallowed, so the section just stays blank.
     */
    private void loadRemen() {

        CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
            @Override
            public Object onStart(CreatePipe.mThread mThread) throws Exception {
                return MusicTransManager.getInstance().musicParse.getSearchTopList();
            }

            @Override
            public void onNext(Object obj) throws Exception {
                final ArrayList<String> data = (ArrayList<String>) obj;
                if (data == null || data.size() <= 0) {
                    return;
                }
                // The grid has two columns, and each cell holds one title with an optional rank
                // image.
                remenRecyclerView.setLayoutManager(new GridLayoutManager(context, 2));
                remenRecyclerView.setAdapter(new RecyclerView.Adapter() {
                    @NonNull
                    @Override
                    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                        return new RecyclerView.ViewHolder(LayoutInflater.from(SearchActivity.this).inflate(R.layout.searchtopitem, parent, false)) {
                            @NonNull
                            @Override
                            public String toString() {
                                return super.toString();
                            }
                        };
                    }

                    @Override
                    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
                        TextView TextView = holder.itemView.findViewById(R.id.TextView);
                        ImageView ImageView = holder.itemView.findViewById(R.id.ImageView);
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                isQQ = true;
                                // A tap searches that title on the "QQ" source.
                                go(data.get(position));
                            }
                        });
                        // Only positions 0 to 9 get a rank image. Other positions get text and no
                        // image.
                        switch (position) {
                            case 0:
                                ImageView.setImageResource(R.drawable.s1);
                                TextView.setText(data.get(position));
                                break;
                            case 1:
                                ImageView.setImageResource(R.drawable.s2);
                                TextView.setText(data.get(position));
                                break;
                            case 2:
                                ImageView.setImageResource(R.drawable.s3);
                                TextView.setText(data.get(position));
                                break;
                            case 3:
                                ImageView.setImageResource(R.drawable.s4);
                                TextView.setText(data.get(position));
                                break;
                            case 4:
                                ImageView.setImageResource(R.drawable.s5);
                                TextView.setText(data.get(position));
                                break;
                            case 5:
                                ImageView.setImageResource(R.drawable.s6);
                                TextView.setText(data.get(position));
                                break;
                            case 6:
                                ImageView.setImageResource(R.drawable.s7);
                                TextView.setText(data.get(position));
                                break;
                            case 7:
                                ImageView.setImageResource(R.drawable.s8);
                                TextView.setText(data.get(position));
                                break;
                            case 8:
                                ImageView.setImageResource(R.drawable.s9);
                                TextView.setText(data.get(position));
                                break;
                            case 9:
                                ImageView.setImageResource(R.drawable.s10);
                                TextView.setText(data.get(position));
                                break;
                            default:
                                // Rows are recycled, so a reused holder would keep an old rank
                                // image unless it is cleared here.
                                ImageView.setImageDrawable(null);
                                TextView.setText(data.get(position));
                                break;
                        }
                    }

                    @Override
                    public int getItemCount() {
                        // The count comes from the captured data list, which nothing changes after
                        // loading.
                        return data.size();
                    }
                });
            }

            @Override
            public void onError(Exception throwable) throws Exception {

            }
        });

    }

    @Override
    public void onPlaybackProgress(int process) {

    }

    @Override
    public void onStateChange(PlayControlState playControlState) {
        // Only song changes matter here. It finds the playing song in the results and highlights
        // and scrolls to it.
        if (playControlState == PlayControlState.NextPlayMusicChange) {
            if (playControl != null && adapter != null && listRecyclerView != null) {
                int d = -1;
                if (adapter.GetList() == null) {
                    return;
                }
                if (playControl.CurrentPlayingData != null) {
                    // indexOf gives -1 when the playing song is not among the results; d also
                    // stays -1 when nothing is playing. This is the same value starSearch sets
                    // when it clears the list.
                    d = adapter.GetList().indexOf(playControl.CurrentPlayingData);
                }
                adapter.setThisPosition(d);
                adapter.notifyDataSetChanged();
                listRecyclerView.scrollToPosition(d);
            }
        }
    }

    /**
     * Hides the keyboard through the decor view's window token; failures are only logged.
     */
    private void exit() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            Mytool.logs(e.toString());
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Takes focus off the search field when the screen comes back, e.g. returning from the
        // lyrics screen.
        if (jiaodian != null) {
            jiaodian.setFocusable(true);
            jiaodian.setFocusableInTouchMode(true);
            jiaodian.requestFocus();
        }
        // The singleton is obtained with this activity before addBarView reads its playBarView.
        PlayControl.getInstance((Activity) context);
        addBarView();
        playControl = PlayControl.getInstance(this);
        // The callback is registered under the class name, the same key onDestroy uses to remove
        // it.
        playControl.addCallBack(getClass().getName(), this);
    }

    /**
     * Moves the single shared play bar view into this screen's container.
     */
    private void addBarView() {
        music_playbarLayout.removeAllViews();
        View playBarView = PlayControl.getInstance((Activity) context).playBarView;
        ViewGroup viewGroup = (ViewGroup) playBarView.getParent();
        // An Android view can have only one parent, so the bar is first removed from whichever
        // screen held it; otherwise addView would throw.
        if (viewGroup != null) {
            viewGroup.removeAllViews();
        }
        music_playbarLayout.addView(playBarView);
    }

    @Override
    protected void onDestroy() {
        if (playControl != null) {
            playControl.removeCallBack(getClass().getName());
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a search is loading, back behaves normally. Otherwise, if results are on screen
        // (the source button is visible), back hides them and returns to the history and hot view
        // without leaving the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && loadingView.getVisibility() == View.GONE) {
            if (floatingActionButton.getVisibility() == View.VISIBLE) {
                listRecyclerView.setVisibility(View.GONE);
                topPlayRelativeLayout.setVisibility(View.GONE);
                floatingActionButton.setVisibility(View.GONE);
                kongView.setVisibility(View.GONE);
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
