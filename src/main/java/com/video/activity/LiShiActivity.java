/*
 * Shows saved watch-history records (DetailsLiShiData), read once from OrmVideoDBController in
 * init and reversed from stored order. The user can reopen, delete or clear them. Every database
 * call first runs SetBaseDao(DetailsLiShiData.class), so the shared controller works on that type.
 * Tapping a record opens DetailsActivity when its source matches the current VideoTransManager
 * source; otherwise a search by title is offered. With no records, nullView is shown and no layout
 * manager, adapter, item handler or clear handler is set up.
 */
package com.video.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privelin.Mytool;
import com.video.R;
import com.video.adapter.LiShi_item_adapter;
import com.video.data.DetailsLiShiData;
import com.video.data.OrmVideoDBController;
import com.video.interfaces.VideoTransManager;

import java.util.ArrayList;
import java.util.Collections;

public class LiShiActivity extends AppCompatActivity {

    private Context context;
    private RecyclerView recyclerView;
    private View nullView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_activity_li_shi);
        Mytool.setTranslucentStatus(this,false);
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

        nullView = findViewById(R.id.not);
        recyclerView=findViewById(R.id.RecyclerView);
        // Selects the history type before reading; the result is cast straight to ArrayList.
        OrmVideoDBController.getInstance().SetBaseDao(DetailsLiShiData.class);
        ArrayList<DetailsLiShiData> list=(ArrayList<DetailsLiShiData>) OrmVideoDBController.getInstance().getAll();
        if (list!=null && list.size()>0){
            // Reversed here, and again after each delete, so the list always shows the reverse of
            // the database order.
            Collections.reverse(list);
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    // Only the first row is pushed down, by 10 converted through Mytool.di2px.
                    if(parent.getChildLayoutPosition(view)==0)outRect.top= Mytool.di2px(context,10);
                }
            });
            final LiShi_item_adapter adapter=new LiShi_item_adapter(list,context);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new LiShi_item_adapter.OnItemClickListener() {
                @Override
                public void OnItemClick(View view, int position) {

                    final DetailsLiShiData detailsLiShiData= (DetailsLiShiData) adapter.GetList().get(position);

                    // A record from another video source is not opened directly; instead the user
                    // is offered a search by its title. A matching record opens DetailsActivity
                    // with source, id and title extras.
                    if (VideoTransManager.getInstance().videoParse.getSource().equals(detailsLiShiData.getVideoData().source)){
                        startActivity(new Intent(context,DetailsActivity.class)
                                .putExtra("videoSource",detailsLiShiData.getVideoData().source)
                                .putExtra("videoID",detailsLiShiData.getVideoData().videoID)
                                .putExtra("title",detailsLiShiData.getVideoData().title));
                    }else {
                        goSearch(detailsLiShiData.getVideoData().title);
                    }

                }

                @Override
                public void OnItemDelete(View view, int position) {
                    OrmVideoDBController.getInstance().SetBaseDao(DetailsLiShiData.class);
                    // Deletes by the record's id, then rebuilds the whole adapter list from the
                    // database instead of removing one row. The shown order therefore matches a
                    // fresh load.
                    OrmVideoDBController.getInstance().deleteById(((DetailsLiShiData) adapter.GetList().get(position)).getId());
                    adapter.GetList().clear();
                    ArrayList<DetailsLiShiData> list=(ArrayList<DetailsLiShiData>) OrmVideoDBController.getInstance().getAll();
                    if (list!=null && list.size()>0){
                        Collections.reverse(list);
                        adapter.GetList().addAll(list);
                        adapter.notifyDataSetChanged();
                    }else {
                        adapter.notifyDataSetChanged();
                        nullView.setVisibility(View.VISIBLE);
                    }
                }
            });

            findViewById(R.id.qingchu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing acts only when something is listed, so tapping it on an empty list
                    // neither touches the database nor shows the toast again.
                    if (adapter!=null && adapter.GetList().size()>0){
                        OrmVideoDBController.getInstance().SetBaseDao(DetailsLiShiData.class);
                        OrmVideoDBController.getInstance().deleteAll();
                        adapter.GetList().clear();
                        adapter.notifyDataSetChanged();
                        nullView.setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(),"已清空播放记录",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }else {
            nullView.setVisibility(View.VISIBLE);
        }
    }

    private void goSearch(final String title) {
        // A non-cancelable confirmation dialog: the positive button opens SearchActivity with the
        // title, and the negative button only closes the dialog.
        AlertDialog.Builder builder=new AlertDialog.Builder(context, com.privelin.R.style.AlertDialogColor);
        builder.setMessage("资源已被切换，是否转至搜索页面查看。");
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(context,SearchActivity.class).putExtra("title",title));
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * History is read only in init, so records added while this screen is paused appear only after
     * it is created again.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
