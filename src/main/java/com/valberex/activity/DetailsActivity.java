/*
 * Shows one comic's detail page, built from the CartoonData passed in the "data" extra. init wires
 * the views, sets the bookshelf label and starts load, which reads the saved history chapter for
 * the "source|id" key and asks the current CartoonTransManager parser for full details. setData
 * then fills the header and chapter list and attaches the buttons. Chapter taps and the start
 * button pass the chapter list, selected position and comic to ReadActivity through the static
 * ReadActivityList fields, and onResume reads the position back to highlight the chapter reached.
 */
package com.valberex.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valberex.R;
import com.valberex.adapter.Details_adapter;
import com.valberex.data.CartoonData;
import com.valberex.data.CartoonLiShiData;
import com.valberex.data.CartoonShuJia;
import com.valberex.data.OrmCartoonDBController;
import com.valberex.data.ReadActivityList;
import com.valberex.interfaces.CartoonTransManager;
import com.google.android.material.appbar.AppBarLayout;
import com.privelin.CreatePipe;
import com.privelin.Mytool;

import java.util.ArrayList;

/**
 * 漫画详情页
 */
public class DetailsActivity extends AppCompatActivity {

    /**
     * Kept as a field so the order toggle in setData can flip stack-from-end and reverse layout on
     * the same manager the list uses.
     */
    private LinearLayoutManager manager;
    //数据
    private CartoonData intentData;

    //适配器和控件等
    private Details_adapter adapter;
    private Context context;
    private View loadingView,erroView;
    private RecyclerView recyclerView;
    /**
     * Chapter index saved in history for this comic, or -1 when none; written in load's onStart
     * and read by setData to choose the initially highlighted row.
     */
    private int lishiPosition=-1;
    /**
     * True while the chapter list is shown in reverse order; the item decoration reads it to
     * decide which row gets the top gap.
     */
    private boolean isDaoxu;
    private Button shujiaButton;

    /**
     * Handle of the running detail load, captured in onStart so a retry or onDestroy can call
     * Closs on it.
     */
    private CreatePipe.mThread mThread;


    @Override
    protected void onCreate(Bundle bun) {
        super.onCreate(bun);
        this.setContentView(R.layout.cartoon_activity_details);
        //实现沉浸式
        Mytool.setTranslucentStatus(this, false);
        // Pushes the root view down by the status bar height so content does not sit under the
        // translucent status bar.
        FrameLayout.LayoutParams rp = (FrameLayout.LayoutParams) findViewById(R.id.root).getLayoutParams();
        rp.topMargin = Mytool.getStatusBarHeight(this);
        findViewById(R.id.root).setLayoutParams(rp);


        // Clears the reader handoff left by any earlier detail page, so onResume does not apply a
        // stale chapter position before this comic has opened the reader.
        ReadActivityList.list=null;
        init();
    }


    private void init() {
        // Without the serializable extra there is nothing to show, so the page tells the user and
        // finishes before any view wiring.
        if (this.getIntent().getSerializableExtra("data")==null){
            Toast.makeText(getApplicationContext(), "当前漫画数据异常，换一个看吧。", Toast.LENGTH_SHORT).show();
            this.finish();
            return;
        }
        intentData= (CartoonData) this.getIntent().getSerializableExtra("data");
        context=this;

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        TextView titleView=findViewById(R.id.title);
        if (intentData.title!=null){
            titleView.setText(intentData.title);
        }
        loadingView=findViewById(R.id.loadingView);
        erroView=findViewById(R.id.erroView);
        erroView.findViewById(R.id.chongshiView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });

        ImageView bookImageView = findViewById(R.id.ImageView);
        // Cover size is taken from screen width in tenths: on a 1080 px wide screen a is 108,
        // giving a height of 378 and a width of 313 (108 × 2.9 = 313.2, truncated).
        int a = context.getResources().getDisplayMetrics().widthPixels / 10;
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) bookImageView.getLayoutParams();
        params2.height = (int) (a * 3.5);
        params2.width = (int) (a * 2.9);
        bookImageView.setLayoutParams(params2);

        recyclerView = findViewById(R.id.RecyclerView);
        manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            // Adds a top gap above the row drawn first. In normal order that is position 0; in
            // reversed layout the last position is drawn at the top, so with 50 chapters position
            // 49 gets the gap and position 0 gets none.
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position=parent.getChildLayoutPosition(view);
                if (isDaoxu){
                    if (position == adapter.getlist().size() - 1) {
                        outRect.top = Mytool.di2px(context, 20);
                    }else if (position==0){
                        outRect.top =  Mytool.di2px(context, 0);
                    }



                }else {
                    if (position == 0) {
                        outRect.top = Mytool.di2px(context, 20);
                    }
                }


            }
        });
        adapter=new Details_adapter(new ArrayList<>(),context,R.layout.cartoon_details_item);
        adapter.setOnItemClickListener(new Details_adapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, int position) {
                // Marks the tapped chapter as current before handing list and position to
                // ReadActivity, so the row is highlighted when the user returns.
                adapter.setThisPosition(position);
                adapter.notifyDataSetChanged();
                ReadActivityList.list=adapter.getlist();
                ReadActivityList.position=adapter.getThisPosition();
                ReadActivityList.cartoonData=intentData;
                Intent intent=new Intent (context,ReadActivity.class);
                context.startActivity(intent);

            }
        });
        recyclerView.setAdapter(adapter);

        shujiaButton=findViewById(R.id.jiaru);

        // With true this only labels the button from the stored state; the toggling path is
        // attached later in setData.
        shujia(true);

        load();

    }
    private void load() {
        // Closes an earlier load so a retry does not leave the previous task running alongside the
        // new one.
        if (mThread!=null){
            mThread.Closs();
        }
        loadingView.setVisibility(View.VISIBLE);
        erroView.setVisibility(View.GONE);
        CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {

            public Object onStart(CreatePipe.mThread Thread) throws Exception {
                mThread=Thread;
                // The controller is a shared instance pointed at one data class at a time, so it
                // is set to the history type before querying by the "source|id" key.
                OrmCartoonDBController.getInstance().SetBaseDao(CartoonLiShiData.class);
                ArrayList<CartoonLiShiData> list= (ArrayList<CartoonLiShiData>) OrmCartoonDBController.getInstance().query("key",intentData.source+"|"+intentData.id);
                if (list!=null&&list.size()>0){
                    lishiPosition=list.get(0).getPosition();
                }else {
                    lishiPosition=-1;
                }
                return CartoonTransManager.getInstance().cartoonParse.GetDetailData(intentData);
            }

            public void onNext(Object parameter) throws Exception {
                // A null result is turned into an exception instead of reaching setData.
                if (parameter==null){
                    throw new Exception("null");
                }
                CartoonData cartoonData = (CartoonData) parameter;
                setData(cartoonData);
            }

            public void onError(Exception e) throws Exception {
                e.printStackTrace();
                Mytool.logs(e.toString());
                loadingView.setVisibility(View.GONE);
                erroView.setVisibility(View.VISIBLE);
            }
        });



    }

    private void setData(CartoonData cartoonData) {
            if (cartoonData.img != null) {
                Mytool.Withyuanjiao2(context, cartoonData.img, (ImageView) findViewById(R.id.ImageView), Mytool.di2px(context, 5));
            }
            if (cartoonData.zuozhe != null) {
                ((TextView) findViewById(R.id.zuozheView)).setText(cartoonData.zuozhe);
            }
            if (cartoonData.leixing != null) {
                ((TextView) findViewById(R.id.leixingView)).setText(cartoonData.leixing);
            }
            if (cartoonData.jianjie != null) {
                ((TextView) findViewById(R.id.jianjieView)).setText(cartoonData.jianjie);
            }
            // The chapter section, ordering toggle, start button and bookshelf toggle are shown
            // and wired only when there is at least one chapter; otherwise only the loading and
            // error views are hidden.
            if (cartoonData.chapterList!=null&&cartoonData.chapterList.size()>0) {
                findViewById(R.id.show1).setVisibility(View.VISIBLE);
                findViewById(R.id.show2).setVisibility(View.VISIBLE);
                findViewById(R.id.xian).setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);

                ((TextView) findViewById(R.id.gongView)).setText("共"+cartoonData.chapterList.size()+"章");
                final TextView zhengxu=findViewById(R.id.zhengxu);
                final ImageView dao=findViewById(R.id.dao);
                findViewById(R.id.qiehuan).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The label names the order a tap switches to: while it reads 倒序 the list
                        // is in normal order, so the tap reverses the layout and relabels the
                        // toggle 正序; the decoration follows through isDaoxu.
                        if (zhengxu.getText().equals("倒序")) {
                            isDaoxu=true;
                            zhengxu.setText("正序");
                            dao.setImageResource(R.drawable.cartoon_daob);
                            manager.setStackFromEnd(true);
                            manager.setReverseLayout(true);
                            adapter.notifyDataSetChanged();

                        } else {
                            isDaoxu=false;
                            zhengxu.setText("倒序");
                            dao.setImageResource(R.drawable.cartoon_daoa);
                            manager.setStackFromEnd(false);
                            manager.setReverseLayout(false);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });

                final AppBarLayout appBarLayout = findViewById(R.id.AppBarLayout);
                findViewById(R.id.gongView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stopping any fling first lets the app bar expand and bring the header
                        // back into view.
                        recyclerView.stopScroll();
                        appBarLayout.setExpanded(true, true);
                    }
                });
                findViewById(R.id.kaishi).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Opens the reader at the adapter's current position, which is the saved
                        // history chapter, the last tapped one, or -1 when nothing is selected.
                        if (intentData!=null&&adapter!=null&&adapter.getlist().size()>0) {
                            ReadActivityList.list = adapter.getlist();
                            ReadActivityList.position = adapter.getThisPosition();
                            ReadActivityList.cartoonData = intentData;
                            Intent intent = new Intent(context, ReadActivity.class);
                            context.startActivity(intent);
                        }else {
                            Toast.makeText(context, "章节列表为空", Toast.LENGTH_SHORT).show();
                        }

                    }
                });

                // Attached only after details load, so before that the button shows its state but
                // tapping it does nothing.
                shujiaButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shujia(false);
                    }
                });


                // Resets the selection and refills the adapter's own list object rather than
                // creating a new adapter.
                adapter.setThisPosition(-1);
                adapter.getlist().clear();
                adapter.getlist().addAll(cartoonData.chapterList);

                // Uses the saved position only when it fits the new list: with 30 chapters a saved
                // 12 highlights and scrolls to row 12, while a saved 40 or -1 leaves no selection
                // and scrolls to the top.
                if (lishiPosition!=-1&&lishiPosition<cartoonData.chapterList.size()){
                    adapter.setThisPosition(lishiPosition);
                    recyclerView.scrollToPosition(lishiPosition);
                }else {
                    adapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(0);
                }

            }
            loadingView.setVisibility(View.GONE);
            erroView.setVisibility(View.GONE);
    }

    /**
     * With wheCha true only the label is set from whether a bookshelf entry exists for the
     * "source|id" key; with false the entry is removed if present or added if absent.
     */
    private void shujia(boolean wheCha) {
        OrmCartoonDBController.getInstance().SetBaseDao(CartoonShuJia.class);
        ArrayList<CartoonShuJia> list= (ArrayList<CartoonShuJia>) OrmCartoonDBController.getInstance().query("key",intentData.source+"|"+intentData.id);
        if (wheCha){
            if (list!=null&&list.size()>0){
                shujiaButton.setText("移除书架");
            }else {
                shujiaButton.setText("加入书架");
            }
        }else {
            if (list!=null&&list.size()>0){
                OrmCartoonDBController.getInstance().deleteById(list.get(0).getId());
                shujiaButton.setText("加入书架");
                Toast.makeText(context, "已移除", Toast.LENGTH_SHORT).show();
            }else {
                // Before adding, a bookshelf holding more than 300 entries loses the first one
                // getAll returns, so at 301 entries one is deleted and the new one brings the
                // count back to 301.
                ArrayList<CartoonShuJia> list2= (ArrayList<CartoonShuJia>) OrmCartoonDBController.getInstance().getAll();
                if (list2!=null&&list2.size()>300){
                    OrmCartoonDBController.getInstance().deleteById(list2.get(0).getId());
                }
                CartoonShuJia data=new CartoonShuJia();
                data.setKey(intentData.source+"|"+intentData.id);
                data.setCartoonData(intentData);
                OrmCartoonDBController.getInstance().add(data);
                shujiaButton.setText("移除书架");
                Toast.makeText(context, "已加入", Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // On returning from ReadActivity, the position it left in ReadActivityList is applied if
        // it still fits the current list, highlighting and scrolling to that chapter.
        if (ReadActivityList.list!=null&&ReadActivityList.position!=-1&&adapter!=null&&adapter.getlist()!=null) {
            if (ReadActivityList.position<adapter.getlist().size()) {
                adapter.setThisPosition(ReadActivityList.position);
                adapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(ReadActivityList.position);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Closes the task captured by load, if one started, before the activity is torn down.
        if (mThread!=null){
            mThread.Closs();
        }
        super.onDestroy();
    }
}
