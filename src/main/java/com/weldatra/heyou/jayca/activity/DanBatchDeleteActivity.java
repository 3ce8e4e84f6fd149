/*
 * Lets the user pick several playlists and delete them together, in one of two modes chosen by the
 * "zijian" intent extra: favorited playlists when it is absent, self-created ones when it is
 * present. Each mode hands a static list from SongListManageActivityList to its adapter in batch
 * mode, wires a select-all toggle and a delete button, and pre-selects the entry when there is
 * exactly one. Delete splits the adapter list into selected and unselected items and shows a
 * non-cancelable loading dialog. It then deletes the selected rows by id in the CreatePipe onStart
 * step, and in onNext refills the adapter with only the unselected items.
 */
package com.weldatra.heyou.jayca.activity;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldatra.heyou.jayca.R;
import com.weldatra.heyou.jayca.adapter.Dan_ShouCang_adapter;
import com.weldatra.heyou.jayca.adapter.Dan_ZiJian_adapter;
import com.weldatra.heyou.jayca.data.CreateDan;
import com.weldatra.heyou.jayca.data.DanShouCang;
import com.weldatra.heyou.jayca.data.OrmMusicDBController;
import com.weldatra.heyou.jayca.fragment.CollectionDanFragment;
import com.weldatra.heyou.jayca.utils.SongListManageActivityList;
import com.privelin.CreatePipe;
import com.privelin.Mytool;

import java.util.ArrayList;
import java.util.Iterator;

public class DanBatchDeleteActivity extends AppCompatActivity {

    /**
     * Holds the activity itself; it is set at the top of init, before any adapter, toast or dialog
     * uses it.
     */
    private Context context;
    /**
     * Only one of the two adapters is created per screen, depending on the branch taken in init;
     * the other stays null.
     */
    private Dan_ZiJian_adapter adapter;//自建item需要的适配器
    private Dan_ShouCang_adapter shouCang_adapter;//收藏item需要的适配器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dan_batch_delete);
        init();
    }

    private void init() {
        context = this;
        Mytool.setTranslucentStatus(this,false);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        

        findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = (TextView) findViewById(R.id.title);
        // A null extra selects favorites mode; any non-null value, even an empty string, selects
        // self-created mode.
        String zijian = getIntent().getStringExtra("zijian");
        if (zijian == null) {
            title.setText("管理收藏歌单");
            initSc();
        } else {
            title.setText("管理自建歌单");
            initZj();
        }

    }

    private void initSc() {//收藏列表初始化
        // The adapter is built on SongListManageActivityList.dan_likeslist, and every later read
        // goes through shouCang_adapter.getlist().
        shouCang_adapter = new Dan_ShouCang_adapter(SongListManageActivityList.dan_likeslist,context);
        shouCang_adapter.setBatch(true);
        final RecyclerView RecyclerView = (RecyclerView) findViewById(R.id.RecyclerView);
        RecyclerView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
        // Adds a 10dp top gap above the item at layout position 0 only, so just the first row is
        // pushed down.
        RecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (parent.getChildLayoutPosition(view) == 0){
                    outRect.top = Mytool.di2px(context,10);
                }
            }
        });
        RecyclerView.setAdapter(shouCang_adapter);

        shouCang_adapter.setOnItemClickListener(new Dan_ShouCang_adapter.OnItemClickListener() {
            @Override
            public void OnItemDelete(int position, DanShouCang data) {//取消收藏

            }
        });

        //全选按钮初始化
        final TextView quanxuan = (TextView) findViewById(R.id.quanxuan);
        // The button's own label is the only record of the toggle state: showing "全不选" means every
        // item gets deselected and the label becomes "全选", and any other label selects every item.
        // The strings here and in initZj must stay matched.
        quanxuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty list the click does nothing and the label is left unchanged.
                if (shouCang_adapter.getlist().size() <= 0){//没有歌单
                    return;
                }
                if (quanxuan.getText().toString().equals("全不选")){
                    //需要全不选
                    for (DanShouCang data : shouCang_adapter.getlist()){
                        data.isXuanZhong = false;
                    }
                    shouCang_adapter.notifyDataSetChanged();
                    quanxuan.setText("全选");
                }else {
                    //需要全选
                    for (DanShouCang data : shouCang_adapter.getlist()){
                        data.isXuanZhong = true;
                    }
                    shouCang_adapter.notifyDataSetChanged();
                    quanxuan.setText("全不选");
                }
            }
        });

        //删除按钮初始化
        findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//删除
                if (shouCang_adapter.getlist().size() <= 0){//没有歌单
                    return;
                }
                ArrayList<DanShouCang> list = shouCang_adapter.getlist();
                ArrayList<DanShouCang> meixuanzhonglist = new ArrayList<>();
                ArrayList<DanShouCang> xuanzhonglist = new ArrayList<>();
                // Partitions by the selection flag. For example, 5 playlists with 2 ticked give
                // xuanzhonglist 2 and meixuanzhonglist 3, and those 3 become the whole list once
                // the delete succeeds.
                for (DanShouCang data : list){
                    if (data.isXuanZhong){
                        xuanzhonglist.add(data);
                    }else {
                        meixuanzhonglist.add(data);
                    }
                }

                // Nothing ticked means a toast and no dialog, so deleteCang is only reached with
                // at least one item to delete.
                if (xuanzhonglist.size() <= 0){
                    Toast.makeText(context,"未选中歌单",Toast.LENGTH_SHORT).show();
                    return;
                }

                deleteCang(xuanzhonglist,meixuanzhonglist);//删除收藏

            }
        });
        // With a single playlist it is ticked up front, so one tap on delete removes it without
        // using select-all.
        if (shouCang_adapter.getlist() != null && shouCang_adapter.getlist().size() == 1){//如果只有一个歌单，默认选中
            shouCang_adapter.getlist().get(0).isXuanZhong = true;
            shouCang_adapter.notifyDataSetChanged();
        }
    }

    private void initZj() {//初始化自建歌单列表
        // Removes the first entry titled "新建歌单" from the static list itself, so it is neither
        // shown nor selectable here. The break right after remove keeps the iterator from calling
        // next on a list changed behind its back, which would throw
        // ConcurrentModificationException.
        Iterator<CreateDan> iterator = SongListManageActivityList.list.iterator();
        while (iterator.hasNext()){//移除《新建歌单》
            CreateDan dan = iterator.next();
            if (dan.getTitle().equals("新建歌单")){
                SongListManageActivityList.list.remove(dan);
                break;
            }
        }
        adapter = new Dan_ZiJian_adapter(SongListManageActivityList.list,context);
        adapter.setBatch(true);
        final RecyclerView RecyclerView = (RecyclerView) findViewById(R.id.RecyclerView);
        RecyclerView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
        RecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (parent.getChildLayoutPosition(view) == 0){
                    outRect.top = Mytool.di2px(context,10);
                }
            }
        });
        RecyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new Dan_ZiJian_adapter.OnItemClickListener() {
            @Override
            public void OnItemDelete(int position, CreateDan data) {//删除

            }
        });



        //全选按钮初始化
        final TextView quanxuan = (TextView) findViewById(R.id.quanxuan);
        // Same label-driven toggle as in initSc, applied to the self-created playlists.
        quanxuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.getlist().size() <= 0){//没有歌单

                    return;
                }
                if (quanxuan.getText().toString().equals("全不选")){
                    //这是全不选
                    for (CreateDan data : adapter.getlist()){
                        data.isXuanZhong = false;
                    }
                    adapter.notifyDataSetChanged();
                    quanxuan.setText("全选");
                }else {
                    for (CreateDan data : adapter.getlist()){
                        data.isXuanZhong = true;
                    }
                    adapter.notifyDataSetChanged();
                    quanxuan.setText("全不选");
                }
            }
        });


        //删除按钮初始化
        findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//删除
                if (adapter.getlist().size() <= 0){//没有歌单
                    return;
                }
                ArrayList<CreateDan> list = adapter.getlist();
                ArrayList<CreateDan> meixuanzhonglist = new ArrayList<>();
                ArrayList<CreateDan> xuanzhonglist = new ArrayList<>();
                for (CreateDan dan : list){
                    if (dan.isXuanZhong){
                        xuanzhonglist.add(dan);
                    }else {
                        meixuanzhonglist.add(dan);
                    }
                }

                if (xuanzhonglist.size() <= 0){
                    Toast.makeText(context,"未选中歌单",Toast.LENGTH_SHORT).show();
                    return;
                }

                deleteDan(xuanzhonglist,meixuanzhonglist);//删除自建歌单

            }
        });
        // Pre-selects the only remaining entry, counted after the "新建歌单" entry has been removed.
        if (adapter.getlist() != null && adapter.getlist().size() == 1){//如果只有一个歌单，默认选中
            adapter.getlist().get(0).isXuanZhong = true;
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * A showing dialog means a delete is already running, so a second tap is ignored until onNext
     * or onError dismisses it.
     */
    private void deleteCang(final ArrayList<DanShouCang> xuanzhongList,final ArrayList<DanShouCang> meixuanzhongList){//删除收藏
        if (dialog != null && dialog.isShowing()){
            return;
        }
        dialog = new AlertDialog.Builder(context).create();
        // Non-cancelable so the user cannot dismiss the dialog mid-delete; onNext and onError only
        // update the list while it is still showing.
        dialog.setCancelable(false);
        View loadingView = LayoutInflater.from(context).inflate(R.layout.loadingactivity,null);
        TextView jiazai = loadingView.findViewById(R.id.jiazai);
        jiazai.setText("删除中，请稍后 • • •");
        dialog.setView(loadingView);
        // A transparent background leaves only the inflated loading layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();

        CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
            @Override
            public Object onStart(CreatePipe.mThread tThis) throws Exception {
                // The shared controller singleton must be pointed at the DanShouCang table before
                // deleteById; deleteDan points the same singleton at CreateDan.
                OrmMusicDBController.getInstance().SetBaseDao(DanShouCang.class);
                for (DanShouCang data : xuanzhongList){
                    OrmMusicDBController.getInstance().deleteById(data.getId());
                }

                // Reached only if every deleteById call returned without throwing; it flags the
                // static CollectionDanFragment instance.
                CollectionDanFragment.fragment.isDelete = true;

                return null;
            }

            @Override
            public void onNext(Object o) throws Exception {
                if (dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                    // Replaces the adapter contents with the unselected items instead of removing
                    // entries one by one.
                    shouCang_adapter.getlist().clear();
                    shouCang_adapter.getlist().addAll(meixuanzhongList);
                    shouCang_adapter.notifyDataSetChanged();

                    Toast.makeText(context,"删除完毕",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception e) throws Exception {
                // On failure the list and its selection flags are left as they were, so the user
                // can tap delete again.
                if (dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                    Toast.makeText(context,"删除失败",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Shared by both delete methods as the in-progress guard; a new dialog is built for each
     * delete.
     */
    private AlertDialog dialog;
    /**
     * listA holds the ticked playlists to delete and listB the ones to keep.
     */
    private void deleteDan(final ArrayList<CreateDan> listA,final ArrayList<CreateDan> listB){//删除自建歌单
        if (dialog != null && dialog.isShowing()){
            return;
        }
        dialog = new AlertDialog.Builder(context).create();
        dialog.setCancelable(false);
        View loadingView = LayoutInflater.from(context).inflate(R.layout.loadingactivity,null);
        TextView jiazai = loadingView.findViewById(R.id.jiazai);
        jiazai.setText("删除中，请稍后 • • •");
        dialog.setView(loadingView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();

        CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
            @Override
            public Object onStart(CreatePipe.mThread tThis) throws Exception {
                OrmMusicDBController.getInstance().SetBaseDao(CreateDan.class);
                for (CreateDan dan : listA){
                    OrmMusicDBController.getInstance().deleteById(dan.getId());
                }

                // Reassigns the static field to a shallow ArrayList clone of listB, so later
                // readers of SongListManageActivityList.list see only the kept playlists. The
                // adapter is refreshed separately in onNext.
                SongListManageActivityList.list = (ArrayList<CreateDan>) listB.clone();
                return null;
            }

            @Override
            public void onNext(Object o) throws Exception {
                if (dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                    adapter.getlist().clear();
                    adapter.getlist().addAll(listB);
                    adapter.notifyDataSetChanged();

                    Toast.makeText(context,"删除完毕",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception e) throws Exception {
                if (dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                    Toast.makeText(context,"删除失败",Toast.LENGTH_SHORT).show();
                }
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
