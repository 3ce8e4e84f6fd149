/*
 * Lists the saved favourites (LikeData) from OrmVideoDBController in the reverse of the order
 * getAll returns them. A row can be opened, deleted on its own, or the whole list cleared. The
 * controller is a shared singleton whose target table is picked by SetBaseDao, so each database
 * call is preceded by SetBaseDao(LikeData.class). Opening a favourite goes to DetailsActivity only
 * when its stored source equals the current parser's source; otherwise goSearch offers a title
 * search.
 */
package com.video.activity;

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

import com.privelin.Mytool;
import com.video.R;
import com.video.adapter.Like_item_adapter;
import com.video.data.LikeData;
import com.video.data.OrmVideoDBController;
import com.video.interfaces.VideoTransManager;

import java.util.ArrayList;
import java.util.Collections;

public class CollectionActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private View nullView;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_activity_collection);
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
        nullView = findViewById(R.id.not);
        recyclerView = (RecyclerView) findViewById(R.id.RecyclerView);

        OrmVideoDBController.getInstance().SetBaseDao(LikeData.class);
        ArrayList<LikeData> alllist = (ArrayList<LikeData>) OrmVideoDBController.getInstance().getAll();
        // With no favourites, only the empty view is shown and init returns. No adapter is
        // attached and the clear button gets no listener in that case.
        if (alllist == null || alllist.size() <= 0) {
            nullView.setVisibility(View.VISIBLE);
            return;
        }
        Collections.reverse(alllist);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only the first row gets a 10dp top inset, which spaces the list from the header.
                if (parent.getChildLayoutPosition(view) == 0) {
                    outRect.top = Mytool.di2px(context, 10);
                }
            }
        });
        final Like_item_adapter adapter = new Like_item_adapter(alllist, context);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new Like_item_adapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, int position) {
                // The stored videoID holds the source and the ID joined by "|", and only the part
                // after it is passed on. "src|123" gives "123".
                if (VideoTransManager.getInstance().videoParse.getSource().equals(adapter.GetList().get(position).getVideoData().source)) {
                    startActivity(new Intent(context, DetailsActivity.class)
                            .putExtra("videoSource", adapter.GetList().get(position).getVideoData().source)
                            .putExtra("videoID", adapter.GetList().get(position).getVideoID().split("\\|")[1])
                            .putExtra("title", adapter.GetList().get(position).getVideoData().title));
                } else {
                    goSearch(adapter.GetList().get(position).getVideoData().title);
                }
            }

            @Override
            public void OnItemDelete(View view, int position) {
                // Selects the LikeData table again before deleting, because the singleton's target
                // table may have been changed elsewhere since init.
                OrmVideoDBController.getInstance().SetBaseDao(LikeData.class);
                OrmVideoDBController.getInstance().deleteById(adapter.GetList().get(position).getId());


                // After one delete the whole list is reloaded and reversed again rather than
                // removing a single item, so the adapter matches the database order. The empty
                // view appears when nothing is left.
                adapter.GetList().clear();
                ArrayList<LikeData> alllist2 = (ArrayList<LikeData>) OrmVideoDBController.getInstance().getAll();
                if (alllist2 == null || alllist2.size() <= 0) {
                    adapter.notifyDataSetChanged();
                    nullView.setVisibility(View.VISIBLE);
                } else {
                    Collections.reverse(alllist2);
                    adapter.GetList().addAll(alllist2);
                    adapter.notifyDataSetChanged();

                }

            }
        });
        findViewById(R.id.qingchu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing only happens when there is something listed. It deletes every LikeData
                // row and then empties the adapter to match.
                if (adapter != null && adapter.GetList().size() > 0) {
                    //执行数据删除操作
                    OrmVideoDBController.getInstance().SetBaseDao(LikeData.class);
                    OrmVideoDBController.getInstance().deleteAll();
                    //并且重置数据列表
                    adapter.GetList().clear();
                    adapter.notifyDataSetChanged();
                    nullView.setVisibility(View.VISIBLE);
                    Toast.makeText(getApplicationContext(), "已清空收藏记录", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void goSearch(final String title) {
        // The dialog cannot be cancelled, so the user must pick a button. Confirm opens
        // SearchActivity with the saved title, and cancel only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, com.privelin.R.style.AlertDialogColor);
        builder.setMessage("资源已被切换，是否转至搜索页面查看。");
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(context, SearchActivity.class).putExtra("title", title));
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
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
