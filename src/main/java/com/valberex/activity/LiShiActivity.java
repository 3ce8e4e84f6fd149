/*
 * Lists saved history entries in the reverse of the order getAll returns them, and lets the user
 * open, delete or clear them, showing the empty view when none remain. Opening an entry goes
 * straight to DetailsActivity only when its source equals the current parser's source; otherwise a
 * dialog offers a search by title. Each database step first points the shared controller at the
 * history type.
 */
package com.valberex.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valberex.R;
import com.valberex.adapter.LiShi_item_adapter;
import com.valberex.data.CartoonLiShiData;
import com.valberex.data.OrmCartoonDBController;
import com.valberex.interfaces.CartoonTransManager;
import com.privelin.Mytool;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 历史记录页
 */
public class LiShiActivity extends AppCompatActivity {

    //适配器和控件等
    private Context context;
    private View nullView;
    private RecyclerView recyclerView;
    @Override
    protected void onCreate(Bundle bun) {
        super.onCreate(bun);
        this.setContentView(R.layout.cartoon_activity_li_shi);
        Mytool.setTranslucentStatus(this, false);
        // Requests dark status bar icons over the translucent status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        init();
    }
    private void init() {
        context=this;

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        nullView=findViewById(R.id.not);

        recyclerView=findViewById(R.id.RecyclerView);

        OrmCartoonDBController.getInstance().SetBaseDao(CartoonLiShiData.class);

        ArrayList<CartoonLiShiData> dataList= (ArrayList<CartoonLiShiData>) OrmCartoonDBController.getInstance().getAll();
        // The list, its decoration and both click handlers are set up only when history exists at
        // start; with none, only the empty view is shown.
        if (dataList!=null&&dataList.size()>0) {
            // Reverses getAll's order so the last stored entry appears first.
            Collections.reverse(dataList);
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    int position = parent.getChildLayoutPosition(view);
                    if (position == 0) {
                        outRect.top = Mytool.di2px(context, 10);
                    }
                }
            });
            final LiShi_item_adapter adapter = new LiShi_item_adapter(dataList, context);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new LiShi_item_adapter.OnItemClickListener() {
                @Override
                public void OnItemClick(View view, int position) {
                    // A stored entry is opened directly only when its source matches the current
                    // parser's source; on a mismatch goSearch offers a search by the stored title
                    // instead.
                    if (CartoonTransManager.getInstance().cartoonParse.getSource().equals(adapter.GetList().get(position).getCartoonData().source)) {
                        Intent intent = new Intent(context, DetailsActivity.class);
                        intent.putExtra("data", adapter.GetList().get(position).getCartoonData());
                        context.startActivity(intent);
                    }else {
                        goSearch(adapter.GetList().get(position).getCartoonData().title);
                    }
                }

                @Override
                public void OnItemDelete(View view, int position) {
                    // Resets the controller to the history type, since DetailsActivity switches
                    // it, then deletes by the row's id and reloads everything rather than removing
                    // one row, keeping the same reversed order.
                    OrmCartoonDBController.getInstance().SetBaseDao(CartoonLiShiData.class);
                    OrmCartoonDBController.getInstance().deleteById(adapter.GetList().get(position).getId());
                    adapter.GetList().clear();
                    ArrayList<CartoonLiShiData> dataList2= (ArrayList<CartoonLiShiData>) OrmCartoonDBController.getInstance().getAll();
                    // When the last entry was removed, the adapter is refreshed empty and the
                    // empty view appears.
                    if (dataList2==null||dataList2.size()<=0){
                        adapter.notifyDataSetChanged();
                        nullView.setVisibility(View.VISIBLE);
                    }else {
                        Collections.reverse(dataList2);
                        adapter.GetList().addAll(dataList2);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            findViewById(R.id.qingchu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs only when the list has entries; it wipes the whole history table,
                    // empties the adapter and shows the empty view.
                    if (adapter!=null&&adapter.GetList().size()>0) {
                        OrmCartoonDBController.getInstance().SetBaseDao(CartoonLiShiData.class);
                        OrmCartoonDBController.getInstance().deleteAll();
                        adapter.GetList().clear();
                        adapter.notifyDataSetChanged();
                        nullView.setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(), "已清空历史记录", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }else {
            nullView.setVisibility(View.VISIBLE);
        }


    }
    private void goSearch(final String title) {
        // Back press and outside taps cannot dismiss the dialog, so the user must pick a button:
        // confirm opens SearchActivity with the title in the "title" extra, and cancel just closes
        // it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, com.privelin.R.style.AlertDialogColor);
        builder.setMessage("资源已被切换，是否转至搜索页面查看。");
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent in =new Intent(context, SearchActivity.class);
                in.putExtra("title",title);
                startActivity(in);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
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
