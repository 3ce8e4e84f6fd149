/*
 * A batch screen for songs: it shows the songs in SongBatchOperationActivityList.list with
 * checkboxes, and the "type" intent extra decides which of the add, download and delete actions
 * are offered. Each action gathers the rows whose isXuanZhong flag is set and shows a loading
 * dialog. It then runs the work through CreatePipe: onStart does the work and returns a value,
 * which onNext receives to update the adapter list, the title and a toast, while onError reports
 * failure. All flows share the one dialog field, and a new action is ignored while that dialog is
 * showing. Adding goes through a playlist picker that can branch into creating a playlist, and
 * after that the picker opens again.
 */
package com.weldatra.heyou.jayca.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldatra.heyou.jayca.R;
import com.weldatra.heyou.jayca.adapter.AddDanAdapter;
import com.weldatra.heyou.jayca.adapter.AddorDownload_Adapter;
import com.weldatra.heyou.jayca.data.CreateDan;
import com.weldatra.heyou.jayca.data.MusicData;
import com.weldatra.heyou.jayca.data.OrmMusicDBController;
import com.weldatra.heyou.jayca.fragment.CollectionSongFragment;
import com.weldatra.heyou.jayca.fragment.Downloadend;
import com.weldatra.heyou.jayca.fragment.Downloading;
import com.weldatra.heyou.jayca.interfaces.MusicTransManager;
import com.weldatra.heyou.jayca.utils.Dan2ActivityList;
import com.weldatra.heyou.jayca.utils.MusicConfigure;
import com.weldatra.heyou.jayca.utils.PlayControl;
import com.weldatra.heyou.jayca.utils.SongBatchOperationActivityList;
import com.selrevan.csj_init;
import com.raltatix.download.DownloadEntry;
import com.raltatix.download.DownloadManager;
import com.privelin.CreatePipe;
import com.privelin.Mytool;
import com.privelin.PublicApplication;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

//歌曲批量操作
public class SongBatchOperationActivity extends AppCompatActivity {
    /**
     * Song-row adapter built near the end of init over the static list; every action reads the
     * selection from its getlist() rows, and finished deletions remove rows from that same list.
     */
    private AddorDownload_Adapter adapter;
    /**
     * Assigned partway through init, after the delete listeners are registered; those listeners
     * only read it when clicked, and by then init has finished.
     */
    private Context context;//上下文
    /**
     * One dialog slot shared by the picker, the quality sheet and every loading dialog; each
     * action method returns early while it is showing, and each onNext/onError touches the UI only
     * if it is still showing.
     */
    private AlertDialog dialog;//对话框弹出
    /**
     * Title of the saved playlist the songs came from; deleteAll looks that playlist up by this
     * title, and addAll drops the playlist with this title from the targets, so songs are not
     * offered back to their source.
     */
    private String removeTitle;//移除标题
    /**
     * The "type" intent extra; it decides which buttons are visible and which delete flow is
     * wired, and deleteCollectionSongFragment checks it again to decide whether SongScreenActivity
     * is updated too.
     */
    private String type;
    /**
     * True for every type except "download" and "add"; when true, addAll offers the current play
     * queue as an extra target titled "播放列表".
     */
    private boolean showAddPlaylist;//是否显示播放列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_batch_operation);

        init();

        if (getIntent().getStringExtra("type") != null) {//来自不同的页面
            String type = getIntent().getStringExtra("type");
            // Types "xiazaiguanli" and "add" are not counted; every other type adds one visit each
            // time the screen is created.
            if (!type.equals("xiazaiguanli") && !type.equals("add")) {//下载管理和添加不显示广告
                countVisitAndShowAd();
            }
        }
    }

    //每进入三次显示一次广告
    private void countVisitAndShowAd() {
        // The count lives in PublicApplication.activityMap under this class name, so it outlasts
        // this instance; visits 1, 2, 3 store 1, 2, 3, and the third resets it to 0 and calls
        // csj_init.goCha, so the next call comes three visits later.
        if (PublicApplication.activityMap.containsKey(this.getClass().getName())) {
            PublicApplication.activityMap.put(this.getClass().getName(), PublicApplication.activityMap.get(this.getClass().getName()) + 1);
            if (PublicApplication.activityMap.get(this.getClass().getName()) >= 3) {
                PublicApplication.activityMap.put(this.getClass().getName(), 0);
                csj_init.goCha(this, csj_init.cha2);
            }
        } else {
            PublicApplication.activityMap.put(this.getClass().getName(), 1);
        }
    }

    //初始化
    private void init() {
        type = getIntent().getStringExtra("type");//获取参数
        // "download" hides the add button and "add" hides the download button; the branches below
        // may then show the delete button for three more types.
        if (type.equals("download")) {//下载
            showAddPlaylist = false;
            findViewById(R.id.add).setVisibility(View.GONE);
        } else if (type.equals("add")) {//添加
            showAddPlaylist = false;
            findViewById(R.id.download).setVisibility(View.GONE);
        } else {
            showAddPlaylist = true;
        }

        // Saved-playlist mode: delete removes the checked songs from the playlist named by
        // removeTitle, through deleteAll.
        if (type.equals("add-delete-download")) {//添加、删除、下载
            if (getIntent().getStringExtra("removeTitle") != null) {//移除标题
                removeTitle = getIntent().getStringExtra("removeTitle");
            }

            findViewById(R.id.delete).setVisibility(View.VISIBLE);
            findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a removeTitle there is no saved playlist to look up, so the click
                    // does nothing and shows no message.
                    if (TextUtils.isEmpty(removeTitle)) {//无标题
                        return;
                    }

                    ArrayList<MusicData> list = adapter.getlist();//适配数据
                    ArrayList<MusicData> newlist = new ArrayList<>();
                    for (MusicData data : list) {
                        if (data.isXuanZhong) {//选中
                            newlist.add(data);
                        }
                    }

                    if (newlist.size() <= 0) {
                        Toast.makeText(context, "未选中歌曲", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    deleteAll(newlist);
                }
            });
        }


        // Download-management mode: download is hidden, and delete cancels the chosen
        // DownloadEntry objects instead of editing a playlist.
        if (type.equals("xiazaiguanli")) {//下载管理
            findViewById(R.id.download).setVisibility(View.GONE);
            findViewById(R.id.delete).setVisibility(View.VISIBLE);
            findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ArrayList<MusicData> list = adapter.getlist();
                        ArrayList<MusicData> dataslist = new ArrayList<>();
                        ArrayList<DownloadEntry> entrylist = new ArrayList<>();
                        // Row i of the adapter is paired with entry i of the static
                        // DownloadEntrylist, so the code relies on both lists having the same
                        // order and length.
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).isXuanZhong) {
                                dataslist.add(list.get(i));
                                entrylist.add(SongBatchOperationActivityList.DownloadEntrylist.get(i));
                            }
                        }


                        if (dataslist.size() <= 0) {
                            Toast.makeText(context, "未选中歌曲", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Three choices: 取消 does nothing, 删除 calls deleteAllXiazai with true and
                        // 不删除 with false; that flag is passed on to cancelDownload as its second
                        // argument.
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(context, R.style.AlertDialogColor); //先得到构造器
                        builder1.setMessage("是否删除已下载的本地文件？"); //设置内容
                        builder1.setCancelable(true);
                        builder1.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                        builder1.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteAllXiazai(dataslist, entrylist, true);
                            }
                        });
                        builder1.setNegativeButton("不删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteAllXiazai(dataslist, entrylist, false);
                            }
                        });
                        builder1.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Mytool.logs(e.toString());
                        Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        // Favourites mode, reached from CollectionSongFragment or SongScreenActivity: delete goes
        // through deleteCollectionSongFragment.
        if (type.equals("CollectionSongFragment") ||  type.equals("SongScreenActivity")){//收藏的歌曲

            removeTitle = getIntent().getStringExtra("removeTitle");
            findViewById(R.id.delete).setVisibility(View.VISIBLE);
            findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ArrayList<MusicData> list = adapter.getlist();//适配数据
                    ArrayList<MusicData> newlist = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).isXuanZhong) {//选中
                            newlist.add(list.get(i));
                        }
                    }

                    if (newlist.size() <= 0) {
                        Toast.makeText(context, "未选中歌曲", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    deleteCollectionSongFragment(newlist);
                }
            });
        }

        // Setup shared by every type comes after the type-specific listeners; those listeners
        // capture the fields and only read them at click time.
        context = SongBatchOperationActivity.this;
        Mytool.setTranslucentStatus(this, false);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // The adapter is built over the static SongBatchOperationActivityList.list, so the screen
        // shows whatever that list holds when it opens.
        adapter = new AddorDownload_Adapter(SongBatchOperationActivityList.list, context, R.layout.addordownload_item);
        findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView title = findViewById(R.id.title);
        title.setText("批量操作");
        adapter.setSizeTextView(title);
        RecyclerView RecyclerView = findViewById(R.id.RecyclerView);
        RecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        RecyclerView.setAdapter(adapter);
        TextView quanxuan = findViewById(R.id.quanxuan);
        quanxuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter.getlist().size() <= 0) {
                    return;
                }
                // The button's own label holds the state: "全不选" means everything is checked now,
                // so a click clears all rows; any other label checks all rows.
                if (quanxuan.getText().toString().equals("全不选")) {//全不选
                    for (MusicData data : adapter.getlist()) {
                        data.isXuanZhong = false;
                    }
                    adapter.notifyDataSetChanged();

                    quanxuan.setText("全选");
                    title.setText("批量操作");
                } else {//全选
                    for (MusicData data : adapter.getlist()) {
                        data.isXuanZhong = true;
                    }
                    adapter.notifyDataSetChanged();

                    quanxuan.setText("全不选");
                    // With 5 rows, select all sets every flag and changes the title to "已选定5首" and
                    // the label to "全不选".
                    title.setText("已选定" + adapter.getlist().size() + "首");
                }
            }
        });
        // Add and download gather the checked rows the same way as delete and stop with 未选中歌曲 when
        // none are checked.
        findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<MusicData> list = adapter.getlist();//适配数据
                ArrayList<MusicData> newlist = new ArrayList<>();
                for (MusicData data : list) {
                    if (data.isXuanZhong) {//选中
                        newlist.add(data);
                    }
                }

                if (newlist.size() <= 0) {
                    Toast.makeText(context, "未选中歌曲", Toast.LENGTH_SHORT).show();
                    return;
                }
                addAll(newlist);
            }
        });
        findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<MusicData> list = adapter.getlist();//适配数据
                ArrayList<MusicData> newlist = new ArrayList<>();
                for (MusicData data : list) {
                    if (data.isXuanZhong) {//选中
                        newlist.add(data);
                    }
                }

                if (newlist.size() <= 0) {
                    Toast.makeText(context, "未选中歌曲", Toast.LENGTH_SHORT).show();
                    return;
                }

                downloadAll(newlist);
            }
        });

        // A single-song list starts with that song checked, so the user can act on it at once
        // without selecting it first.
        if (adapter.getlist() != null && adapter.getlist().size() == 1) {
            adapter.getlist().get(0).isXuanZhong = true;
            adapter.notifyDataSetChanged();
        }
    }

    //删除收藏的歌曲
    private void deleteCollectionSongFragment(final ArrayList<MusicData> list) {
        // Returns at once while a dialog is showing, so a second tap cannot start a second
        // deletion over the first.
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        // The isDelete flags are set on the static fragment and activity instances before any
        // deletion; those static references must be non-null when this screen runs.
        CollectionSongFragment.songFragment.isDelete = true;
        if (type.equals("SongScreenActivity")){
            SongScreenActivity.activity.isDelete = true;
        }
        dialog = new AlertDialog.Builder(context).create();
        dialog.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.loadingactivity, null);
        TextView jiazai = (TextView) view.findViewById(R.id.jiazai);
        jiazai.setText("删除中，请稍后 • • •");
        dialog.setView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        // onStart deletes from the owning screens, and onNext then removes the same songs from
        // this screen's rows.
        CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
            @Override
            public Object onStart(CreatePipe.mThread mThread) throws Exception {
                // Each song is deleted through the collection fragment, and also through
                // SongScreenActivity when the screen was opened from there.
                for (MusicData data : list) {
                    CollectionSongFragment.songFragment.delete(data);
                    if (type.equals("SongScreenActivity")){
                        SongScreenActivity.activity.delete(data);
                    }
                }

                return null;
            }

            @Override
            public void onNext(Object o) throws Exception {
                // Rows leave the adapter's list here, on the UI thread, before the notify, so a
                // layout pass never sees the list change unannounced.
                for (MusicData data : list) {
                    adapter.getlist().remove(data);
                }
                // The title then shows the remaining count: 10 rows with 3 deleted reads "7首".
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    adapter.notifyDataSetChanged();
                    Toast.makeText(context, "删除完毕", Toast.LENGTH_SHORT).show();
                    TextView title = findViewById(R.id.title);
                    title.setText(adapter.getlist().size() + "首");
                }
            }

            @Override
            public void onError(Exception e) throws Exception {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    //删除选中的下载
    private void deleteAllXiazai(ArrayList<MusicData> list, final ArrayList<DownloadEntry> entries, final boolean isDeletelocal) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        // The presence of the "downloadimg" extra picks which download screen gets its isDelete
        // flag, Downloading or Downloadend.
        if (getIntent().getStringExtra("downloadimg") != null) {
            Downloading.downloading.isDelete = true;
        } else {
            Downloadend.downloadend.isDelete = true;
        }
        dialog = new AlertDialog.Builder(context).create();
        dialog.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.loadingactivity, null);
        TextView jiazai = (TextView) view.findViewById(R.id.jiazai);
        jiazai.setText("删除中，请稍后 • • •");
        dialog.setView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
            @Override
            public Object onStart(CreatePipe.mThread mThread) throws Exception {
                DownloadManager downloadManager = DownloadManager.getInstance(context);
                // Each entry leaves the static DownloadEntrylist as well as being cancelled, which
                // keeps that list index-aligned with the adapter rows that onNext removes.
                for (DownloadEntry entry : entries) {
                    SongBatchOperationActivityList.DownloadEntrylist.remove(entry);
                    downloadManager.cancelDownload(entry, isDeletelocal, false);
                }
                return null;
            }

            @Override
            public void onNext(Object o) throws Exception {
                for (MusicData data : list) {
                    adapter.getlist().remove(data);
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    adapter.notifyDataSetChanged();
                    Toast.makeText(context, "删除完毕", Toast.LENGTH_SHORT).show();
                    TextView title = findViewById(R.id.title);
                    title.setText(adapter.getlist().size() + "首");
                }
            }

            @Override
            public void onError(Exception e) throws Exception {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    //从歌单删除选中歌曲
    private void deleteAll(final ArrayList<MusicData> list) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new AlertDialog.Builder(context).create();
        dialog.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.loadingactivity, null);
        TextView jiazai = (TextView) view.findViewById(R.id.jiazai);
        jiazai.setText("删除中，请稍后 • • •");
        dialog.setView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
            @Override
            public Object onStart(CreatePipe.mThread mThread) throws Exception {
                // The controller is a singleton, so every database use in this class selects
                // CreateDan first instead of counting on an earlier call.
                OrmMusicDBController.getInstance().SetBaseDao(CreateDan.class);
                ArrayList<CreateDan> data = (ArrayList<CreateDan>) OrmMusicDBController.getInstance().query("title", removeTitle);
                // Only the first playlist with this title is edited.
                CreateDan newCreateDan = data.get(0);
                ArrayList<MusicData> listnow = newCreateDan.getList();
                // ArrayList.remove matches by MusicData.equals, so the songs removed are those
                // equal to the selected rows, not only the same objects.
                for (MusicData data0 : list) {
                    listnow.remove(data0);
                }

                // A playlist emptied by the removal still gets a list, so the saved playlist never
                // ends up without one.
                if (listnow == null || listnow.size() <= 0) {
                    listnow = new ArrayList<>();
                }
                newCreateDan.setList(listnow);
                OrmMusicDBController.getInstance().updata(newCreateDan);
                return null;
            }

            @Override
            public void onNext(Object o) throws Exception {
                for (MusicData data1 : list) {
                    adapter.getlist().remove(data1);
                }
                // Dan2ActivityList gets a shallow clone of the remaining rows: a separate list
                // holding the same MusicData objects.
                Dan2ActivityList.list = (ArrayList<MusicData>) adapter.getlist().clone();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    adapter.notifyDataSetChanged();
                    Toast.makeText(context, "删除完毕", Toast.LENGTH_SHORT).show();
                    TextView title = findViewById(R.id.title);
                    title.setText(adapter.getlist().size() + "首");
                }
            }

            @Override
            public void onError(Exception e) throws Exception {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //下载选中歌曲
    private void downloadAll(final ArrayList<MusicData> list) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // Bottom sheet for choosing download quality; it can be cancelled, and cancelling it
        // starts nothing.
        View view = LayoutInflater.from(this).inflate(R.layout.download_select_quality, null);
        dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(true);
        dialog.show();
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

        //设置dialog的宽、高
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawable(null);
        dialog.getWindow().setContentView(view);

        final View d1 = view.findViewById(R.id.d1);
        final CheckBox d11 = view.findViewById(R.id.d11);
        final View d2 = view.findViewById(R.id.d2);
        final CheckBox d22 = view.findViewById(R.id.d22);
        final View d3 = view.findViewById(R.id.d3);
        final CheckBox d33 = view.findViewById(R.id.d33);
        // The stored quality 1, 2 or 3 is shown pre-checked; any other value leaves all three
        // boxes clear.
        if (MusicConfigure.qualityDownload == 1) {//初始
            d11.setChecked(true);
        } else if (MusicConfigure.qualityDownload == 2) {
            d22.setChecked(true);
        } else if (MusicConfigure.qualityDownload == 3) {
            d33.setChecked(true);
        }

        // Tapping a row checks only its own box and saves the choice at once, before any download
        // starts.
        d1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d33.setChecked(false);
                d22.setChecked(false);
                d11.setChecked(true);
                MusicConfigure.setQualityDownload(1);
            }
        });
        d2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d33.setChecked(false);
                d22.setChecked(true);
                d11.setChecked(false);
                MusicConfigure.setQualityDownload(2);
            }
        });
        d3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d33.setChecked(true);
                d22.setChecked(false);
                d11.setChecked(false);
                MusicConfigure.setQualityDownload(3);
            }
        });
        view.findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The storage permission check comes first, so a refusal leaves the quality sheet
                // open and starts nothing.
                if (!Mytool.isReadWritePermission(SongBatchOperationActivity.this, "此功能需要获取存储权限，请获取权限或者去系统设置中允许。")) {
                    return;
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The quality sheet is replaced in the shared dialog slot by a loading dialog that
                // cannot be cancelled.
                dialog = new AlertDialog.Builder(context).create();
                dialog.setCancelable(false);
                View loadingView = LayoutInflater.from(context).inflate(R.layout.loadingactivity, null);
                TextView jiazai = (TextView) loadingView.findViewById(R.id.jiazai);
                jiazai.setText("加入下载列表中，请稍后 • • •");
                dialog.setView(loadingView);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

                CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
                    @Override
                    public Object onStart(CreatePipe.mThread mThread) throws Exception {
                        // Before any download starts, every selected song's ID is removed from
                        // DownloadsongIDMap; songs without an ID are skipped here.
                        for (MusicData data : list) {
                            if (data.songID == null) {
                                continue;
                            }
                            MusicTransManager.getInstance().musicHttpInterface.DownloadsongIDMap().remove(data.songID);
                        }
                        DownloadManager downloadManager = DownloadManager.getInstance();
                        for (MusicData data : list) {
                            // Title, singer, songID and image go into a JSON string that is passed
                            // with the entry as its last argument.
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("title", data.title);
                            jsonObject.put("singer", data.singer);
                            jsonObject.put("songID", data.songID);
                            jsonObject.put("img", data.getImg());
                            // The URL is Downloadhost(), which ends in the chosen quality, followed by the web-Base64 form of songID.
                            // The file name is getFilePath() with the "<downloadMusicPath>/"
                            // prefix stripped, so "<downloadMusicPath>/song.mp3" is saved as
                            // "song.mp3" under downloadMusicPath.
                            downloadManager.startDownload(DownloadEntry.Create(MusicTransManager.getInstance().musicHttpInterface.Downloadhost() + Mytool.encodeWebBase64String(data.songID), null, data.songID, MusicConfigure.downloadMusicPath, data.getFilePath().replace(MusicConfigure.downloadMusicPath + "/", ""), "music", jsonObject.toString()));
                        }
                        return null;
                    }

                    @Override
                    public void onNext(Object o) throws Exception {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            Toast.makeText(context, "开始下载！", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Exception e) throws Exception {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            Toast.makeText(context, "加入下载列表失败！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }


    //添加歌曲到歌单
    private void addAll(final ArrayList<MusicData> list) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // The target list for the picker is built here: saved playlists, optionally the play
        // queue, and a "新建歌单" entry for creating a playlist.
        OrmMusicDBController.getInstance().SetBaseDao(CreateDan.class);
        ArrayList<CreateDan> listall = (ArrayList<CreateDan>) OrmMusicDBController.getInstance().getAll();
        // The saved playlists are shown in the reverse of the order getAll returns them.
        Collections.reverse(listall);
        // The play-queue entry is built only for the picker and is not saved; a null queue becomes
        // an empty list.
        if (showAddPlaylist) {
            CreateDan playlist = new CreateDan();
            playlist.setTitle("播放列表");
            if (PlayControl.getInstance(this).getPlaylist() == null) {
                playlist.setList(new ArrayList<MusicData>());
            } else {
                playlist.setList(PlayControl.getInstance(this).getPlaylist());
            }
            listall.add(0, playlist);
        }

        // "新建歌单" is inserted last at index 0, so it is always the first row.
        CreateDan createDan = new CreateDan();
        createDan.setTitle("新建歌单");
        createDan.setList(new ArrayList<MusicData>());
        listall.add(0, createDan);

        // The break right after remove stops the for-each loop before it can throw
        // ConcurrentModificationException, and only the first playlist with that title is removed.
        if (!TextUtils.isEmpty(removeTitle)) {
            for (CreateDan data : listall) {
                if (data.getTitle().equals(removeTitle)) {
                    listall.remove(data);
                    break;
                }
            }
        }

        // If "我的收藏" comes last it moves to index 1: [新建歌单, 播放列表, B, A, 我的收藏] becomes [新建歌单, 我的收藏,
        // 播放列表, B, A].
        if ((listall.get(listall.size() - 1).getTitle().equals("我的收藏"))) {
            CreateDan collection = listall.get(listall.size() - 1);
            listall.remove(collection);
            if (listall.size() >= 1) {
                listall.add(1, collection);
            } else {
                listall.add(0, collection);
            }
        }

        View view = LayoutInflater.from(this).inflate(R.layout.song_batch_add_select, null);
        dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(true);
        dialog.show();
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

        //设置dialog的宽、高
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Integer division comes before the multiply, so a 1925-pixel display gives 192 * 8 =
        // 1536, about 80%.
        params.height = getWindowManager().getDefaultDisplay().getHeight() / 10 * 8;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawable(null);
        dialog.getWindow().setContentView(view);
        final RecyclerView RecyclerView = view.findViewById(R.id.RecyclerView);
        RecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // This local adapter shadows the song-row field, so inside addAll "adapter" means the
        // playlist picker.
        AddDanAdapter adapter = new AddDanAdapter(listall, context, R.layout.add_dan_item);
        RecyclerView.setAdapter(adapter);
        adapter.setCallBack(new AddDanAdapter.CallBack() {
            @Override
            public void onItemClick(int position, final CreateDan createDan) {
                dialog.dismiss();
                dialog = new AlertDialog.Builder(context).create();
                dialog.setCancelable(false);
                View view = LayoutInflater.from(context).inflate(R.layout.loadingactivity, null);
                TextView jiazai = (TextView) view.findViewById(R.id.jiazai);
                jiazai.setText("添加中，请稍后 • • •");
                dialog.setView(view);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

                CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
                    @Override
                    public Object onStart(CreatePipe.mThread mThread) throws Exception {
                        // Choosing "新建歌单" writes nothing and returns the "New" marker, which
                        // onNext turns into the create-playlist popup.
                        if (createDan.getTitle().equals("新建歌单")) {
                            return "New";
                        }
                        if (createDan.getTitle().equals("播放列表")) {
                            PlayControl.getInstance(SongBatchOperationActivity.this).addPlayListData(list);
                            return null;
                        }
                        // Removing before adding moves a song that is already present to the end
                        // instead of listing it twice: adding y to [x, y, z] gives [x, z, y].
                        for (MusicData data : list) {
                            createDan.getList().remove(data);
                            createDan.getList().add(data);
                        }
                        OrmMusicDBController.getInstance().SetBaseDao(CreateDan.class);
                        OrmMusicDBController.getInstance().updata(createDan);
                        return null;
                    }

                    @Override
                    public void onNext(Object o) throws Exception {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            // The shared dialog was dismissed just above, so when showPop later
                            // calls addAll again, addAll's showing-dialog guard lets it through.
                            if (o != null && o.toString().equals("New")) {
                                showPop(list);
                                return;
                            }
                            Toast.makeText(context, "已添加到歌单：" + createDan.getTitle(), Toast.LENGTH_SHORT).show();
                            // RecyclerView here is the picker's list from this method, so it is
                            // the picker rows that are refreshed.
                            RecyclerView.getAdapter().notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Exception e) throws Exception {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            e.printStackTrace();
                            Mytool.logs(e.toString());
                            Toast.makeText(context, "加入歌单失败！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    //新建歌单弹窗
    private void showPop(final ArrayList<MusicData> list) {
        View view = LayoutInflater.from(context).inflate(R.layout.zijian_add_dan, null);
        // A one-element array lets the anonymous listeners swap in a new dialog, which a plain
        // captured local cannot allow; it also shadows the dialog field, which this method never
        // touches.
        final AlertDialog[] dialog = new AlertDialog[]{new AlertDialog.Builder(context).create()};
        dialog[0].setCancelable(true);
        dialog[0].show();
        dialog[0].getWindow().getDecorView().setPadding(0, 0, 0, 0);
        dialog[0].getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = dialog[0].getWindow().getAttributes();

        //设置dialog的宽、高
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog[0].getWindow().setAttributes(params);
        dialog[0].getWindow().setBackgroundDrawable(null);
        dialog[0].getWindow().setContentView(view);
        Button quxiao = view.findViewById(R.id.quxiao);
        final Button queren = view.findViewById(R.id.queren);
        quxiao.setMinHeight(0);
        queren.setMinHeight(0);
        // AlertDialog sets FLAG_ALT_FOCUSABLE_IM when its builder has no text field, and clearing
        // it lets the soft keyboard open for the EditText placed by setContentView.
        dialog[0].getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        final EditText EditText = view.findViewById(R.id.EditText);
        view.findViewById(R.id.quxiao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog[0].dismiss();
            }
        });
        view.findViewById(R.id.queren).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText EditText1 = EditText;
                // A blank or all-space name is rejected with a toast, and the popup stays open.
                if (EditText1.getText() == null || EditText1.getText().toString().trim().length() <= 0) {
                    Toast.makeText(context, "歌单名称不可以为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                final String title = EditText1.getText().toString().trim();
                // These three names are reserved: "新建歌单" already marks the create entry in the
                // picker, and the other two are rejected as well.
                if (title.equals("新建歌单") || title.equals("我的收藏") || title.equals("我喜欢")) {
                    Toast.makeText(context, "歌单名称不合法请修改", Toast.LENGTH_SHORT).show();
                    return;
                }
                dialog[0].dismiss();

                dialog[0] = new AlertDialog.Builder(context).create();
                dialog[0].setCancelable(false);
                View loadingView = LayoutInflater.from(context).inflate(R.layout.loadingactivity, null);
                TextView jiazai = (TextView) loadingView.findViewById(R.id.jiazai);
                jiazai.setText("创建歌单中，请稍后 • • •");
                dialog[0].setView(loadingView);
                dialog[0].getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog[0].show();

                CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
                    @Override
                    public Object onStart(CreatePipe.mThread mThread) throws Exception {
                        // 根据标题查询数据库
                        OrmMusicDBController.getInstance().SetBaseDao(CreateDan.class);
                        // The query result is handed to onNext as its argument.
                        return OrmMusicDBController.getInstance().query("title", title);
                    }

                    @Override
                    public void onNext(Object o) throws Exception {
                        if (dialog[0] != null && dialog[0].isShowing()) {
                            ArrayList<CreateDan> data = (ArrayList<CreateDan>) o;
                            // Any existing playlist with the trimmed title blocks creation; the
                            // popup closes and nothing is saved.
                            if (data != null && data.size() > 0) {
                                Toast.makeText(context, "歌单已经存在，请勿重复创建", Toast.LENGTH_SHORT).show();
                                dialog[0].dismiss();
                                return;
                            }
                            CreateDan createDan = new CreateDan();
                            createDan.setTitle(title);
                            createDan.setList(new ArrayList<MusicData>());
                            OrmMusicDBController.getInstance().SetBaseDao(CreateDan.class);
                            // The new playlist is saved with an empty song list; the songs are
                            // added when the user picks it from the picker.
                            OrmMusicDBController.getInstance().add(createDan);

                            Toast.makeText(context, "歌单创建完毕", Toast.LENGTH_SHORT).show();
                            dialog[0].dismiss();
                            // Opening the picker again reloads the playlists from the database, so
                            // the new playlist appears as a target for the same selection.
                            addAll(list);
                        }
                    }

                    @Override
                    public void onError(Exception e) throws Exception {
                        if (dialog[0] != null && dialog[0].isShowing()) {
                            e.printStackTrace();
                            Mytool.logs(e.toString());
                            Toast.makeText(context, "新建歌单出错", Toast.LENGTH_SHORT).show();
                            dialog[0].dismiss();
                        }
                    }
                });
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
