/*
 * Runs a search screen. A query can be typed, picked from the history tags or passed in as a
 * "title" extra, and each one goes through go(). go() stores the query in the search history and
 * fetches page 1 from the current cartoonParse; the adapter's footer then pulls later pages
 * through addgengduo(). searchId, mThread, page, souTitle, isJinRu and isEnd are shared by these
 * paths, and go() and the back key reset them so that callbacks from an older search change
 * nothing. Either the history or the results are shown, with the loading and error views toggled
 * alongside.
 */
package com.valberex.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valberex.R;
import com.valberex.adapter.Search_item_adapter;
import com.valberex.data.CartoonSearchData;
import com.valberex.data.OrmCartoonDBController;
import com.valberex.interfaces.CartoonTransManager;
import com.valberex.view.TagContainerLayout;
import com.valberex.view.TagView;
import com.privelin.CreatePipe;
import com.privelin.Mytool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class SearchActivity extends AppCompatActivity {

    private Context context;
    private EditText editText;
    private View lishiView, loadingView, errorView;
    private RecyclerView recyclerView;
    private Search_item_adapter adapter;
    /**
     * Pipe of the newest request. It is closed before a new search, a page load or a back-key
     * reset starts.
     */
    private CreatePipe.mThread mThread;
    /**
     * Generation counter that go() and the back key increment. A search's callbacks act only while
     * the id they captured still equals it.
     */
    private int searchId;
    private TagContainerLayout tagContainerLayout;
    /**
     * Last page loaded for souTitle. go() sets it to 1, and addgengduo() requests page + 1.
     */
    private int page;
    /**
     * Query whose results are on screen. It is null while the history is shown, which is how
     * onKeyDown tells the two states apart.
     */
    private String souTitle;
    /**
     * isJinRu blocks a second page load while one is running. isEnd stops paging once a next page
     * fails.
     */
    private boolean isJinRu, isEnd;
    /**
     * View that takes focus from the edit box after a search; see jiaodian().
     */
    private TextView jiaodian;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cartoon_activity_search);
        Mytool.setTranslucentStatus(this, false);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        init();
    }

    private void init() {
        context = this;
        jiaodian = findViewById(R.id.jiaodian);
        editText = (EditText) findViewById(R.id.EditText);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    go();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.Button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                go();
            }
        });
        // Posted so that focus and the always-visible keyboard are requested after the view is
        // attached.
        editText.post(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });


        lishiView = findViewById(R.id.lishi);
        loadingView = findViewById(R.id.loadingView);
        errorView = findViewById(R.id.errorView);
        // The retry view reruns go() with whatever text is currently in the box.
        errorView.findViewById(R.id.chongshiView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                go();
            }
        });
        TextView errorTitle = (TextView) errorView.findViewById(R.id.erroTitle);
        errorTitle.setText("未搜索到相关内容，建议只搜漫画名或者作者名。");


        recyclerView = (RecyclerView) findViewById(R.id.RecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // Adds 10dp of space above the first row only.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int itemPosition = parent.getChildLayoutPosition(view);
                if (itemPosition == 0) outRect.top = Mytool.di2px(context, 10.0F);
            }
        });
        adapter = new Search_item_adapter(new ArrayList<>(), context);
        adapter.setOnItemClickListener(new Search_item_adapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, int position) {
                Intent intent = new Intent(context, DetailsActivity.class);
                // Sends the clicked result to the details screen as the "data" extra. The list
                // element must be Serializable for this cast to hold.
                intent.putExtra("data", (Serializable) adapter.GetList().get(position));
                context.startActivity(intent);
            }

            @Override
            public void OnFooter(View view) {
                // Runs for the footer row. The footer is hidden when there are no results;
                // otherwise it shows the end message once isEnd is set, or starts the next page
                // load each time it is bound.
                if (adapter.GetList().size() <= 0) view.setVisibility(View.GONE);
                else {
                    TextView tishi = view.findViewById(R.id.tishi);
                    tishi.setVisibility(View.GONE);
                    view.setVisibility(View.VISIBLE);
                    if (isEnd) {
                        tishi.setText("到底了，没有更多数据了哦！");
                        tishi.setVisibility(View.VISIBLE);
                    } else addgengduo(view, adapter);
                }
            }
        });

        findViewById(R.id.qingchu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The database controller is a shared singleton, so its DAO is pointed at search
                // history before every use in this screen.
                OrmCartoonDBController.getInstance().SetBaseDao(CartoonSearchData.class);
                OrmCartoonDBController.getInstance().deleteAll();
                setLiShiData();
            }
        });
        recyclerView.setAdapter(adapter);

        tagContainerLayout = (TagContainerLayout) findViewById(R.id.lishiTagContainerLayout);
        setLiShiData();

        // Posted until after the tag container is laid out. A "title" extra, as sent by the shelf
        // screen's dialog, fills the box, and go() is posted again so it runs after setText.
        findViewById(R.id.lishiTagContainerLayout).post(new Runnable() {
            @Override
            public void run() {
                if (getIntent().getStringExtra("title") != null) {
                    editText.setText(getIntent().getStringExtra("title"));
                    editText.post(new Runnable() {
                        @Override
                        public void run() {
                            go();
                        }
                    });
                }
            }
        });
    }

    /**
     * Rebuilds the history tags newest first: getAll() is reversed, so the last stored title
     * becomes tag 0. With no stored rows the tags stay cleared and the previous click listener is
     * left in place.
     */
    private void setLiShiData() {
        tagContainerLayout.removeAllTags();
        OrmCartoonDBController.getInstance().SetBaseDao(CartoonSearchData.class);
        ArrayList<CartoonSearchData> AllSearch = (ArrayList<CartoonSearchData>) OrmCartoonDBController.getInstance().getAll();
        if (AllSearch != null && AllSearch.size() > 0) {
            Collections.reverse(AllSearch);
            ArrayList<String> resList = new ArrayList<>();
            for (CartoonSearchData data : AllSearch) resList.add(data.getTitle());
            tagContainerLayout.setTags(resList);
            tagContainerLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
                @Override
                public void onTagClick(int position, String text) {
                    // resList is captured, so position indexes the reversed list built in this
                    // call.
                    editText.setText(resList.get(position));
                    go();
                }

                @Override
                public void onTagLongClick(int position, String text) {
                }

                @Override
                public void onSelectedTagDrag(int position, String text) {
                }

                @Override
                public void onTagCrossClick(int position) {
                }
            });
        }
    }

    /**
     * Appends page + 1 of souTitle. isJinRu is set before the request and cleared only on success,
     * so after a failed or empty page no further page load starts until go() resets it.
     */
    private void addgengduo(View view, Search_item_adapter adapter) {
        if (isJinRu) return;
        isJinRu = true;
        if (mThread != null) mThread.Closs();
        CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
            @Override
            public Object onStart(CreatePipe.mThread thread) throws Exception {
                mThread = thread;
                return CartoonTransManager.getInstance().cartoonParse.GetSearchData(souTitle, page + 1);
            }

            @Override
            public void onNext(Object obj) throws Exception {
                ArrayList list = (ArrayList) obj;
                if (list != null && list.size() > 0) {
                    // Item count minus one is where appended rows begin, given one extra footer
                    // row; with 20 results the adapter counts 21 rows and the range starts at 20.
                    int size = adapter.getItemCount() - 1;
                    adapter.GetList().addAll(list);
                    adapter.notifyItemRangeChanged(size, list.size());
                    // page advances only after the rows are in, so a page that fails is never
                    // counted.
                    page += 1;
                    isJinRu = false;
                } else throw new Exception("null");
            }

            @Override
            public void onError(Exception e) throws Exception {
                e.printStackTrace();
                Mytool.logs(e.toString());
                // Marks the end, so later footer binds show the end message instead of calling
                // addgengduo() again.
                isEnd = true;
                TextView tishi = view.findViewById(R.id.tishi);
                tishi.setText("到底了，没有更多数据了哦！");
                tishi.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Starts a fresh search for the trimmed text, or shows a toast when it is empty. It resets the
     * paging state, switches to the loading view, then stores the query in history and loads page
     * 1.
     */
    private void go() {
        if (editText.getText() != null && editText.getText().toString().trim().length() > 0) {
            // Cancels any first-page or next-page request still pending before the state is reset.
            if (mThread != null) mThread.Closs();
            final String title = editText.getText().toString().trim();
            // The captured id ties the callbacks below to this one search.
            final int id = ++searchId;
            souTitle = title;
            page = 1;
            isJinRu = false;
            isEnd = false;
            adapter.GetList().clear();
            adapter.notifyDataSetChanged();
            errorView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            lishiView.setVisibility(View.GONE);
            // Writes the trimmed text back and puts the cursor at its end.
            editText.setText(title);
            editText.setSelection(editText.getText().toString().length());
            // Hides the keyboard and moves focus off the edit box.
            exit();
            jiaodian();
            CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
                @Override
                public Object onStart(CreatePipe.mThread thread) throws Exception {
                    // mThread is replaced only if no newer search has started, so a late start
                    // cannot overwrite the newer pipe.
                    if (id == searchId) mThread = thread;
                    OrmCartoonDBController.getInstance().SetBaseDao(CartoonSearchData.class);
                    // Removing a stored row with the same title lets the re-added row become the
                    // newest, so each title is stored once.
                    ArrayList<CartoonSearchData> query = (ArrayList<CartoonSearchData>) OrmCartoonDBController.getInstance().query("title", title);
                    if (query != null && query.size() > 0) {
                        OrmCartoonDBController.getInstance().deleteById(query.get(0).getId());
                    }
                    // drop the oldest entry once the history grows past 20
                    ArrayList<CartoonSearchData> AllSearch = (ArrayList<CartoonSearchData>) OrmCartoonDBController.getInstance().getAll();
                    // With 21 rows left after de-duplication, one is dropped and the add below
                    // brings the count back to 21.
                    if (AllSearch != null && AllSearch.size() > 20)
                        OrmCartoonDBController.getInstance().deleteById(AllSearch.get(0).getId());
                    CartoonSearchData CartoonSearchData = new CartoonSearchData();
                    CartoonSearchData.setTitle(title);
                    OrmCartoonDBController.getInstance().add(CartoonSearchData);
                    // page is 1 here, as set above.
                    return CartoonTransManager.getInstance().cartoonParse.GetSearchData(title, page);
                }

                @Override
                public void onNext(Object obj) throws Exception {
                    // Results of a superseded search, or of one undone by the back key, are
                    // discarded.
                    if (id != searchId) return;
                    ArrayList list = (ArrayList) obj;
                    adapter.GetList().clear();
                    adapter.GetList().addAll(list);
                    adapter.notifyDataSetChanged();

                    loadingView.setVisibility(View.GONE);
                    // An empty result shows the error view with the hint text set in init().
                    errorView.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
                    // Refreshes the tags, because this search was just stored.
                    setLiShiData();
                }

                @Override
                public void onError(Exception e) throws Exception {
                    if (id != searchId) return;
                    e.printStackTrace();
                    Mytool.logs(e.toString());
                    loadingView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                }
            });
        } else Toast.makeText(context, "搜索内容不可以为空！", Toast.LENGTH_SHORT).show();
    }

    /**
     * Gives focus to the jiaodian view, if the layout has one, so the edit box loses it.
     */
    private void jiaodian() {
        if (jiaodian != null) {
            jiaodian.setFocusable(true);
            jiaodian.setFocusableInTouchMode(true);
            jiaodian.requestFocus();
        }
    }

    /**
     * Hides the soft keyboard for the whole window; any exception is only logged.
     */
    private void exit() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (inputMethodManager != null)
                inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            Mytool.logs(e.toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focus is moved off the edit box again whenever the screen returns to the foreground.
        jiaodian();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while results, loading or error are shown returns to the history list instead of
        // leaving. The searchId increment turns the running search's callbacks into no-ops, and
        // with souTitle null the next back press leaves normally.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (souTitle != null) {
                if (mThread != null) mThread.Closs();
                searchId++;
                souTitle = null;
                adapter.GetList().clear();
                adapter.notifyDataSetChanged();
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                findViewById(R.id.lishi).setVisibility(View.VISIBLE);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
