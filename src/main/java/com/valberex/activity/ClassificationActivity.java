/*
 * Shows a category browser: horizontal filter rows above a three-column grid of results, with more
 * pages loaded when the grid's footer is bound. load fetches the whole type table. setTitles turns
 * it into one row of top-level types plus one row per filter group of the selected type, and
 * loadList then requests page 1 using the selected index of every row. Every row click re-runs
 * loadList; a top-level click first rebuilds the filter rows through shua. The requests are
 * CreatePipe observers that share mThread, page, isJinru and recyclerViewArrayList, and each new
 * request first calls Closs on the previous mThread.
 */
package com.valberex.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valberex.R;
import com.valberex.adapter.FenLei_item_adapter;
import com.valberex.adapter.Rv_Title_adapter;
import com.valberex.interfaces.CartoonTransManager;
import com.google.android.material.appbar.AppBarLayout;
import com.privelin.CreatePipe;
import com.privelin.Mytool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

// 分类
public class ClassificationActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private AppBarLayout appBarLayout;
    /**
     * Container for the filter rows; setTitles empties and refills it, and shua swaps every row
     * except the first.
     */
    private LinearLayout tianjia;
    /**
     * Filter rows in display order. Index 0 is the top-level type row and the rest belong to the
     * selected type. Each adapter's getThisPosition is the value sent with requests, where -1
     * means nothing is chosen. The list is empty until the type table arrives, and the retry
     * button relies on that to pick load over loadList.
     */
    private ArrayList<RecyclerView> recyclerViewArrayList;
    private Context context;
    private FenLei_item_adapter adapter;
    private View errorView, loadingView;
    private TextView leiTextView;
    /**
     * Number of the last page shown in the grid. loadList resets it to 1, and addgengduo raises it
     * only after a non-empty next page has been appended.
     */
    private int page;
    /**
     * Handle from the most recent CreatePipe request, stored in its onStart. Closs is called on it
     * before every new request and in onDestroy.
     */
    private CreatePipe.mThread mThread;
    /**
     * True while a next-page request from addgengduo is outstanding, so repeated footer bindings
     * start only one. loadList and both outcomes of that request set it back to false.
     */
    private boolean isJinru;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cartoon_activity_classification);
        Mytool.setTranslucentStatus(this, false);
        // The light status bar flag asks for dark status bar icons over the translucent bar set on
        // the line before.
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
        recyclerView = findViewById(R.id.RecyclerView);
        appBarLayout = findViewById(R.id.AppBarLayout);
        tianjia = findViewById(R.id.tianjia);
        errorView = findViewById(R.id.not);
        loadingView = findViewById(R.id.loadingView);
        leiTextView = findViewById(R.id.leiTextView);
        TextView erroTitle = errorView.findViewById(R.id.erroTitle);
        erroTitle.setText("没找到任何结果，请重置筛选条件");
        errorView.findViewById(R.id.chongshiView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When filter rows already exist, only the result list is retried with the current
                // choices. Otherwise the type table itself failed, so everything is reloaded.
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
                // Each step has its own try, so a failure in one still lets the others run. The
                // ACTION_CANCEL event ends any touch gesture the grid is tracking before it jumps
                // back to the top.
                try {
                    long now = SystemClock.uptimeMillis();
                    MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                    recyclerView.dispatchTouchEvent(event);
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
        // Three results per row. The span lookup below gives the footer all three spans.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int pos) {
                /**
                 * 最后一项（底部加载栏）占满整行，其余每项占 1 格
                 */
                return pos == recyclerView.getAdapter().getItemCount() - 1 ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        // Spreads a total gap of space over three columns. With space = 21 px, column 0 gets left
        // 0 and right 14, column 1 gets left 7 and right 7, and column 2 gets left 14 and right 0,
        // so each item loses the same 14 px.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                int column = position % 3;
                int space = Mytool.di2px(context, 7);
                outRect.left = column * space / 3;
                outRect.right = space - (column + 1) * space / 3;
                outRect.bottom = space;
            }
        });
        // The grid starts empty, and load and loadList fill it through GetList. The item clicked
        // is read from the same list.
        adapter = new FenLei_item_adapter(new ArrayList<>(), context);
        adapter.setOnItemClickListener(new FenLei_item_adapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, int position) {
                Intent intent = new Intent(context, DetailsActivity.class);
                // The item is cast to Serializable so it can travel in the "data" extra. An item
                // that does not implement Serializable fails here with ClassCastException.
                intent.putExtra("data", (Serializable) adapter.GetList().get(position));
                context.startActivity(intent);
            }

            @Override
            public void OnFooter(View view) {
                // Binding the footer is the trigger for the next page, but only when results are
                // already shown. With an empty list the footer is hidden so that no paging starts.
                if (adapter.GetList().size() > 0) {
                    ((TextView) view.findViewById(R.id.tishi)).setVisibility(View.GONE);
                    view.setVisibility(View.VISIBLE);
                    addgengduo(view);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        load();
    }

    /**
     * Clears the grid and the filter rows' list, shows the loading view, and fetches the full type
     * table. onNext treats the result as a map from type name to that type's filter groups.
     */
    private void load() {
        if (mThread != null) {
            mThread.Closs();
        }
        adapter.GetList().clear();
        adapter.notifyDataSetChanged();
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        // Left empty until setTitles runs, so a retry after a failure here calls load again
        // instead of loadList.
        recyclerViewArrayList = new ArrayList<>();
        CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
            @Override
            public Object onStart(CreatePipe.mThread mThread2) throws Exception {
                mThread = mThread2;
                return CartoonTransManager.getInstance().cartoonParse.GetVideoTypeAll();
            }

            @Override
            public void onNext(Object o) throws Exception {
                // A null table is turned into an exception rather than building rows from it.
                if (o == null) {
                    throw new Exception("null");
                }
                LinkedHashMap<String, ArrayList<String[]>> data = (LinkedHashMap<String, ArrayList<String[]>>) o;
                setTitles(data);
                // The rows must exist before loadList, because loadList reads every row's
                // selection and returns at once when there are none.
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

    // 按当前筛选条件加载第一页列表
    private void loadList() {
        // Nothing to filter by yet, so no request is made.
        if (recyclerViewArrayList != null && recyclerViewArrayList.size() > 0) ;
        else {
            return;
        }
        if (mThread != null) {
            mThread.Closs();
        }
        // A new filter starts a fresh paging run, so a footer blocked by an earlier next-page
        // request can trigger again.
        isJinru = false;
        String str = null;
        // Joins the chosen labels of every row that has a choice. For example, "Comedy", nothing,
        // "2020" gives "Comedy • 2020". When no row has a choice the label is empty.
        for (RecyclerView recyclerView : recyclerViewArrayList) {
            Rv_Title_adapter adapter = (Rv_Title_adapter) recyclerView.getAdapter();
            if (adapter.getThisPosition() == -1) {
                continue;
            }
            if (str == null) {
                str = adapter.getArray()[adapter.getThisPosition()];
            } else {
                str += " • " + adapter.getArray()[adapter.getThisPosition()];
            }
        }
        if (str == null) {
            str = "";
        }
        leiTextView.setText(str);
        // Page 1 replaces the grid's contents, and addgengduo later asks for page + 1.
        page = 1;
        this.adapter.GetList().clear();
        this.adapter.notifyDataSetChanged();
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
            @Override
            public Object onStart(CreatePipe.mThread mThread2) throws Exception {
                mThread = mThread2;
                // The request takes the first row's index as type and every later row's index, in
                // order, as section_value_list. For example, selections [2, 0, -1] send type 2 and
                // [0, -1].
                Rv_Title_adapter adapter = (Rv_Title_adapter) recyclerViewArrayList.get(0).getAdapter();
                int type = adapter.getThisPosition();
                ArrayList<Integer> section_value_list = new ArrayList<>();
                for (int i = 0; i < recyclerViewArrayList.size(); i++) {
                    if (i == 0) {
                        continue;
                    }
                    section_value_list.add(((Rv_Title_adapter) recyclerViewArrayList.get(i).getAdapter()).getThisPosition());
                }
                return CartoonTransManager.getInstance().cartoonParse.GetCategoryData(page, type, section_value_list);
            }

            @Override
            public void onNext(Object o) throws Exception {
                if (o == null) {
                    throw new Exception("null");
                }
                ArrayList home = (ArrayList) o;
                adapter.GetList().clear();
                adapter.GetList().addAll(home);
                adapter.notifyDataSetChanged();
                // Returns the grid to the top, since a new filter replaces the whole list.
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
     * Rebuilds every filter row from the table. Row 0 lists the map's keys in insertion order, and
     * the rows after it are the filter groups of the first key. With an empty map, titles has no
     * element 0 and the lookup below throws ArrayIndexOutOfBoundsException out of this method.
     */
    private void setTitles(final LinkedHashMap<String, ArrayList<String[]>> hashMap) throws Exception {
        recyclerViewArrayList = new ArrayList<>();
        tianjia.removeAllViews();
        String[] titles;
        titles = new String[hashMap.size()];
        int a = 0;
        for (Map.Entry<String, ArrayList<String[]>> entry : hashMap.entrySet()) {
            titles[a++] = entry.getKey();
        }
        final RecyclerView recyclerView = new RecyclerView(context);
        // Full width and content height; -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -2);
        layoutParams.bottomMargin = Mytool.di2px(context, 10);
        recyclerView.setLayoutParams(layoutParams);
        final Rv_Title_adapter adapter =
                new Rv_Title_adapter(titles, context, R.layout.cartoon_liebiebutton);
        // Row 0 starts on the first type, matching the sub rows built from titles[0] below.
        adapter.setThisPosition(0);
        adapter.setOnItemClickListener(new Rv_Title_adapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, int position) {
                // A type click swaps the sub rows before loading, so loadList reads the new type's
                // default selections.
                adapter.setThisPosition(position);
                adapter.notifyDataSetChanged();
                shua(recyclerView, position, hashMap);
                loadList();
            }
        });
        final int margin = Mytool.di2px(context, 7);
        final int itemCount = adapter.getArray().length;
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int position = parent.getChildLayoutPosition(view);
                // Every chip but the last gets a right margin. With four labels, positions 0 to 2
                // get it and position 3 does not.
                if (position % itemCount != itemCount - 1) {
                    outRect.right = margin;
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        tianjia.addView(recyclerView);
        recyclerViewArrayList.add(recyclerView);
        // 尝试加载第一个
        final ArrayList<String[]> aa = hashMap.get(titles[0]);
        if (aa != null && aa.size() > 0) {
            int b = 0;
            for (final String[] mrr : aa) {
                RecyclerView recyclerView2 = new RecyclerView(context);
                FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(-1, -2);
                // Rows are stacked with a 10 dp gap, and the last row gets none.
                if (b == aa.size() - 1) {
                } else {
                    layoutParams2.bottomMargin = Mytool.di2px(context, 10);
                }
                b++;
                recyclerView2.setLayoutParams(layoutParams2);
                final Rv_Title_adapter adapter2 =
                        new Rv_Title_adapter(mrr, context, R.layout.cartoon_liebiebutton);
                // In single choice mode every sub row starts with nothing chosen (-1). Otherwise
                // each starts on its first label.
                if (CartoonTransManager.getInstance().isSingleChoiceClassification) {
                    adapter2.setThisPosition(-1);
                } else {
                    adapter2.setThisPosition(0);
                }
                adapter2.setOnItemClickListener(new Rv_Title_adapter.OnItemClickListener() {
                    @Override
                    public void OnItemClick(View view, int position) {
                        // In single choice mode every row is cleared first, so the clicked label
                        // ends up as the only choice in the whole panel.
                        if (CartoonTransManager.getInstance().isSingleChoiceClassification) {
                            SingleChoiceClassification();
                        }
                        adapter2.setThisPosition(position);
                        adapter2.notifyDataSetChanged();
                        loadList();
                    }
                });
                final int margin2 = Mytool.di2px(context, 7);
                final int itemCount2 = adapter2.getArray().length;
                recyclerView2.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                        int position = parent.getChildLayoutPosition(view);
                        if (position % itemCount2 != itemCount2 - 1) {
                            outRect.right = margin2;
                        }
                    }
                });
                recyclerView2.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
                recyclerView2.setAdapter(adapter2);
                tianjia.addView(recyclerView2);
                recyclerViewArrayList.add(recyclerView2);
            }
        }
    }

    // 如果是单选类型就执行这个
    private void SingleChoiceClassification() {
        if (recyclerViewArrayList != null && recyclerViewArrayList.size() > 0) ;
        else {
            return;
        }
        // The loop also clears row 0, so the type row sends -1 after a single choice click on a
        // sub row.
        for (RecyclerView recyclerView : recyclerViewArrayList) {
            Rv_Title_adapter adapter = (Rv_Title_adapter) recyclerView.getAdapter();
            adapter.setThisPosition(-1);
            adapter.notifyDataSetChanged();
        }
    }

    // 换第二条列表
    private void shua(RecyclerView recyclerView, int position, LinkedHashMap<String, ArrayList<String[]>> hashMap) {
        // Removes every sub row from the container but keeps the type row, then rebuilds the list
        // with that row at index 0.
        for (int i = 0; i < recyclerViewArrayList.size(); i++) {
            if (i == 0) {
                continue;
            }
            tianjia.removeView(recyclerViewArrayList.get(i));
        }
        recyclerViewArrayList.clear();
        recyclerViewArrayList.add(recyclerView);
        ArrayList<String[]> aa = null;
        int c = 0;
        // Walks the entries to index position, which lines up with the type row because both
        // follow the map's insertion order.
        for (Map.Entry<String, ArrayList<String[]>> entry : hashMap.entrySet()) {
            if (c == position) {
                aa = entry.getValue();
                break;
            }
            c++;
        }
        if (aa != null && aa.size() > 0) {
            int b = 0;
            // Builds the rows the same way as setTitles, so changes to row layout or selection
            // must be made in both places.
            for (final String[] mrr : aa) {
                RecyclerView recyclerView2 = new RecyclerView(context);
                FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(-1, -2);
                if (b == aa.size() - 1) {
                } else {
                    layoutParams2.bottomMargin = Mytool.di2px(context, 10);
                }
                b++;
                recyclerView2.setLayoutParams(layoutParams2);
                final Rv_Title_adapter adapter2 =
                        new Rv_Title_adapter(mrr, context, R.layout.cartoon_liebiebutton);
                if (CartoonTransManager.getInstance().isSingleChoiceClassification) {
                    adapter2.setThisPosition(-1);
                } else {
                    adapter2.setThisPosition(0);
                }
                adapter2.setOnItemClickListener(new Rv_Title_adapter.OnItemClickListener() {
                    @Override
                    public void OnItemClick(View view, int position) {
                        if (CartoonTransManager.getInstance().isSingleChoiceClassification) {
                            SingleChoiceClassification();
                        }
                        adapter2.setThisPosition(position);
                        adapter2.notifyDataSetChanged();
                        loadList();
                    }
                });
                final int margin2 = Mytool.di2px(context, 7);
                final int itemCount2 = adapter2.getArray().length;
                recyclerView2.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                        int position = parent.getChildLayoutPosition(view);
                        if (position % itemCount2 != itemCount2 - 1) {
                            outRect.right = margin2;
                        }
                    }
                });
                recyclerView2.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
                recyclerView2.setAdapter(adapter2);
                tianjia.addView(recyclerView2);
                recyclerViewArrayList.add(recyclerView2);
            }
        }

    }

    private void addgengduo(final View view) {
        // A next-page request is already running, so this footer binding is ignored.
        if (isJinru) {
            return;
        }
        isJinru = true;
        if (mThread != null) {
            mThread.Closs();
        }
        CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
            @Override
            public Object onStart(CreatePipe.mThread mThread2) throws Exception {
                mThread = mThread2;
                // Same arguments as loadList, but for the page after the last one shown.
                Rv_Title_adapter adapter = (Rv_Title_adapter) recyclerViewArrayList.get(0).getAdapter();
                int type = adapter.getThisPosition();
                ArrayList<Integer> section_value_list = new ArrayList<>();
                for (int i = 0; i < recyclerViewArrayList.size(); i++) {
                    if (i == 0) {
                        continue;
                    }
                    section_value_list.add(((Rv_Title_adapter) recyclerViewArrayList.get(i).getAdapter()).getThisPosition());
                }
                return CartoonTransManager.getInstance().cartoonParse.GetCategoryData(page + 1, type, section_value_list);
            }

            @Override
            public void onNext(Object o) throws Exception {
                ArrayList home = (ArrayList) o;
                // An empty or null page is turned into an exception. It is not appended, and page
                // is not advanced.
                if (home != null && home.size() > 0) ;
                else {
                    throw new Exception("null");
                }
                // The footer's old index equals the number of results before appending. With 30
                // results plus the footer, refreshing starts at index 30.
                int itemCount = adapter.getItemCount() - 1;
                adapter.GetList().addAll(home);
                adapter.notifyItemRangeChanged(itemCount, home.size());
                // page advances only after the results are in the list, so a failed request asks
                // for the same page again next time.
                page++;
                isJinru = false;
            }

            @Override
            public void onError(Exception e) throws Exception {
                e.printStackTrace();
                Mytool.logs(e.toString());
                isJinru = false;
                // The footer's hint text is shown and the footer stays visible, and isJinru is
                // cleared so a later binding can try again.
                TextView tishi = view.findViewById(R.id.tishi);
                tishi.setText("到底了，没有更多数据了哦！");
                tishi.setVisibility(View.VISIBLE);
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

    @Override
    protected void onDestroy() {
        // Calls Closs on the last request's handle before the activity is torn down.
        if (mThread != null) {
            mThread.Closs();
        }
        super.onDestroy();
    }

}
