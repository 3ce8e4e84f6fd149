/*
 * Builds and drives a home page whose root view is a DrawerLayout. The page holds a fixed
 * four-tile shortcut grid, two sections where a horizontal title strip tracks a two-row horizontal
 * list, a three-column grid, and an end drawer with quality settings and a timed-exit switch. init
 * must run first: it seeds a default CreateDan record when the database is empty, wires every
 * view, then loads the "dt", "gd" and "tj" data in one CreatePipe job whose result fills the
 * adapters in place, after which showView reveals only non-empty sections. Item clicks either
 * start other activities or fetch a playlist for PlayControl, with playRequest and mThread
 * dropping results of superseded requests. The dialog field is shared by the timer and quality
 * sheets, and one MyTimer with the timeBack callback serves every countdown.
 */
package com.weldatra.heyou.jayca.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldatra.heyou.jayca.R;
import com.weldatra.heyou.jayca.activity.CollectionActivity;
import com.weldatra.heyou.jayca.activity.DanActivity;
import com.weldatra.heyou.jayca.activity.DanListActivity;
import com.weldatra.heyou.jayca.activity.DownloadActivity;
import com.weldatra.heyou.jayca.activity.ImportSongListActivity;
import com.weldatra.heyou.jayca.activity.SearchActivity;
import com.weldatra.heyou.jayca.activity.SongListManageActivity;
import com.weldatra.heyou.jayca.adapter.DiantaiGedanAdapter;
import com.weldatra.heyou.jayca.adapter.DiantaiGedanTitleAdapter;
import com.weldatra.heyou.jayca.adapter.SongSheetAdapter;
import com.weldatra.heyou.jayca.data.CreateDan;
import com.weldatra.heyou.jayca.data.MusicData;
import com.weldatra.heyou.jayca.data.OrmMusicDBController;
import com.weldatra.heyou.jayca.interfaces.MusicTransManager;
import com.weldatra.heyou.jayca.utils.MusicConfigure;
import com.weldatra.heyou.jayca.utils.PlayControl;
import com.privelin.CreatePipe;
import com.privelin.MyTimer;
import com.privelin.Mytool;
import com.privelin.TransferConfiguration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Not a View itself: the host inflates the page and passes its root to init, and that root must be
 * a DrawerLayout because initView casts it to one.
 */
public class Layout1 {
    /**
     * The page root after the cast in initView; it stays null until initView reaches its end,
     * which is why onKeyDownBack and timeBack check it for null.
     */
    private DrawerLayout drawerLayout;
    /**
     * One timer for the whole page, shared by the preset buttons, the custom-time dialog and the
     * switch-off path, all of which call close on it before or instead of start.
     */
    private MyTimer myTimer;
    /**
     * loadingView is shown while the first load runs and while a playlist is fetched; root is made
     * visible by showView once the first load ends.
     */
    private View loadingView, root;
    /**
     * Captured each time the drawer opens so timeBack can rewrite the switch label; it stays null
     * until the drawer has been opened once.
     */
    private Switch dingshiSwitch;
    /**
     * Shared by dingshi and select_quality, each of which returns early while it is showing, so at
     * most one of those two bottom sheets is open at a time; zidingyitime keeps its own dialog
     * instead.
     */
    private AlertDialog dialog;
    /**
     * Set to false when the views are built and to true once the first load has finished, whether
     * it ended in onNext or onError.
     */
    private boolean isinit;
    //电台歌单、分类歌单、推荐歌单。
    private RecyclerView recyclerView_dttitle, recyclerView_dtlist;
    /**
     * True only from the start of a finger drag until the list is idle again, so the title strip
     * follows user drags but not programmatic scrollToPosition calls made by title clicks.
     */
    private boolean recyclerView_dtlistonScrolled;
    private RecyclerView RecyclerView_gdtitle;
    private RecyclerView RecyclerView_gdlist;
    /**
     * Same drag flag as for the first list, for the second title/list pair.
     */
    private boolean RecyclerView_gdlistonScrolled;
    private RecyclerView recyclerView_tuijian;
    /**
     * Holds the pipe thread handed to the latest playlist request, shared by the grid play button
     * and dtlistItemClick, and closed before either starts a new request.
     */
    private CreatePipe.mThread mThread;//电台，推荐管道。
    /**
     * Incremented once per playlist request; each request captures its own value and onNext
     * ignores results whose value no longer matches, e.g. tap A (1), tap B (2), then A's result
     * arrives with 1 ≠ 2 and is dropped.
     */
    private int playRequest;

    private Activity activity;
    private Context context;

    /**
     * Must be called before the other public methods, because SelectAgain and the timer callbacks
     * read the activity stored here.
     */
    public void init(Activity activity, Context context, View genView) {
        this.activity = activity;
        this.context = context;
        initView(genView);
    }

    private void initView(View genView) {
        // Stored first because showView later looks up the section headers through this view.
        this.genView = genView;
        isinit = false;
        myTimer = new MyTimer();
        root = genView.findViewById(R.id.root);
        loadingView = genView.findViewById(R.id.loadingView);
        // The loading view is shown before the slow work starts and is hidden again by either
        // callback of the first load.
        loadingView.setVisibility(View.VISIBLE);
        // The controller is initialised with the application context and pointed at CreateDan
        // before getAll, which the cast on the next line relies on.
        OrmMusicDBController.getInstance().init(context.getApplicationContext());
        OrmMusicDBController.getInstance().SetBaseDao(CreateDan.class);

        ArrayList<CreateDan> datas = (ArrayList<CreateDan>) OrmMusicDBController.getInstance().getAll();
        // A null or empty result both lead to seeding exactly one record with an empty list,
        // titled with the same label the shortcut grid shows on its second tile.
        if (datas == null || datas.size() <= 0) {
            CreateDan createDan = new CreateDan();
            createDan.setTitle("我的收藏");
            createDan.setList(new ArrayList<>());
            OrmMusicDBController.getInstance().add(createDan);
        }
        //上面top图片
        RecyclerView RecyclerView = genView.findViewById(R.id.RecyclerView);
        // Four columns with an item count of four keep the shortcut grid to a single row.
        RecyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        RecyclerView.setAdapter(new RecyclerView.Adapter() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
                // Inflated against the parent for layout params but not attached, since
                // RecyclerView attaches the holder view itself.
                View v = LayoutInflater.from(context).inflate(R.layout.top_for_item, viewGroup, false);
                // ViewHolder is abstract, so an empty anonymous subclass is enough to wrap the
                // inflated view.
                return new RecyclerView.ViewHolder(v) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
                View v = viewHolder.itemView;
                TextView TextView = v.findViewById(R.id.TextView);
                ImageView ImageView = v.findViewById(R.id.ImageView);
                // Only positions 0 to 3 occur because getItemCount returns 4, so the -1 and null
                // defaults are never used.
                int resdrawable = -1;
                String str = null;
                if (position == 0) {
                    resdrawable = R.drawable.daoru;
                    str = "导入歌单";
                } else if (position == 1) {
                    resdrawable = R.drawable.wodeshoucang;
                    str = "我的收藏";
                } else if (position == 2) {
                    resdrawable = R.drawable.download;
                    str = "下载管理";
                } else if (position == 3) {
                    resdrawable = R.drawable.folder;
                    str = "歌单管理";
                }
                ImageView.setImageResource(resdrawable);
                TextView.setText(str);
                // The label doubles as the click key: ClicktopfourItem compares it by exact text,
                // so a changed label here needs the same change there.
                String finalStr = str;
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClicktopfourItem(finalStr);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return 4;
            }
        });

        recyclerView_dttitle = genView.findViewById(R.id.RecyclerView_dttitle);
        // Horizontal, not reversed: titles run left to right in list order.
        LinearLayoutManager recyclerView_dttitle_layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView_dttitle.setLayoutManager(recyclerView_dttitle_layoutManager);
        // Starts with an empty list that the first load later clears and refills in place through
        // GetList, so the adapter must keep returning this same list object.
        recyclerView_dttitle.setAdapter(new DiantaiGedanTitleAdapter(new ArrayList<>(), context, R.layout.dt_title_item));
        recyclerView_dttitle.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Only the first title gets a left inset of 20 through Mytool.di2px, giving the
                // strip a leading margin without gaps between titles.
                int index = parent.getChildLayoutPosition(view);
                if (index == 0) {
                    outRect.left = Mytool.di2px(context, 20);
                }
            }
        });

        recyclerView_dtlist = genView.findViewById(R.id.RecyclerView_dtlist);
        // With HORIZONTAL orientation the span count of 2 means two rows, and items fill column by
        // column, so positions 0 and 1 share the first column.
        GridLayoutManager manager = new GridLayoutManager(context, 2);
        manager.setOrientation(GridLayoutManager.HORIZONTAL);
        recyclerView_dtlist.setLayoutManager(manager);
        recyclerView_dtlist.setAdapter(new DiantaiGedanAdapter(context, R.layout.dt_list_item));
        recyclerView_dtlist.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int i = parent.getChildLayoutPosition(view);
                // Both items of the first column get left and right insets; every later item only
                // gets a right inset, so each column is followed by the same 20-unit gap.
                if (i == 0 || i == 1) {
                    outRect.left = Mytool.di2px(context, 20);
                    outRect.right = Mytool.di2px(context, 20);
                } else {
                    outRect.right = Mytool.di2px(context, 20);
                }
            }
        });

        RecyclerView_gdtitle = genView.findViewById(R.id.RecyclerView_gdtitle);
        LinearLayoutManager recyclerView_gdtitle_layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        RecyclerView_gdtitle.setLayoutManager(recyclerView_gdtitle_layoutManager);
        RecyclerView_gdtitle.setAdapter(new DiantaiGedanTitleAdapter(new ArrayList<>(), context, R.layout.dt_title_item));
        RecyclerView_gdtitle.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int i = parent.getChildLayoutPosition(view);
                if (i == 0) {
                    outRect.left = Mytool.di2px(context, 20);
                }
            }
        });

        RecyclerView_gdlist = genView.findViewById(R.id.RecyclerView_gdlist);
        // Same two-row horizontal grid as the first list, kept in manager2 because the second
        // scroll listener reads its visible positions.
        GridLayoutManager manager2 = new GridLayoutManager(context, 2);
        manager2.setOrientation(GridLayoutManager.HORIZONTAL);
        RecyclerView_gdlist.setLayoutManager(manager2);
        RecyclerView_gdlist.setAdapter(new DiantaiGedanAdapter(context, R.layout.dt_list_item));
        RecyclerView_gdlist.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int i = parent.getChildLayoutPosition(view);
                if (i == 0 || i == 1) {
                    outRect.left = Mytool.di2px(context, 20);
                    outRect.right = Mytool.di2px(context, 20);
                } else {
                    outRect.right = Mytool.di2px(context, 20);
                }
            }
        });

        // Casts back to the concrete adapters set above; these locals are captured by the click
        // and scroll listeners below.
        DiantaiGedanTitleAdapter dttitleAdapter = (DiantaiGedanTitleAdapter) recyclerView_dttitle.getAdapter();
        DiantaiGedanTitleAdapter gdtitleAdapter = (DiantaiGedanTitleAdapter) RecyclerView_gdtitle.getAdapter();
        DiantaiGedanAdapter dtlistAdapter = (DiantaiGedanAdapter) recyclerView_dtlist.getAdapter();
        DiantaiGedanAdapter gdlistAdapter = (DiantaiGedanAdapter) RecyclerView_gdlist.getAdapter();
        dttitleAdapter.setOnItemClickListener(new DiantaiGedanTitleAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View v, int i) {
                // The chosen index is marked and the whole strip refreshed so the highlight moves
                // to the tapped title.
                dttitleAdapter.Currentselection = i;
                dttitleAdapter.notifyDataSetChanged();
                // Stopping an ongoing fling first keeps it from carrying the list past the target;
                // range is the list position of that title's first item, e.g. 4 for the second
                // title when the first holds 4 entries.
                recyclerView_dtlist.stopScroll();
                recyclerView_dtlist.scrollToPosition(dttitleAdapter.GetList().get(i).range);
            }
        });
        dtlistAdapter.setOnItemClickListener(new DiantaiGedanAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View v, int i) {
                // The tapped list entry is looked up by adapter position and its data passed on to
                // start a playlist request.
                MusicData musicData = dtlistAdapter.GetList().get(i);
                dtlistItemClick(musicData);//电台歌单点击
            }
        });
        gdtitleAdapter.setOnItemClickListener(new DiantaiGedanTitleAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View v, int i) {
                gdtitleAdapter.Currentselection = i;
                gdtitleAdapter.notifyDataSetChanged();
                RecyclerView_gdlist.stopScroll();
                RecyclerView_gdlist.scrollToPosition(gdtitleAdapter.GetList().get(i).range);
            }
        });
        gdlistAdapter.setOnItemClickListener(new DiantaiGedanAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View v, int i) {
                // The second list opens DanListActivity with the entry's url and title as extras
                // instead of playing directly.
                Intent gdlistintent = new Intent(context, DanListActivity.class);
                gdlistintent.putExtra("url", gdlistAdapter.GetList().get(i).url);
                gdlistintent.putExtra("title", gdlistAdapter.GetList().get(i).title);
                context.startActivity(gdlistintent);
            }
        });

        //监听列表滑动
        recyclerView_dtlist.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Keeps the title strip in step with the list while the user drags it, mapping the
            // visible list position back to a title through the range values.
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // SETTLING leaves the flag unchanged, so the fling that follows a drag still
                // updates the titles until the list goes idle.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    recyclerView_dtlistonScrolled = true;
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) { //停止滚动
                    recyclerView_dtlistonScrolled = false;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolls not started by a drag, such as scrollToPosition from a title tap, are
                // ignored here.
                if (!recyclerView_dtlistonScrolled) {
                    return;
                }
                boolean boolDirection;//左右滑动方式，true向左。false向右
                // A dx of 0 counts as the second case, so the first fully visible item is used
                // then.
                if (dx > 0) {
                    //向左滑动
                    boolDirection = true;
                } else {
                    //向右滑动
                    boolDirection = false;
                }
                // The last fully visible position is used when dx is positive and the first one
                // otherwise, so the title that follows is the one whose block is coming into view.
                int click_lastItem_section = manager.findLastCompletelyVisibleItemPosition();//最后一个item的位置
                int click_firstItem_section = manager.findFirstCompletelyVisibleItemPosition();//第一个item的位置
                ArrayList<MusicData> datas = dttitleAdapter.GetList();
                int scroll;
                if (boolDirection) {
                    scroll = click_lastItem_section;
                } else {
                    scroll = click_firstItem_section;
                }
                // An exact match with a block start selects that title directly, e.g. ranges 0, 4,
                // 10 and position 4 select title 1.
                for (int i = 0; i < datas.size(); i++) {
                    if (scroll == datas.get(i).range) {
                        dttitleAdapter.Currentselection = i;
                        dttitleAdapter.notifyDataSetChanged();
                        recyclerView_dttitle.scrollToPosition(i);
                        return;
                    }
                }
                // Otherwise the first range beyond the position ends the search and the title
                // before it owns the position, e.g. ranges 0, 4, 10 and position 7 stop at 10 and
                // select title 1.
                for (int i = 0; i < datas.size(); i++) {
                    if (datas.get(i).range > scroll) {
                        dttitleAdapter.Currentselection = i - 1;
                        dttitleAdapter.notifyDataSetChanged();
                        recyclerView_dttitle.scrollToPosition(dttitleAdapter.Currentselection);
                        return;
                    }
                }
                // No range lies past the position, so it falls inside the last title's block and
                // the last title is selected in either direction.
                if (boolDirection) {
                    // The selection and strip scroll both go to the last title here, the same in
                    // either direction.
                    dttitleAdapter.Currentselection = datas.size() - 1;
                    dttitleAdapter.notifyDataSetChanged();
                    recyclerView_dttitle.scrollToPosition(datas.size() - 1);
                } else {
                    dttitleAdapter.Currentselection = datas.size() - 1;
                    dttitleAdapter.notifyDataSetChanged();
                    recyclerView_dttitle.scrollToPosition(datas.size() - 1);
                }
            }
        });
        RecyclerView_gdlist.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Same drag-tracking and title-sync logic as the first pair, using manager2 and the
            // second pair's adapters.
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    RecyclerView_gdlistonScrolled = true;
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) { //停止滚动
                    RecyclerView_gdlistonScrolled = false;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!RecyclerView_gdlistonScrolled) {
                    return;
                }
                boolean boolDirection;//左右滑动方式，true向左。false向右
                if (dx > 0) {
                    //向左滑动
                    boolDirection = true;
                } else {
                    //向右滑动
                    boolDirection = false;
                }
                // Positions come from manager2, so they refer to the second list only.
                int click_lastItem_section = manager2.findLastCompletelyVisibleItemPosition();//最后一个item的位置
                int click_firstItem_section = manager2.findFirstCompletelyVisibleItemPosition();//第一个item的位置
                ArrayList<MusicData> datas = gdtitleAdapter.GetList();
                int scroll;
                if (boolDirection) {
                    scroll = click_lastItem_section;
                } else {
                    scroll = click_firstItem_section;
                }
                for (int i = 0; i < datas.size(); i++) {
                    if (scroll == datas.get(i).range) {
                        gdtitleAdapter.Currentselection = i;
                        gdtitleAdapter.notifyDataSetChanged();
                        RecyclerView_gdtitle.scrollToPosition(i);
                        return;
                    }
                }
                // Same fallback as the first list: the title before the first range past the
                // position is selected.
                for (int i = 0; i < datas.size(); i++) {
                    if (datas.get(i).range > scroll) {
                        gdtitleAdapter.Currentselection = i - 1;
                        gdtitleAdapter.notifyDataSetChanged();
                        RecyclerView_gdtitle.scrollToPosition(gdtitleAdapter.Currentselection);
                        return;
                    }
                }
                if (boolDirection) {
                    gdtitleAdapter.Currentselection = datas.size() - 1;
                    gdtitleAdapter.notifyDataSetChanged();
                    RecyclerView_gdtitle.scrollToPosition(datas.size() - 1);
                } else {
                    gdtitleAdapter.Currentselection = datas.size() - 1;
                    gdtitleAdapter.notifyDataSetChanged();
                    RecyclerView_gdtitle.scrollToPosition(datas.size() - 1);
                }
            }
        });

        recyclerView_tuijian = genView.findViewById(R.id.RecyclerView_tuijian);
        // Three columns; the decoration below splits a fixed spacing among them by column index.
        recyclerView_tuijian.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView_tuijian.setAdapter(new SongSheetAdapter(recyclerView_tuijian, new ArrayList<>(), context, R.layout.tuijian_item));
        final int spacing = Mytool.di2px(context, 7);
        recyclerView_tuijian.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Column index 0 to 2 from the adapter position. With spacing 21: column 0 gets
                // left 0, right 14; column 1 left 7, right 7; column 2 left 14, right 0. Each
                // inner gap is 21, the outer edges have none, and every column loses 14; integer
                // division can shift a pixel when spacing is not a multiple of 3.
                int index = parent.getChildAdapterPosition(view) % 3;
                outRect.left = spacing * index / 3;
                outRect.right = spacing - (index + 1) * spacing / 3;
            }
        });
        SongSheetAdapter tuijianAdapter = (SongSheetAdapter) recyclerView_tuijian.getAdapter();
        tuijianAdapter.setOnItemClickListener(new SongSheetAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View v, int i) {
                // Opening an item passes the whole entry as an extra, so the cast needs the
                // element to implement Serializable at runtime.
                Intent intent = new Intent(context, DanActivity.class);
                intent.putExtra("data", (Serializable) tuijianAdapter.GetList().get(i));
                context.startActivity(intent);
            }

            @Override
            public void OnItemPlayClick(View v, int i) {
                // Any previous request's thread is closed first, whether it came from this grid or
                // from the first list.
                if (mThread != null) {
                    mThread.Closs();
                }
                final int request = ++playRequest;
                // The loading view is shown before the pipe starts and is hidden by onNext or
                // onError.
                loadingView.setVisibility(View.VISIBLE);
                CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
                    @Override
                    public Object onStart(CreatePipe.mThread mThread) throws Exception {
                        // The pipe's thread argument is stored here, so the next request can close
                        // it.
                        Layout1.this.mThread = mThread;
                        // The entry is read at position i when onStart runs, so a refill of the
                        // list before then would change which url is fetched.
                        return MusicTransManager.getInstance().musicParse.getSongSheetPlaylist(tuijianAdapter.GetList().get(i).url);
                    }

                    @Override
                    public void onNext(Object Objects_Return) throws Exception {
                        // A superseded result is dropped without touching the loading view, which
                        // the newer request will hide.
                        if (request != playRequest) return;
                        loadingView.setVisibility(View.GONE);
                        ArrayList<MusicData> musicDatas = (ArrayList<MusicData>) Objects_Return;
                        // A non-empty list replaces the play list and starts its first entry; null
                        // or empty is not played and an exception is thrown out of onNext instead.
                        if (musicDatas != null && musicDatas.size() > 0) {
                            PlayControl.getInstance(activity).setPlayList(musicDatas);
                            PlayControl.getInstance(activity).startPlayData(musicDatas.get(0));
                        } else {
                            throw new Exception("null");
                        }
                    }

                    @Override
                    public void onError(Exception e) throws Exception {
                        // The failure is logged both ways, the loading view is hidden and a short
                        // toast is shown.
                        e.printStackTrace();
                        Mytool.logs(e.toString());
                        loadingView.setVisibility(View.GONE);
                        Toast.makeText(context, "获取歌单信息失败，请重试！", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void OnFooter(View v, TextView TextView2, TextView TextView1) {
                // The footer view handed to this callback is hidden, so the grid never shows a
                // footer.
                v.setVisibility(View.GONE);
            }
        });

        // The first load: all three sections are fetched in one onStart and returned together as a
        // map.
        CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
            @Override
            public Object onStart(CreatePipe.mThread mThread) throws Exception {
                // An exception from any of the three calls leaves onStart without a map, so no
                // section gets partial data from this path.
                Map map = new HashMap();
                map.put("dt", MusicTransManager.getInstance().musicParse.getDtData());
                map.put("gd", MusicTransManager.getInstance().musicParse.getGdData());
                map.put("tj", MusicTransManager.getInstance().musicParse.getTuijian());
                return map;
            }

            @Override
            public void onNext(Object Objects_Return) throws Exception {
                // Each key is applied only when present and non-null, so one failed section does
                // not keep the others from filling.
                Map map = (Map) Objects_Return;
                if (map.containsKey("dt") && map.get("dt") != null) {
                    DiantaiGedanTitleAdapter dttitleAdapter = (DiantaiGedanTitleAdapter) recyclerView_dttitle.getAdapter();
                    // Cleared and refilled in place because the adapter and the listeners above
                    // hold this same list object.
                    dttitleAdapter.GetList().clear();
                    dttitleAdapter.GetList().addAll((Collection<? extends MusicData>) map.get("dt"));
                    dttitleAdapter.notifyDataSetChanged();

                    DiantaiGedanAdapter dtlistAdapter = (DiantaiGedanAdapter) recyclerView_dtlist.getAdapter();
                    // The list adapter gets the same title entries through addDatas; the range
                    // values computed below assume it lays out each title's lists entries
                    // together, in title order.
                    dtlistAdapter.addDatas((ArrayList<MusicData>) map.get("dt"));
                    dtlistAdapter.notifyDataSetChanged();

                    // Each title's range is the running sum of the lists sizes before it, e.g.
                    // sizes 4, 6 and 3 give ranges 0, 4 and 10; the title-click and scroll code
                    // both rely on these values.
                    int juli = 0;
                    ArrayList<MusicData> datas = dttitleAdapter.GetList();
                    for (int i = 0; i < datas.size(); i++) {
                        if (i == 0) {
                            dttitleAdapter.GetList().get(i).range = 0;
                        } else {
                            juli = juli + datas.get(i - 1).lists.size();
                            dttitleAdapter.GetList().get(i).range = juli;
                        }
                    }
                }
                if (map.containsKey("gd") && map.get("gd") != null) {
                    DiantaiGedanTitleAdapter gdtitleAdapter = (DiantaiGedanTitleAdapter) RecyclerView_gdtitle.getAdapter();
                    gdtitleAdapter.GetList().clear();
                    gdtitleAdapter.GetList().addAll((Collection<? extends MusicData>) map.get("gd"));
                    gdtitleAdapter.notifyDataSetChanged();

                    DiantaiGedanAdapter gdlistAdapter = (DiantaiGedanAdapter) RecyclerView_gdlist.getAdapter();
                    gdlistAdapter.addDatas((ArrayList<MusicData>) map.get("gd"));
                    gdlistAdapter.notifyDataSetChanged();

                    // Same running-sum range calculation for the second pair.
                    int juli = 0;
                    ArrayList<MusicData> datas = gdtitleAdapter.GetList();
                    for (int i = 0; i < datas.size(); i++) {
                        if (i == 0) {
                            gdtitleAdapter.GetList().get(i).range = 0;
                        } else {
                            juli = juli + datas.get(i - 1).lists.size();
                            gdtitleAdapter.GetList().get(i).range = juli;
                        }
                    }
                }
                // The grid only needs its list replaced; it has no range values.
                if (map.containsKey("tj") && map.get("tj") != null) {
                    SongSheetAdapter tuijianAdapter = (SongSheetAdapter) recyclerView_tuijian.getAdapter();
                    tuijianAdapter.GetList().clear();
                    tuijianAdapter.GetList().addAll((Collection<? extends MusicData>) map.get("tj"));
                    tuijianAdapter.notifyDataSetChanged();
                }
                // The loading view is hidden only after all three sections are applied, then
                // showView decides which sections appear.
                loadingView.setVisibility(View.GONE);
                showView();
                isinit = true;
            }

            @Override
            public void onError(Exception e) throws Exception {
                // On failure the page is still shown; showView hides every section whose adapters
                // are still empty.
                e.printStackTrace();
                Mytool.logs(e.toString());
                loadingView.setVisibility(View.GONE);
                showView();
                isinit = true;
            }
        });

        // The search entry opens SearchActivity.
        View searchView = genView.findViewById(R.id.searchView);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SearchActivity.class);
                context.startActivity(intent);
            }
        });

        View shareView = genView.findViewById(R.id.shareView);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing is handed entirely to TransferConfiguration.shareApk with the host
                // activity.
                TransferConfiguration.shareApk(activity);
            }
        });

        genView.findViewById(R.id.setView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This listener reads drawerLayout only when clicked, after the assignment below
                // has run.
                drawerLayout.openDrawer(Gravity.END);
            }
        });
        // The root passed to init must itself be a DrawerLayout, otherwise this cast fails.
        drawerLayout = (DrawerLayout) genView;
        // The later call sets the final mode, leaving the drawer unlocked so it can also be opened
        // by a swipe.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        // DrawerOpened runs on every opening, so the drawer's labels are refreshed from the
        // current settings each time.
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                super.onDrawerOpened(drawerView);
                DrawerOpened(drawerView);
            }
        });
    }

    /**
     * Rebinds the drawer's listeners and refreshes its texts on each opening; setOnClickListener
     * replaces the previous listener, so repeated openings do not stack handlers.
     */
    private void DrawerOpened(View drawerView) {
        drawerView.findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawers();
            }
        });


        TextView zaixian = drawerView.findViewById(R.id.zaixian);
        TextView xaizai = drawerView.findViewById(R.id.xaizai);
        Switch dingshi = drawerView.findViewById(R.id.dingshi);
        // Kept in a field so timeBack can update this switch's label while a countdown runs.
        dingshiSwitch = dingshi;

        // The storage path text is looked up through drawerLayout rather than drawerView, which
        // still finds it as long as the id appears once in the tree.
        TextView lujing = drawerLayout.findViewById(R.id.lujing);
        lujing.setText("音乐下载文件存储位置：" + MusicConfigure.downloadMusicPath);
        // Values 1, 2 and 3 map to the three quality labels; any other value leaves the text as it
        // was in the layout.
        if (MusicConfigure.qualityPlay == 1) {
            zaixian.setText("标准 >");
        } else if (MusicConfigure.qualityPlay == 2) {
            zaixian.setText("高品 >");
        } else if (MusicConfigure.qualityPlay == 3) {
            zaixian.setText("无损 >");
        }
        if (MusicConfigure.qualityDownload == 1) {
            xaizai.setText("标准 >");
        } else if (MusicConfigure.qualityDownload == 2) {
            xaizai.setText("高品 >");
        } else if (MusicConfigure.qualityDownload == 3) {
            xaizai.setText("无损 >");
        }

        // true edits the play quality and false the download quality, each updating its own label.
        drawerView.findViewById(R.id.zaixianLinearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select_quality(true, zaixian);
            }
        });
        drawerView.findViewById(R.id.xaizaiLinearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select_quality(false, xaizai);
            }
        });


        // A click listener rather than a checked-change listener: the switch has already toggled
        // when dingshi reads isChecked.
        dingshi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dingshi(dingshi);
            }
        });
    }

    /**
     * Switching off resets the label and closes the timer; switching on opens a bottom sheet of
     * presets unless the shared dialog is already showing.
     */
    private void dingshi(Switch dingshi) {
        if (!dingshi.isChecked()) {
            dingshi.setText("定时关闭");
            myTimer.close();
        } else {
            if (dialog != null && dialog.isShowing()) return;
            View layout = LayoutInflater.from(context).inflate(R.layout.dingshi, null);
            // Not cancelable, so the sheet only closes through a preset, the custom entry or the
            // cancel button, which also unchecks the switch.
            dialog = new AlertDialog.Builder(context).create();
            dialog.setCancelable(false);
            dialog.show();
            // The window is adjusted after show, and setContentView on the window then replaces
            // the content the AlertDialog installs when first shown.
            dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(lp);
            // Removing the window background lets the inflated layout's own background show edge
            // to edge.
            dialog.getWindow().setBackgroundDrawable(null);
            dialog.getWindow().setContentView(layout);


            layout.findViewById(R.id.quxiao).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    dingshi.setChecked(false);
                    myTimer.close();
                }
            });
            layout.findViewById(R.id.t15).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myTimer.close();
                    // The presets pass 900, 1800, 2700 and 3600, which is 15, 30, 45 and 60 times
                    // 60, the same scale the custom path uses with minutes times 60.
                    myTimer.start(900, timeBack);
                    dialog.dismiss();
                }
            });
            layout.findViewById(R.id.t30).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myTimer.close();
                    myTimer.start(1800, timeBack);
                    dialog.dismiss();
                }
            });
            layout.findViewById(R.id.t45).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myTimer.close();
                    myTimer.start(2700, timeBack);
                    dialog.dismiss();
                }
            });
            layout.findViewById(R.id.t60).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myTimer.close();
                    myTimer.start(3600, timeBack);
                    dialog.dismiss();
                }
            });
            layout.findViewById(R.id.zi).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The switch stays checked while the custom dialog is open; that dialog's
                    // cancel button unchecks it.
                    dialog.dismiss();
                    zidingyitime(dingshi);
                }
            });
        }
    }

    /**
     * Asks for a custom number of minutes; the dialog sits in a one-element array so the listeners
     * can reach it, and it is kept out of the shared dialog field that dingshi checks.
     */
    private void zidingyitime(Switch dingshi) {
        View view = LayoutInflater.from(context).inflate(R.layout.zidingyitime, null);
        final AlertDialog[] dialog = {new AlertDialog.Builder(context).create()};
        dialog[0].setCancelable(false);
        dialog[0].show();
        dialog[0].getWindow().getDecorView().setPadding(0, 0, 0, 0);
        dialog[0].getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialog[0].getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog[0].getWindow().setAttributes(lp);
        dialog[0].getWindow().setBackgroundDrawable(null);
        dialog[0].getWindow().setContentView(view);
        Button quxiao = view.findViewById(R.id.quxiao);
        Button queren = view.findViewById(R.id.queren);
        // Dropping the buttons' default minimum height lets the layout decide their height.
        quxiao.setMinHeight(0);
        queren.setMinHeight(0);
        //让对话框中的输入框可以弹出软键盘
        dialog[0].getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        final EditText editText = (EditText) view.findViewById(R.id.EditText);

        view.findViewById(R.id.quxiao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog[0].dismiss();
                dingshi.setChecked(false);
                myTimer.close();
            }
        });
        view.findViewById(R.id.queren).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or blank input shows an error toast; text that does not parse, including
                // numbers too large for an int, shows the over-limit toast instead.
                if (editText.getText() != null && editText.getText().toString().trim().length() > 0) {
                    int time;
                    try {
                        time = Integer.parseInt(editText.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        Toast.makeText(context, "时间不可以大于24小时，最大值1440。", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // 1440 minutes is the largest accepted value, giving 86400 at the timer; e.g.
                    // 90 minutes becomes 5400.
                    if (time > 1440) {
                        Toast.makeText(context, "时间不可以大于24小时，最大值1440。", Toast.LENGTH_SHORT).show();
                    } else {
                        myTimer.close();
                        myTimer.start(time * 60, timeBack);
                        dialog[0].dismiss();
                    }
                } else {
                    Toast.makeText(context, "时间不可以为空", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * One sheet serves both settings: isPlay picks which MusicConfigure value is read and written,
     * and the passed TextView is the drawer label to update.
     */
    private void select_quality(boolean isPlay, TextView xaizaizhiliang) {
        if (dialog != null && dialog.isShowing()) return;
        View view = LayoutInflater.from(context).inflate(R.layout.menu_select_quality, null);
        dialog = new AlertDialog.Builder(context).create();
        dialog.setCancelable(true);
        dialog.show();
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(null);
        dialog.getWindow().setContentView(view);
        TextView d1 = view.findViewById(R.id.d1);
        TextView d2 = view.findViewById(R.id.d2);
        TextView d3 = view.findViewById(R.id.d3);
        // The current setting's option is highlighted in the same green used when an option is
        // picked.
        if (isPlay) {
            if (MusicConfigure.qualityPlay == 1) {
                d1.setTextColor(Color.rgb(60, 230, 142));
            } else if (MusicConfigure.qualityPlay == 2) {
                d2.setTextColor(Color.rgb(60, 230, 142));
            } else if (MusicConfigure.qualityPlay == 3) {
                d3.setTextColor(Color.rgb(60, 230, 142));
            }
        } else {
            if (MusicConfigure.qualityDownload == 1) {
                d1.setTextColor(Color.rgb(60, 230, 142));
            } else if (MusicConfigure.qualityDownload == 2) {
                d2.setTextColor(Color.rgb(60, 230, 142));
            } else if (MusicConfigure.qualityDownload == 3) {
                d3.setTextColor(Color.rgb(60, 230, 142));
            }
        }
        d1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three options are reset to black before the tapped one is highlighted, then
                // the value is saved through its setter, the drawer label updated and the sheet
                // dismissed.
                d1.setTextColor(Color.BLACK);
                d2.setTextColor(Color.BLACK);
                d3.setTextColor(Color.BLACK);
                d1.setTextColor(Color.rgb(60, 230, 142));
                if (isPlay) {
                    MusicConfigure.setQualityPlay(1);
                } else {
                    MusicConfigure.setQualityDownload(1);
                }
                xaizaizhiliang.setText("标准 >");
                dialog.dismiss();
            }
        });
        d2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the first option, storing 2.
                d1.setTextColor(Color.BLACK);
                d2.setTextColor(Color.BLACK);
                d3.setTextColor(Color.BLACK);
                d2.setTextColor(Color.rgb(60, 230, 142));
                if (isPlay) {
                    MusicConfigure.setQualityPlay(2);
                } else {
                    MusicConfigure.setQualityDownload(2);
                }
                xaizaizhiliang.setText("高品 >");
                dialog.dismiss();
            }
        });
        d3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the first option, storing 3.
                d1.setTextColor(Color.BLACK);
                d2.setTextColor(Color.BLACK);
                d3.setTextColor(Color.BLACK);
                d3.setTextColor(Color.rgb(60, 230, 142));
                if (isPlay) {
                    MusicConfigure.setQualityPlay(3);
                } else {
                    MusicConfigure.setQualityDownload(3);
                }
                xaizaizhiliang.setText("无损 >");
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows the page and each section only when its data is present; the first two sections need
     * both title and list adapters non-empty, and each header view is hidden with its section.
     */
    private void showView() {
        root.setVisibility(View.VISIBLE);
        DiantaiGedanTitleAdapter dttitleAdapter = (DiantaiGedanTitleAdapter) recyclerView_dttitle.getAdapter();
        DiantaiGedanAdapter dtlistAdapter = (DiantaiGedanAdapter) recyclerView_dtlist.getAdapter();
        if (dttitleAdapter.GetList() != null && dttitleAdapter.GetList().size() > 0 && dtlistAdapter.GetList() != null && dtlistAdapter.GetList().size() > 0) {
            recyclerView_dttitle.setVisibility(View.VISIBLE);
            recyclerView_dtlist.setVisibility(View.VISIBLE);
            genView.findViewById(R.id.yydt).setVisibility(View.VISIBLE);
        } else {
            recyclerView_dttitle.setVisibility(View.GONE);
            recyclerView_dtlist.setVisibility(View.GONE);
            genView.findViewById(R.id.yydt).setVisibility(View.GONE);
        }
        DiantaiGedanTitleAdapter gdtitleAdapter = (DiantaiGedanTitleAdapter) RecyclerView_gdtitle.getAdapter();
        DiantaiGedanAdapter gdlistAdapter = (DiantaiGedanAdapter) RecyclerView_gdlist.getAdapter();
        if (gdtitleAdapter.GetList() != null && gdtitleAdapter.GetList().size() > 0 && gdlistAdapter.GetList() != null && gdlistAdapter.GetList().size() > 0) {
            RecyclerView_gdtitle.setVisibility(View.VISIBLE);
            RecyclerView_gdlist.setVisibility(View.VISIBLE);
            genView.findViewById(R.id.flgd).setVisibility(View.VISIBLE);
        } else {
            RecyclerView_gdtitle.setVisibility(View.GONE);
            RecyclerView_gdlist.setVisibility(View.GONE);
            genView.findViewById(R.id.flgd).setVisibility(View.GONE);
        }
        SongSheetAdapter tuijianAdapter = (SongSheetAdapter) recyclerView_tuijian.getAdapter();
        if (tuijianAdapter.GetList() != null && tuijianAdapter.GetList().size() > 0) {
            recyclerView_tuijian.setVisibility(View.VISIBLE);
            genView.findViewById(R.id.gdtj).setVisibility(View.VISIBLE);
        } else {
            recyclerView_tuijian.setVisibility(View.GONE);
            genView.findViewById(R.id.gdtj).setVisibility(View.GONE);
        }
    }

    /**
     * Builds a play queue for a list entry by calling getDtPlayList ten times with the same url
     * and joining every non-empty result, e.g. ten results of 20 give up to 200 entries; null or
     * empty results are skipped and duplicates are kept.
     */
    private void dtlistItemClick(MusicData musicData) {
        if (mThread != null) {
            mThread.Closs();
        }
        final int request = ++playRequest;
        loadingView.setVisibility(View.VISIBLE);
        CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
            @Override
            public Object onStart(CreatePipe.mThread mThread) throws Exception {
                Layout1.this.mThread = mThread;
                ArrayList<MusicData> all = new ArrayList<>();
                for (int i = 0; i < 10; i++) {
                    ArrayList<MusicData> datas = MusicTransManager.getInstance().musicParse.getDtPlayList(musicData.url);
                    if (datas != null && datas.size() > 0) {
                        all.addAll(datas);
                    }
                }
                return all;
            }

            @Override
            public void onNext(Object Objects_Return) throws Exception {
                // Superseded results are dropped the same way as in the grid play path.
                if (request != playRequest) return;
                loadingView.setVisibility(View.GONE);
                ArrayList<MusicData> musicDatas = (ArrayList<MusicData>) Objects_Return;
                if (musicDatas != null && musicDatas.size() > 0) {
                    // This path casts context to Activity for PlayControl, whereas the grid play
                    // path passes the stored activity.
                    PlayControl.getInstance((Activity) context).setPlayList(musicDatas);
                    PlayControl.getInstance((Activity) context).startPlayData(musicDatas.get(0));
                } else {
                    throw new Exception("null");
                }
            }

            @Override
            public void onError(Exception e) throws Exception {
                // Same failure handling as the grid play path, with its own toast text.
                e.printStackTrace();
                Mytool.logs(e.toString());
                loadingView.setVisibility(View.GONE);
                Toast.makeText(context, "获取电台信息失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Matches the exact labels set in onBindViewHolder; any other text does nothing.
     */
    private void ClicktopfourItem(String title) {
        if (title.equals("歌单管理")) {
            Intent musicListExport = new Intent(context, SongListManageActivity.class);
            context.startActivity(musicListExport);
        } else if (title.equals("下载管理")) {
            Intent musicListExport = new Intent(context, DownloadActivity.class);
            context.startActivity(musicListExport);
        } else if (title.equals("我的收藏")) {
            Intent musicListExport = new Intent(context, CollectionActivity.class);
            context.startActivity(musicListExport);
        } else if (title.equals("导入歌单")) {
            Intent musicListExport = new Intent(context, ImportSongListActivity.class);
            context.startActivity(musicListExport);
        }
    }

    /**
     * Sets a white status bar with the light-status-bar flag; setSystemUiVisibility replaces all
     * earlier UI flags with this single one.
     */
    public void SelectAgain() {
        activity.getWindow().setStatusBarColor(Color.WHITE);
        Mytool.setTranslucentStatus(activity, false);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Returns true after closing an open end drawer, consuming the back press; false tells the
     * caller to handle it.
     */
    public boolean onKeyDownBack() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawers();
            return true;
        }
        return false;
    }

    /**
     * Declared here but set at the start of initView and read by showView.
     */
    private View genView;
    /**
     * One callback for every countdown started on myTimer, whether from a preset or the custom
     * dialog.
     */
    private MyTimer.CallBack timeBack = new MyTimer.CallBack() {
        @Override
        public void progress(int time, int progress) {
            // Called off the UI thread like timeOut_thread, so the switch is updated on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Ticks update the label only while the drawer is open and the switch was
                    // captured; the multiplied difference goes to Mytool.haomiaotofen, e.g. time
                    // 900 and progress 300 give 600000.
                    if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.END) && dingshiSwitch != null) {
                        dingshiSwitch.setText("定时关闭（" + Mytool.haomiaotofen((time - progress) * 1000) + "）");
                    }
                }
            });
        }

        @Override
        public void timeOut_thread() {
            // The toast is posted on the UI thread, then a separate thread waits 2000 ms so the
            // toast is on screen before Mytool.exit runs; an interrupted wait goes straight to
            // exit.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity.getApplicationContext(), "定时关闭", Toast.LENGTH_LONG).show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                            }
                            Mytool.exit(activity);
                        }
                    }).start();
                }
            });
        }
    };
}
