/*
 * Shows a 3-column grid of videos filtered by a set of horizontal choice rows built from a
 * category map. load() fetches the map with GetVideoTypeAll and hands it to setTitles, which
 * builds one row of top-level types plus one row per String[] filter of the selected type. Then
 * loadList fetches page 1 with GetCategoryData using the chosen index of every row.
 * recyclerViewArrayList keeps the rows in order, and index 0 is always the type row. Footer
 * binding calls addgengduo for the next page. Each request first calls Closs on the shared mThread
 * handle of the previous one, and isJinru keeps footer paging to one request at a time.
 */
package com.video.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.privelin.CreatePipe;
import com.privelin.Mytool;
import com.video.R;
import com.video.adapter.FenLei_item_adapter;
import com.video.adapter.Rv_Title_adapter;
import com.video.data.VideoData;
import com.video.interfaces.VideoTransManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ClassificationActivity extends AppCompatActivity {

    private Context context;
    private RecyclerView recyclerView;
    private FenLei_item_adapter adapter;
    private View errorView;
    private View loadingView;
    private CreatePipe.mThread mThread;//当前正在执行的线程
    /**
     * Last page merged into the grid; loadList resets it to 1, and addgengduo requests page + 1
     * and increments it only after a non-empty result.
     */
    private int page;
    /**
     * Set while a next-page request from addgengduo is outstanding; cleared on its success or
     * error and whenever loadList starts a fresh filter.
     */
    private boolean isJinru;//表明是否已经正在其他地方的加载调用中了
    /**
     * Filter rows in display order: index 0 holds the top-level types, and the rest hold the
     * sub-filters of the selected type. Null or empty means the category map has not loaded yet.
     */
    private ArrayList<RecyclerView> recyclerViewArrayList;
    private AppBarLayout appBarLayout;
    private LinearLayout tianjia;
    private TextView leiTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_activity_classification);
        Mytool.setTranslucentStatus(this, false);//沉浸式
        //设置状态栏颜色
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        init();
    }

    private void init() {
        context = this;

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.RecyclerView);
        appBarLayout = (AppBarLayout) findViewById(R.id.AppBarLayout);
        tianjia = (LinearLayout) findViewById(R.id.tianjia);
        errorView = findViewById(R.id.not);
        loadingView = findViewById(R.id.loadingView);
        leiTextView = (TextView) findViewById(R.id.leiTextView);

        ((TextView) (errorView.findViewById(R.id.erroTitle))).setText("没找到任何结果，请重置筛选条件");
        errorView.findViewById(R.id.chongshiView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recyclerViewArrayList != null && recyclerViewArrayList.size() > 0) {
                    loadList();
                } else {
                    load();
                }
            }
        });

        leiTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Tapping the title sends a synthetic ACTION_CANCEL to the grid to stop any
                    // touch or fling in progress, scrolls to the top and expands the app bar so
                    // the filter rows show again. Each step has its own try so a failure in one
                    // still lets the others run.
                    recyclerView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
                } catch (Exception e) {
                    e.printStackTrace();
                    Mytool.logs(e.toString());
                }
                try {
                    recyclerView.scrollToPosition(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    Mytool.logs(e.toString());
                }
                try {
                    appBarLayout.setExpanded(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    Mytool.logs(e.toString());
                }
            }
        });

        //初始化RecyclerView
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        // The last adapter position takes the full span count of 3, so it fills a whole row while
        // every other item takes one column.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == recyclerView.getAdapter().getItemCount() - 1) {
                    return gridLayoutManager.getSpanCount();
                } else {
                    return 1;
                }
            }
        });
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Spacing is split so each column gets the same total horizontal inset. With space
                // = 21px: column 0 gets left 0 and right 14, column 1 gets 7 and 7, column 2 gets
                // 14 and 0, so each column gives up 14px.
                int pison = parent.getChildAdapterPosition(view) % 3;
                int space = Mytool.di2px(context, 7);
                outRect.left = pison * space / 3;
                outRect.right = space - (pison + 1) * space / 3;
                outRect.bottom = space;
            }
        });
        ArrayList<VideoData> alllist = new ArrayList<>();
        adapter = new FenLei_item_adapter(alllist, context);
        adapter.setOnItemClickListener(new FenLei_item_adapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, int position) {
                startActivity(new Intent(context, DetailsActivity.class)
                        .putExtra("videoSource", adapter.GetList().get(position).source)
                        .putExtra("videoID", adapter.GetList().get(position).videoID)
                        .putExtra("title", adapter.GetList().get(position).title));
            }

            @Override
            public void OnFooter(View footerView) {
                // With videos present, the footer shows with its hint hidden and starts the
                // next-page load; with an empty list the footer stays hidden, so no paging starts.
                if (adapter.GetList().size() > 0) {
                    ((TextView) footerView.findViewById(R.id.tishi)).setVisibility(View.GONE);
                    footerView.setVisibility(View.VISIBLE);
                    addgengduo(footerView);
                } else {
                    footerView.setVisibility(View.GONE);
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);

        load();
    }

    //第一次加载分类列表总方法
    private void load() {

        // Calls Closs on the previous request's handle before starting, so that request cannot be
        // left holding mThread once this one replaces it.
        if (mThread != null) {
            mThread.Closs();
        }
        adapter.GetList().clear();
        adapter.notifyDataSetChanged();
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        // Emptied here so that a retry tapped before the category map arrives goes back through
        // load() and not loadList().
        recyclerViewArrayList = new ArrayList<>();
        CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {

            @Override
            public Object  onStart(CreatePipe.mThread thread) throws Exception {
                // Stores this request's handle so later loads can call Closs on it.
                mThread = thread;
                return VideoTransManager.getInstance().videoParse.GetVideoTypeAll();
            }

            @Override
            public void onNext(Object o) throws Exception {
                // A null map is turned into an exception rather than passed to setTitles.
                if (o==null) throw new Exception("null");
                LinkedHashMap map = (LinkedHashMap) o;
                setTitles(map);
                loadList();
            }

            @Override
            public void onError(Exception e) throws Exception {
                e.printStackTrace();
                Mytool.logs(e.toString());
                errorView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            }
        });
    }

    //这是每次选择之后的列表刷新方法
    private void loadList() {

        // Nothing can be requested until setTitles has built at least the type row.
        if (recyclerViewArrayList == null || recyclerViewArrayList.size() <= 0) return;

        if (mThread != null) {
            mThread.Closs();
        }
        // A new filter starts paging over, so a next-page request still flagged from the old
        // filter must not block the footer.
        isJinru = false;
        String bugtitle = null;
        // Joins the selected label of each row with " • ". Choices "A", "B" and "C" give "A • B •
        // C".
        for (RecyclerView recyclerView : recyclerViewArrayList) {
            Rv_Title_adapter adapter = (Rv_Title_adapter) recyclerView.getAdapter();
            if (bugtitle == null) {
                bugtitle = adapter.getArray()[adapter.getThisPosition()];
            } else {
                bugtitle += " • " + adapter.getArray()[adapter.getThisPosition()];
            }
        }

        leiTextView.setText(bugtitle);
        page = 1;

        adapter.GetList().clear();
        adapter.notifyDataSetChanged();
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
            @Override
            public Object  onStart(CreatePipe.mThread thread) throws Exception {
                mThread = thread;
                //开始去获取数据
                Rv_Title_adapter adapter1 = (Rv_Title_adapter) recyclerViewArrayList.get(0).getAdapter();
                ArrayList<Integer> xuanze = new ArrayList<>();
                int ztype = adapter1.getThisPosition();
                for (int i = 0; i < recyclerViewArrayList.size(); i++) {
                    if (i != 0) {
                        Rv_Title_adapter adapter2 = (Rv_Title_adapter) recyclerViewArrayList.get(i).getAdapter();
                        xuanze.add(adapter2.getThisPosition());
                    }
                }
                return VideoTransManager.getInstance().videoParse.GetCategoryData(page, ztype, xuanze);
            }

            @Override
            public void onNext(Object o) throws Exception {
                if (o==null) throw new Exception("null");
                ArrayList<VideoData> shuju = (ArrayList<VideoData>) o;
                // Replaces the list, not appends, and scrolls to the top, because this is page 1
                // of a new filter.
                adapter.GetList().clear();
                adapter.GetList().addAll(shuju);
                adapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(0);
                recyclerView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);

            }

            @Override
            public void onError(Exception e) throws Exception {
                e.printStackTrace();
                Mytool.logs(e.toString());
                recyclerView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Rebuilds all filter rows from scratch for a newly fetched map. Keys become the top-level
     * type labels in the map's insertion order, and each String[] in the first key's value becomes
     * one sub-filter row. An empty map ends in an exception at typeArray[0], which reaches load's
     * onNext through the throws clause.
     */
    private void setTitles(final LinkedHashMap<String, ArrayList<String[]>> hashMap) throws Exception {

        recyclerViewArrayList = new ArrayList<>();
        tianjia.removeAllViews();
        //添加类别
        String[] typeArray = new String[hashMap.size()];
        Set<Map.Entry<String, ArrayList<String[]>>> typeSet = hashMap.entrySet();
        Iterator it = typeSet.iterator();
        int a = 0;
        while (it.hasNext()) {
            Map.Entry<String, ArrayList<String[]>> s = (Map.Entry<String, ArrayList<String[]>>) it.next();
            typeArray[a] = s.getKey();
            a++;
        }

        final RecyclerView recyclerView = new RecyclerView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = Mytool.di2px(context, 10);
        recyclerView.setLayoutParams(layoutParams);
        // The type row starts with position 0 selected, which matches the sub-rows built below
        // from typeArray[0].
        final Rv_Title_adapter adapter = new Rv_Title_adapter(typeArray, context, R.layout.video_liebiebutton);
        adapter.setThisPosition(0);
        adapter.setOnItemClickListener(new Rv_Title_adapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, int position) {
                // Changing the type replaces the sub-rows with those of the new type before
                // reloading, so loadList reads the new row set, with each new row at 0.
                adapter.setThisPosition(position);
                adapter.notifyDataSetChanged();
                //监听到改变就改变下方已有的对象并删除后面不必要的对象
                shua(recyclerView, position, hashMap);
                loadList();
            }
        });
        final int margin = Mytool.di2px(context, 7);
        final int size = adapter.getArray().length;
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every chip except the last gets a right margin. With 4 labels, positions 0 to 2
                // get the margin and 3 gets none.
                int pison = parent.getChildLayoutPosition(view);
                if (pison % size != size - 1)
                    outRect.right = margin;
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        tianjia.addView(recyclerView);
        recyclerViewArrayList.add(recyclerView);

        // The value list of the first type decides how many sub-rows follow; a null or empty list
        // leaves only the type row.
        ArrayList<String[]> jys = hashMap.get(typeArray[0]);
        if (jys != null && jys.size() > 0) {
            int a2 = 0;
            for (final String[] tus : jys) {

                RecyclerView recyclerView2 = new RecyclerView(context);
                FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Every sub-row except the last gets a 10dp bottom margin, so no gap follows the
                // final row.
                if (a2 != jys.size() - 1)
                    layoutParams2.bottomMargin = Mytool.di2px(context, 10);
                a2++;
                recyclerView2.setLayoutParams(layoutParams2);
                final Rv_Title_adapter adapter1 = new Rv_Title_adapter(tus, context, R.layout.video_liebiebutton);
                adapter1.setThisPosition(0);
                adapter1.setOnItemClickListener(new Rv_Title_adapter.OnItemClickListener() {
                    @Override
                    public void OnItemClick(View view, int position) {
                        // A sub-filter change keeps the row set and only re-queries with the new
                        // selection.
                        adapter1.setThisPosition(position);
                        adapter1.notifyDataSetChanged();
                        loadList();
                    }
                });
                final int margin2 = Mytool.di2px(context, 7);
                final int size2 = adapter1.getArray().length;
                recyclerView2.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        int pison = parent.getChildLayoutPosition(view);
                        if (pison % size2 != size2 - 1)
                            outRect.right = margin2;
                    }
                });
                recyclerView2.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
                recyclerView2.setAdapter(adapter1);
                tianjia.addView(recyclerView2);
                recyclerViewArrayList.add(recyclerView2);


            }
        }
    }

    //刷新整个筛选器
    private void shua(RecyclerView xiugai, int position, LinkedHashMap<String, ArrayList<String[]>> hashMap) {
        //开始删除并修改
        for (int i = 0; i < recyclerViewArrayList.size(); i++) {
            // Removes every row except the type row from the container, then keeps only the
            // changed row as index 0 so later rows are rebuilt for the new type.
            if (i != 0) {
                tianjia.removeView(recyclerViewArrayList.get(i));
            }
        }
        recyclerViewArrayList.clear();
        recyclerViewArrayList.add(xiugai);

        ArrayList<String[]> jys = null;
        int a1 = 0;
        // LinkedHashMap has no lookup by index, so the position-th entry is found by walking the
        // entries in insertion order. A position past the last entry leaves jys null and builds no
        // sub-rows.
        for (Map.Entry<String, ArrayList<String[]>> entry : hashMap.entrySet()) {
            if (a1 == position) {
                jys = entry.getValue();
                break;
            }
            a1++;
        }
        if (jys != null && jys.size() > 0) {
            int a2 = 0;
            // Builds the sub-rows for the new type the same way setTitles does, each starting at
            // position 0.
            for (final String[] tus : jys) {

                RecyclerView recyclerView2 = new RecyclerView(context);
                FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (a2 != jys.size() - 1)
                    layoutParams2.bottomMargin = Mytool.di2px(context, 10);
                a2++;
                recyclerView2.setLayoutParams(layoutParams2);
                final Rv_Title_adapter adapter1 = new Rv_Title_adapter(tus, context, R.layout.video_liebiebutton);
                adapter1.setThisPosition(0);
                adapter1.setOnItemClickListener(new Rv_Title_adapter.OnItemClickListener() {
                    @Override
                    public void OnItemClick(View view, int position1) {
                        adapter1.setThisPosition(position1);
                        adapter1.notifyDataSetChanged();
                        loadList();
                    }
                });
                final int margin2 = Mytool.di2px(context, 7);
                final int size2 = adapter1.getArray().length;
                recyclerView2.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        int pison = parent.getChildLayoutPosition(view);
                        if (pison % size2 != size2 - 1)
                            outRect.right = margin2;
                    }
                });
                recyclerView2.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
                recyclerView2.setAdapter(adapter1);
                tianjia.addView(recyclerView2);
                recyclerViewArrayList.add(recyclerView2);


            }
        }
    }

    //根据分类获取更多数据总方法
    private void addgengduo(final View footerView) {
        // Footer binding can happen many times while one request is running; this flag lets only
        // the first start a request.
        if (isJinru) return;
        isJinru = true;
        if (mThread != null) {
            mThread.Closs();
        }

        CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
            @Override
            public Object  onStart(CreatePipe.mThread thread) throws Exception {
                mThread = thread;
                //开始去获取数据
                Rv_Title_adapter adapter1 = (Rv_Title_adapter) recyclerViewArrayList.get(0).getAdapter();
                ArrayList<Integer> xuanze = new ArrayList<>();
                int ztype = adapter1.getThisPosition();
                for (int i = 0; i < recyclerViewArrayList.size(); i++) {
                    if (i != 0) {
                        Rv_Title_adapter adapter2 = (Rv_Title_adapter) recyclerViewArrayList.get(i).getAdapter();
                        xuanze.add(adapter2.getThisPosition());
                    }
                }
                // Asks for the page after the last merged one with the same selections that
                // loadList uses.
                return VideoTransManager.getInstance().videoParse.GetCategoryData(page + 1, ztype, xuanze);
            }

            @Override
            public void onNext(Object o) throws Exception {
                ArrayList<VideoData> shuju = (ArrayList<VideoData>) o;
                // A null or empty page is treated as the end and turned into an exception.
                // Otherwise the items are appended, page advances and the flag clears.
                if (shuju != null && shuju.size() > 0) {
                    //那就说明还有更多数据
                    int size = adapter.getItemCount() - 1;
                    adapter.GetList().addAll(shuju);
                    adapter.notifyItemRangeChanged(size, shuju.size());
                    page++;
                    isJinru = false;
                } else throw new Exception("null");

            }

            @Override
            public void onError(Exception e) throws Exception {
                e.printStackTrace();
                Mytool.logs(e.toString());
                //说明以及是最后一页了
                isJinru = false;
                TextView tishiText = (TextView) footerView.findViewById(R.id.tishi);
                tishiText.setText("到底了，没有更多数据了哦！");
                tishiText.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
