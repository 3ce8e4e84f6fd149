/*
 * Shows one video's detail page and plays its episodes. load fetches the detail record on a
 * CreatePipe task, using the videoID and videoSource extras. setData fills the labels, setList
 * shows one entry of mVideoData.playlists as the horizontal episode row, and startPlay resolves
 * the chosen episode's stream and hands it to VideoController. The activity is the controller's
 * CallBack, so playback failures, completion, position reports, casting, opening-skip and the side
 * pickers all come back through the overridden methods. History, likes, opening lengths and
 * per-episode positions live in OrmVideoDBController tables, each access pointing the shared
 * controller at one table with SetBaseDao under DB_LOCK; positions reach the database through
 * mProgressWaitingQueue and progressThread. History, like and opening rows are keyed
 * "source|videoID", and position rows add "|playlist title|episode index".
 */
package com.video.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.selrevan.XXLUtils;
import com.selrevan.csj_init;
import com.raltatix.DlnaService;
import com.raltatix.VideoController;
import com.raltatix.download.DownloadEntry;
import com.raltatix.download.DownloadManager;
import com.privelin.CreatePipe;
import com.privelin.Mytool;
import com.privelin.PublicApplication;
import com.privelin.RequestUtils;
import com.privelin.TransferConfiguration;
import com.video.R;
import com.video.adapter.Details_item_adapter;
import com.video.adapter.Details_pop_adapter;
import com.video.data.DetailsLiShiData;
import com.video.data.LikeData;
import com.video.data.OpeningCredits;
import com.video.data.OrmVideoDBController;
import com.video.data.VideoData;
import com.video.data.VideoProgress;
import com.video.interfaces.VideoTransManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;

import org.fourthline.cling.model.meta.Device;
import org.json.JSONArray;
import org.json.JSONObject;

public class DetailsActivity extends AppCompatActivity implements VideoController.CallBack {
    private Context context;
    /**
     * Background writer for mProgressWaitingQueue. It is started once in init, and its loop ends
     * when onDestroy sets the queue to null.
     */
    private progressThread mProgressThread;
    /**
     * Pending position saves, each entry in the form "progressKey!!position". onProgress adds
     * them, and progressThread takes them in order.
     */
    private LinkedBlockingDeque<String> mProgressWaitingQueue;
    private String searchTitle;
    private VideoData mVideoData;
    /**
     * Handle of the most recent CreatePipe task started by load, startPlay or
     * startPlaySynchronization. Each of those passes the previous handle to Closs before creating
     * a new task.
     */
    private CreatePipe.mThread mThread;
    /**
     * Position key of the episode now playing, and onProgress discards every report while it is
     * null. startPlay clears it before stopping the player and sets it again in its background
     * step; a final playback failure also clears it.
     */
    private String ProgressKey;
    private TextView title;
    private TextView pingfen;
    private TextView leixing;
    private TextView xuanji;
    private TextView yuan;
    private ImageView likeImageView;
    private View yuanImageView;
    private View errorView;
    private View loadingView;
    private RecyclerView recyclerView;
    private Details_item_adapter adapter;
    private RelativeLayout playLayout;
    private RelativeLayout VideoRelativeLayout;
    private VideoController controller;
    private View mainLayout;
    private XXLUtils xxlUtils;
    /**
     * Start of the current spacing window for the csj_init calls in onFullscreen, onFirstFrame and
     * onProjectionScreen. Each acts only once more than PublicApplication.MaxTime has passed since
     * this value, then resets it to now.
     */
    private long DetailsActivityTime;
    /**
     * The single popup shown under the player. download, huanyhuan, xuanji and showJianJie each
     * dismiss any one already showing before building their own.
     */
    private PopupWindow popWnd;
    /**
     * Popup height, measured as mainLayout height minus playLayout height. It is measured again
     * while under 10, because views not yet laid out report a height of 0.
     */
    private int popHeight;
    /**
     * Opening length of this show in seconds, where 0 means no skip. It is read in load and
     * written by setPiantouTime, and onFirstFrame multiplies it by 1000 before comparing it with
     * player positions.
     */
    private int touTime;
    /**
     * Prompt shown by dianchi, kept so a second prompt is not stacked on top while the first one
     * is still showing.
     */
    private AlertDialog dialog;
    private DownloadManager downloadManager;
    /**
     * Download folder for this show, built from its title on the first download and reused for
     * every later episode of this page.
     */
    private String downloadPath;
    /**
     * Static, so one lock is shared by every instance of this activity and by progressThread. It
     * keeps each SetBaseDao call together with the queries that follow it, since another thread
     * switching the table in between would send those queries to the wrong table.
     */
    private static final Object DB_LOCK = new Object();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for as long as this page is in front, including during playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFormat(android.graphics.PixelFormat.TRANSLUCENT);
        setContentView(R.layout.video_activity_details);
        // load needs both extras to fetch the detail record. When either is missing or empty, the
        // page shows a toast and closes, and the return keeps init from running on a finishing
        // activity.
        if (TextUtils.isEmpty(getIntent().getStringExtra("videoID")) || TextUtils.isEmpty(getIntent().getStringExtra("videoSource"))) {
            Toast.makeText(getApplicationContext(), "当前视频数据异常，换一个看吧。", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The optional title is kept only for the error screen's search button, which passes it to
        // SearchActivity.
        if (getIntent().getStringExtra("title") != null) {
            searchTitle = getIntent().getStringExtra("title").trim();
        }
        getWindow().setStatusBarColor(Color.BLACK);
        init();
    }

    private void init() {
        // Opens the first spacing window for the csj_init calls, measured from the moment the page
        // was built.
        DetailsActivityTime = System.currentTimeMillis();
        context = this;
        loadingView = findViewById(R.id.loadingView);
        errorView = findViewById(R.id.errorView);
        mainLayout = findViewById(R.id.mainLayout);
        // The content stays hidden until load succeeds; loadingView or errorView is shown in its
        // place meanwhile.
        mainLayout.setVisibility(View.GONE);
        playLayout = findViewById(R.id.playLayout);
        title = findViewById(R.id.title);
        pingfen = findViewById(R.id.pingfen);
        leixing = findViewById(R.id.leixing);
        xuanji = findViewById(R.id.xuanji);
        yuan = findViewById(R.id.yuan);
        yuanImageView = findViewById(R.id.yuanImageView);
        likeImageView = findViewById(R.id.likeImageView);
        recyclerView = findViewById(R.id.RecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // 10 dp is converted to pixels once and reused by the decoration for every item.
        final int magin = Mytool.di2px(context, 10f);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Only items after the first get a left gap, so the spacing falls between buttons
                // and the row starts flush with its edge.
                if (parent.getChildLayoutPosition(view) != 0) {
                    outRect.left = magin;
                }
            }
        });
        adapter = new Details_item_adapter(new ArrayList<VideoData>(), context, R.layout.video_detailsbutton);
        recyclerView.setAdapter(adapter);
        // A tap in the episode row marks the item as current and redraws so the highlight moves.
        // It then starts that episode with a fresh position key.
        adapter.setOnItemClickListener(new Details_item_adapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View v, int position) {
                adapter.setThisPosition(position);
                adapter.notifyDataSetChanged();
                startPlay(adapter.getlist().get(position), position);
            }
        });
        // The playlist label and its icon both open huanyhuan's picker.
        yuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                huanyhuan();
            }
        });
        yuanImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                huanyhuan();
            }
        });
        // The error screen's retry button reruns the whole load from the intent extras.
        findViewById(R.id.chongshiView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });
        // Without a title there is nothing to search for, so the user is asked to search by hand;
        // otherwise SearchActivity replaces this page.
        findViewById(R.id.errorsousuoView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(searchTitle)) {
                    Toast.makeText(context, "请返回到搜索页面手动搜索", Toast.LENGTH_SHORT).show();
                    return;
                }
                startActivity(new Intent(context, SearchActivity.class).putExtra("title", searchTitle));
                finish();
            }
        });
        findViewById(R.id.jianjieLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showJianJie();
            }
        });
        // The episode count label and its image both open xuanji's picker.
        xuanji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xuanji();
            }
        });
        findViewById(R.id.xuanjiimg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xuanji();
            }
        });
        // setLike(false) toggles the stored like, unlike the reading call made by load.
        likeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLike(false);
            }
        });
        findViewById(R.id.downloadImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
            }
        });
        downloadManager = DownloadManager.getInstance(this);
        // This is the same view as playLayout: the controller builds its player inside it, and
        // onFullscreen resizes it.
        VideoRelativeLayout = findViewById(R.id.playLayout);
        controller = new VideoController(this, VideoRelativeLayout);
        // The activity is registered for player events before anything can start playing.
        controller.setCallBack(this);
        // The queue is created before the thread starts, because the thread's loop tests this
        // field and would exit at once if it were null.
        mProgressWaitingQueue = new LinkedBlockingDeque<>();
        mProgressThread = new progressThread();
        mProgressThread.start();
        // load runs last, after the adapter, controller and progress thread it relies on all
        // exist.
        load();
    }

    private void download() {
        // With no episodes loaded, there is nothing to list for download.
        if (adapter.getlist() == null || adapter.getlist().size() <= 0) {
            return;
        }
        if (popWnd != null && popWnd.isShowing()) {
            popWnd.dismiss();
        }
        if (popHeight < 10) {
            popHeight = mainLayout.getHeight() - playLayout.getHeight();
        }
        View popView = LayoutInflater.from(this).inflate(R.layout.video_details_popview, null);
        // The popup is focusable, so taps and the back key go to it rather than to the page
        // beneath.
        popWnd = new PopupWindow(popView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, true);
        popWnd.setContentView(popView);
        popWnd.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        popWnd.setHeight(popHeight);
        popWnd.setOutsideTouchable(true);
        popWnd.setFocusable(true);
        popWnd.setTouchable(true);
        // 0xffffff has no alpha bits, so the background is fully transparent. A non-null
        // background is what lets setOutsideTouchable dismiss the popup on older platform
        // versions.
        ColorDrawable dw = new ColorDrawable(0xffffff);
        popWnd.setBackgroundDrawable(dw);
        popWnd.setAnimationStyle(R.style.video_details_pop);
        // The popup is anchored under the player with no offset, so at popHeight it covers exactly
        // the area below the video.
        popWnd.showAsDropDown(playLayout, 0, 0);

        Toolbar toolbar = popView.findViewById(R.id.Toolbar);
        toolbar.setTitle("下载");
        popView.findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWnd.dismiss();
            }
        });
        final TextView daoxuTextView = popView.findViewById(R.id.daoxuTextView);
        final ImageView daoxuImageView = popView.findViewById(R.id.daoxuImageView);
        RecyclerView pop_recyclerView = popView.findViewById(R.id.RecyclerView);
        // The popup shows the main row's episodes, each with its own download marker.
        final Details_pop_adapter pop_adapter = new Details_pop_adapter(adapter.getlist(), context, R.layout.video_detailsbutton_download);
        final int magin = Mytool.di2px(context, 10f);
        // In normal order the first row gets a top gap. Once reversed (label "正序"), the last
        // adapter item is drawn at the top and gets the same gap through its top margin instead.
        pop_recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int p = parent.getChildLayoutPosition(view);
                if (p == 0 && daoxuTextView.getText().toString().equals("倒序")) {
                    outRect.top = magin;
                } else if (p == pop_adapter.getItemCount() - 1 && daoxuTextView.getText().toString().equals("正序")) {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                    params.topMargin = magin;
                    view.setLayoutParams(params);
                }
            }
        });
        final LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        pop_recyclerView.setLayoutManager(manager);
        pop_recyclerView.setAdapter(pop_adapter);
        pop_adapter.setOnItemClickListener(new Details_pop_adapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, ImageView downloadImageView, final int position) {
                // A null tag means this row has not been queued from this popup yet. The tag is
                // set only after the permission check passes, so a refused check leaves the row
                // tappable again.
                if (downloadImageView.getTag() == null) {
                    if (!Mytool.isReadWritePermission(DetailsActivity.this, "此功能需要获取存储权限，请获取权限或者去系统设置中允许。")) {
                        return;
                    }
                    downloadImageView.setTag("123");
                    downloadImageView.setVisibility(View.VISIBLE);
                    // The key has the same shape as the playback position key, using the playlist
                    // label shown now. For source "src", id "42", playlist "A" and position 3, it
                    // is "src|42|A|3".
                    startDownload(pop_adapter.getlist().get(position), mVideoData.source + "|" + mVideoData.videoID + "|" + yuan.getText().toString() + "|" + position);
                }
            }
        });
        // The label text doubles as the sort state: "倒序" means normal order is shown. A tap flips
        // the label and sets both stackFromEnd and reverseLayout to match.
        daoxuTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (daoxuTextView.getText().equals("倒序")) {
                    daoxuTextView.setText("正序");
                    manager.setStackFromEnd(true);
                    manager.setReverseLayout(true);
                } else {
                    daoxuTextView.setText("倒序");
                    manager.setStackFromEnd(false);
                    manager.setReverseLayout(false);
                }
            }
        });
        // The icon runs the same toggle, so the two controls always share one state through the
        // label.
        daoxuImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (daoxuTextView.getText().equals("倒序")) {
                    daoxuTextView.setText("正序");
                    manager.setStackFromEnd(true);
                    manager.setReverseLayout(true);
                } else {
                    daoxuTextView.setText("倒序");
                    manager.setStackFromEnd(false);
                    manager.setReverseLayout(false);
                }
            }
        });
    }

    /**
     * Resolves a direct URL for one episode and queues it in DownloadManager under the show's
     * folder. Any failure along the way, including an empty URL or a JSON error, ends in the
     * "下载失败" toast.
     */
    private void startDownload(VideoData videoData, String ProgressKey) {
        try {
            String downloadUrl = VideoTransManager.getInstance().videoParse.getDownloadUrl(videoData, mVideoData, downloadManager);
            // An empty address becomes an exception, so it takes the same failure path as a thrown
            // one.
            if (TextUtils.isEmpty(downloadUrl)) {
                throw new Exception("null");
            }
            // The folder name replaces / | \ : * ? " < > with "&", characters that common file
            // systems reject in names. For example, the title "A/B: C" becomes the folder "A&B&
            // C".
            if (TextUtils.isEmpty(downloadPath)) {
                String title2;
                title2 = mVideoData.title.replace("/", "&");
                title2 = title2.replace("|", "&");
                title2 = title2.replace("\\", "&");
                title2 = title2.replace(":", "&");
                title2 = title2.replace("*", "&");
                title2 = title2.replace("?", "&");
                title2 = title2.replace("\"", "&");
                title2 = title2.replace("<", "&");
                title2 = title2.replace(">", "&");
                downloadPath = Mytool.getGenDir() + "/Download/大鱼视频/影视/" + title2;
            }
            // The file name gets the same replacements, taken from the episode title, plus ".mp4".
            String title = videoData.title.replace("/", "&");
            title = title.replace("|", "&");
            title = title.replace("\\", "&");
            title = title.replace(":", "&");
            title = title.replace("*", "&");
            title = title.replace("?", "&");
            title = title.replace("\"", "&");
            title = title.replace("<", "&");
            title = title.replace(">", "&");
            // Show title, episode title, cover, id, play type and source travel with the entry as
            // one JSON string.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("title", mVideoData.title);
            jsonObject.put("title2", videoData.title);
            jsonObject.put("img", mVideoData.img);
            jsonObject.put("videoID", mVideoData.videoID);
            jsonObject.put("playType", videoData.playType);
            jsonObject.put("source", videoData.source);
            // Request headers are passed as the string from Mytool.maptoString, and the
            // ProgressKey argument identifies this entry in the manager.
            DownloadEntry entry = DownloadEntry.Create(downloadUrl, Mytool.maptoString(videoData.headMap), ProgressKey, downloadPath, title + ".mp4", "video", jsonObject.toString());
            downloadManager.startDownload(entry);
        } catch (Exception e) {
            e.printStackTrace();
            Mytool.logs(e.toString());
            Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Plays one episode from its saved position. The background step records the show in history,
     * builds the position key, fetches the stream description and reads the stored position.
     * onNext then starts the controller with the URL, headers and that position.
     */
    private void startPlay(final VideoData videoData, final int index) {
        if (controller == null) {
            return;
        }
        if (mThread != null) {
            mThread.Closs();
        }
        // Any handler held in TransferConfiguration.stopPlayerD is told to stop before the new
        // episode starts.
        if (TransferConfiguration.stopPlayerD != null) {
            TransferConfiguration.stopPlayerD.stopPlayerDTrans();
        }
        // Clearing the key before stopPlayer makes onProgress drop every report until the new key
        // is set, so nothing from the switch is saved under the old episode.
        ProgressKey = null;
        controller.stopPlayer();
        controller.Loading(true);
        // The playlist label is read now, before the background step, so the history row and the
        // key match the list the episode was picked from.
        final String title = yuan.getText().toString();
        CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
            @Override
            public Object onStart(CreatePipe.mThread p_mThread) throws Exception {
                mThread = p_mThread;
                // History keeps one row per show: the old row is deleted and a new one added, so
                // the show moves to the end of getAll. With more than 300 rows the first one
                // returned is dropped first. From 300 rows an add makes 301, and the next call
                // trims to 300 before adding, so the table stays at 301 at most.
                synchronized (DB_LOCK) {
                    OrmVideoDBController.getInstance().SetBaseDao(DetailsLiShiData.class);
                    ArrayList<DetailsLiShiData> data = (ArrayList<DetailsLiShiData>) OrmVideoDBController.getInstance().query("videoID", mVideoData.source + "|" + mVideoData.videoID);
                    if (data != null && data.size() > 0) {
                        OrmVideoDBController.getInstance().deleteById(data.get(0).getId());
                    }
                    ArrayList<DetailsLiShiData> d = (ArrayList<DetailsLiShiData>) OrmVideoDBController.getInstance().getAll();
                    if (d != null && d.size() > 300) {
                        OrmVideoDBController.getInstance().deleteById(d.get(0).getId());
                    }
                    DetailsLiShiData detailsLiShiData = new DetailsLiShiData();
                    detailsLiShiData.setVideoID(mVideoData.source + "|" + mVideoData.videoID);
                    detailsLiShiData.setVideoData(mVideoData);
                    detailsLiShiData.setPlaylistsTitle(title);
                    detailsLiShiData.setPlaylistsIndex(index);
                    OrmVideoDBController.getInstance().add(detailsLiShiData);
                }
                // For source "src", id "42", playlist "A" and episode 3, this gives "src|42|A|3".
                ProgressKey = mVideoData.source + "|" + mVideoData.videoID + "|" + title + "|" + index;
                // The download URL also serves as the request address. Its response must be JSON
                // with a "url" field and an optional "heads" array.
                String requestUrl = VideoTransManager.getInstance().videoParse.getDownloadUrl(videoData, mVideoData, downloadManager);
                String Api = RequestUtils.getInstance().Get(requestUrl, null, null);
                int progress = 0;
                synchronized (DB_LOCK) {
                    OrmVideoDBController.getInstance().SetBaseDao(VideoProgress.class);
                    // With no saved row, the position stays 0 and playback starts from the
                    // beginning.
                    ArrayList<VideoProgress> data1 = (ArrayList<VideoProgress>) OrmVideoDBController.getInstance().query("key", ProgressKey);
                    if (data1 != null && data1.size() > 0) {
                        progress = data1.get(0).getProgress();
                    }
                }
                // Position and response body are joined with "!!" into one result, and onNext
                // splits them apart again.
                return progress + "!!" + Api;
            }

            @Override
            public void onNext(Object o) throws Exception {
                String[] ui = o.toString().split("!!");
                JSONObject jsonObject = new JSONObject(ui[1]);
                String videoUrl = jsonObject.optString("url");
                Map<String, String> headMap = new HashMap<>();
                // Each header entry has the form "name$$$value". The pattern escapes $ because it
                // is special in regular expressions, so "User-Agent$$$Foo" puts Foo under
                // User-Agent.
                if (jsonObject.optJSONArray("heads") != null && jsonObject.optJSONArray("heads").length() > 0) {
                    JSONArray jsonArray = jsonObject.optJSONArray("heads");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String d = jsonArray.opt(i).toString();
                        String[] a = d.split("\\$\\$\\$");
                        headMap.put(a[0], a[1]);
                    }
                }
                // controller is null after onDestroy, so a result that arrives late starts
                // nothing.
                if (controller != null) {
                    // The player title is the show title, a space, then the episode title;
                    // playback starts at the saved position.
                    controller.starPlayer(videoUrl, headMap, mVideoData.title + " " + videoData.title, Integer.parseInt(ui[0]));
                }
            }

            @Override
            public void onError(Exception e) throws Exception {
                e.printStackTrace();
                Mytool.logs(e.toString());
                // onPlayerErro then picks the next parse address or playlist to try, if one
                // exists.
                if (controller != null) {
                    controller.stopPlayer();
                    onPlayerErro();
                }
            }
        });
    }

    /**
     * Works like startPlay but carries the position over. ProgressKey is not cleared, so the
     * background step reads the position stored under the previous key and copies it to the new
     * key before playing. It is used when the source or parse address changes for the same
     * episode.
     */
    private void startPlaySynchronization(final VideoData videoData, final int index) {
        if (controller == null) {
            return;
        }
        if (mThread != null) {
            mThread.Closs();
        }
        if (TransferConfiguration.stopPlayerD != null) {
            TransferConfiguration.stopPlayerD.stopPlayerDTrans();
        }
        controller.stopPlayer();
        controller.Loading(true);
        final String title = yuan.getText().toString();
        CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
            @Override
            public Object onStart(CreatePipe.mThread p_mThread) throws Exception {
                mThread = p_mThread;
                synchronized (DB_LOCK) {
                    OrmVideoDBController.getInstance().SetBaseDao(DetailsLiShiData.class);
                    ArrayList<DetailsLiShiData> data = (ArrayList<DetailsLiShiData>) OrmVideoDBController.getInstance().query("videoID", mVideoData.source + "|" + mVideoData.videoID);
                    if (data != null && data.size() > 0) {
                        OrmVideoDBController.getInstance().deleteById(data.get(0).getId());
                    }
                    ArrayList<DetailsLiShiData> d = (ArrayList<DetailsLiShiData>) OrmVideoDBController.getInstance().getAll();
                    if (d != null && d.size() > 300) {
                        OrmVideoDBController.getInstance().deleteById(d.get(0).getId());
                    }
                    DetailsLiShiData detailsLiShiData = new DetailsLiShiData();
                    detailsLiShiData.setVideoID(mVideoData.source + "|" + mVideoData.videoID);
                    detailsLiShiData.setVideoData(mVideoData);
                    detailsLiShiData.setPlaylistsTitle(title);
                    detailsLiShiData.setPlaylistsIndex(index);
                    OrmVideoDBController.getInstance().add(detailsLiShiData);
                }
                // If the key was cleared, for example after a failure that gave up, it falls back
                // to the new episode's own key and so to that episode's own stored position.
                if (TextUtils.isEmpty(ProgressKey)) {
                    ProgressKey = mVideoData.source + "|" + mVideoData.videoID + "|" + title + "|" + index;
                }
                String requestUrl = VideoTransManager.getInstance().videoParse.getDownloadUrl(videoData, mVideoData, downloadManager);
                String Api = RequestUtils.getInstance().Get(requestUrl, null, null);
                int progress = 0;
                synchronized (DB_LOCK) {
                    OrmVideoDBController.getInstance().SetBaseDao(VideoProgress.class);
                    ArrayList<VideoProgress> data1 = (ArrayList<VideoProgress>) OrmVideoDBController.getInstance().query("key", ProgressKey);
                    if (data1 != null && data1.size() > 0) {
                        progress = data1.get(0).getProgress();
                    }
                    // Example: "src|42|A|3" holds 600000. Switching episode 3 to playlist "B"
                    // reads 600000, writes it into "src|42|B|3", and starts B at that point.
                    ArrayList<VideoProgress> data2 = (ArrayList<VideoProgress>) OrmVideoDBController.getInstance().query("key", mVideoData.source + "|" + mVideoData.videoID + "|" + title + "|" + index);
                    if (data2 != null && data2.size() > 0) {
                        VideoProgress pData = data2.get(0);
                        pData.setProgress(progress);
                        OrmVideoDBController.getInstance().updata(pData);
                    } else {
                        VideoProgress pData = new VideoProgress();
                        pData.setKey(mVideoData.source + "|" + mVideoData.videoID + "|" + title + "|" + index);
                        pData.setProgress(progress);
                        OrmVideoDBController.getInstance().add(pData);
                    }
                }
                // Only now does the key move to the new episode, so progressThread saves later
                // positions under it.
                ProgressKey = mVideoData.source + "|" + mVideoData.videoID + "|" + title + "|" + index;
                return progress + "!!" + Api;
            }

            @Override
            public void onNext(Object o) throws Exception {
                String[] ui = o.toString().split("!!");
                JSONObject jsonObject = new JSONObject(ui[1]);
                String videoUrl = jsonObject.optString("url");
                Map<String, String> headMap = new HashMap<>();
                if (jsonObject.optJSONArray("heads") != null && jsonObject.optJSONArray("heads").length() > 0) {
                    JSONArray jsonArray = jsonObject.optJSONArray("heads");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String d = jsonArray.opt(i).toString();
                        String[] a = d.split("\\$\\$\\$");
                        headMap.put(a[0], a[1]);
                    }
                }
                if (controller != null) {
                    controller.starPlayer(videoUrl, headMap, mVideoData.title + " " + videoData.title, Integer.parseInt(ui[0]));
                }
            }

            @Override
            public void onError(Exception e) throws Exception {
                e.printStackTrace();
                Mytool.logs(e.toString());
                if (controller != null) {
                    controller.stopPlayer();
                    onPlayerErro();
                }
            }
        });
    }

    /**
     * Opens a picker of the playlist names in the map's order. It switches the episode row to the
     * chosen playlist, keeping the current episode number and position.
     */
    private void huanyhuan() {
        // Needs both a loaded episode list and at least one playlist.
        if (adapter.getlist() == null || adapter.getlist().size() <= 0 || mVideoData == null || mVideoData.playlists == null || mVideoData.playlists.size() <= 0) {
            return;
        }
        if (popWnd != null && popWnd.isShowing()) {
            popWnd.dismiss();
        }
        if (popHeight < 10) {
            popHeight = mainLayout.getHeight() - playLayout.getHeight();
        }
        View popView = LayoutInflater.from(this).inflate(R.layout.video_details_popview, null);
        popWnd = new PopupWindow(popView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, true);
        popWnd.setContentView(popView);
        popWnd.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        popWnd.setHeight(popHeight);
        popWnd.setOutsideTouchable(true);
        popWnd.setFocusable(true);
        popWnd.setTouchable(true);
        ColorDrawable dw = new ColorDrawable(0xffffff);
        popWnd.setBackgroundDrawable(dw);
        popWnd.setAnimationStyle(R.style.video_details_pop);
        popWnd.showAsDropDown(playLayout, 0, 0);

        Toolbar toolbar = popView.findViewById(R.id.Toolbar);
        toolbar.setTitle("换源");
        popView.findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWnd.dismiss();
            }
        });
        // Sort order has no use for this list, so both toggle controls are hidden.
        popView.findViewById(R.id.daoxuTextView).setVisibility(View.GONE);
        popView.findViewById(R.id.daoxuImageView).setVisibility(View.GONE);
        final ArrayList<VideoData> data = new ArrayList<>();
        final String title = yuan.getText().toString();
        // Each row is a VideoData with only its title set, to one playlist name.
        for (Map.Entry<String, ArrayList<VideoData>> entry : mVideoData.playlists.entrySet()) {
            VideoData d = new VideoData();
            d.title = entry.getKey();
            data.add(d);
        }
        // Index of the playlist now shown. It stays -1 when the label matches no name, and then no
        // row is highlighted.
        int index = -1;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).title.equals(title)) {
                index = i;
            }
        }
        RecyclerView pop_recyclerView = popView.findViewById(R.id.RecyclerView);
        final Details_pop_adapter pop_adapter = new Details_pop_adapter(data, context, R.layout.video_detailsbutton2);
        final int magin = Mytool.di2px(context, 10f);
        pop_recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int p = parent.getChildLayoutPosition(view);
                if (p == 0) {
                    outRect.top = magin;
                }
            }
        });
        final LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        pop_recyclerView.setLayoutManager(manager);
        // The selection is set before the adapter is attached, so the first draw already shows it.
        pop_adapter.setThisPosition(index);
        pop_recyclerView.setAdapter(pop_adapter);
        pop_adapter.setOnItemClickListener(new Details_pop_adapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, ImageView downloadImageView, final int position) {
                // The current episode number is read before setList, because setList resets the
                // selection to -1.
                int tindex = adapter.getThisPosition();
                setList(position);
                popWnd.dismiss();
                // If nothing was selected, or the new playlist is shorter than the old position,
                // the row is switched but no new playback starts.
                if (tindex < 0 || adapter.getlist() == null || adapter.getlist().size() <= tindex) {
                    return;
                }
                adapter.setThisPosition(tindex);
                recyclerView.scrollToPosition(tindex);
                // startPlaySynchronization keeps the old ProgressKey, so the stored position
                // carries into the new playlist.
                startPlaySynchronization(adapter.getlist().get(adapter.getThisPosition()), adapter.getThisPosition());
            }
        });
    }

    /**
     * Opens a vertical episode picker with the current episode highlighted and scrolled into view;
     * a pick plays it the same way a tap in the main row does.
     */
    private void xuanji() {
        if (adapter.getlist() == null || adapter.getlist().size() <= 0) {
            return;
        }
        if (popWnd != null && popWnd.isShowing()) {
            popWnd.dismiss();
        }
        if (popHeight < 10) {
            popHeight = mainLayout.getHeight() - playLayout.getHeight();
        }
        View popView = LayoutInflater.from(this).inflate(R.layout.video_details_popview, null);
        popWnd = new PopupWindow(popView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, true);
        popWnd.setContentView(popView);
        popWnd.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        popWnd.setHeight(popHeight);
        popWnd.setOutsideTouchable(true);
        popWnd.setFocusable(true);
        popWnd.setTouchable(true);
        ColorDrawable dw = new ColorDrawable(0xffffff);
        popWnd.setBackgroundDrawable(dw);
        popWnd.setAnimationStyle(R.style.video_details_pop);
        popWnd.showAsDropDown(playLayout, 0, 0);

        Toolbar toolbar = popView.findViewById(R.id.Toolbar);
        toolbar.setTitle("选集");
        popView.findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWnd.dismiss();
            }
        });
        final TextView daoxuTextView = popView.findViewById(R.id.daoxuTextView);
        final ImageView daoxuImageView = popView.findViewById(R.id.daoxuImageView);
        RecyclerView pop_recyclerView = popView.findViewById(R.id.RecyclerView);
        // The picker is built from the main row's list, and the toggle below can show it in
        // reverse order.
        final Details_pop_adapter pop_adapter = new Details_pop_adapter(adapter.getlist(), context, R.layout.video_detailsbutton2);
        final int magin = Mytool.di2px(context, 10f);
        pop_recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int p = parent.getChildLayoutPosition(view);
                if (p == 0 && daoxuTextView.getText().toString().equals("倒序")) {
                    outRect.top = magin;
                } else if (p == pop_adapter.getItemCount() - 1 && daoxuTextView.getText().toString().equals("正序")) {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                    params.topMargin = magin;
                    view.setLayoutParams(params);
                }
            }
        });
        final LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        pop_recyclerView.setLayoutManager(manager);
        pop_adapter.setThisPosition(adapter.getThisPosition());
        pop_recyclerView.setAdapter(pop_adapter);
        pop_adapter.setOnItemClickListener(new Details_pop_adapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, ImageView downloadImageView, final int position) {
                popWnd.dismiss();
                // The pick plays only while the main list has the same size as the list the picker
                // was built from. This guards against the playlist having been switched while the
                // picker was open.
                if (adapter.getlist() == null || adapter.getlist().size() != pop_adapter.getlist().size()) {
                    return;
                }
                adapter.setThisPosition(position);
                adapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(position);
                // startPlay gives the episode its own position key rather than carrying the
                // previous one.
                startPlay(pop_adapter.getlist().get(position), position);
            }
        });
        // Brings the current episode into view when the picker opens.
        pop_recyclerView.scrollToPosition(adapter.getThisPosition());
        daoxuTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (daoxuTextView.getText().equals("倒序")) {
                    daoxuTextView.setText("正序");
                    manager.setStackFromEnd(true);
                    manager.setReverseLayout(true);
                } else {
                    daoxuTextView.setText("倒序");
                    manager.setStackFromEnd(false);
                    manager.setReverseLayout(false);
                }
            }
        });
        daoxuImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (daoxuTextView.getText().equals("倒序")) {
                    daoxuTextView.setText("正序");
                    manager.setStackFromEnd(true);
                    manager.setReverseLayout(true);
                } else {
                    daoxuTextView.setText("倒序");
                    manager.setStackFromEnd(false);
                    manager.setReverseLayout(false);
                }
            }
        });
    }

    /**
     * Shows the show's description in the popup area, titled with the show name. Nothing happens
     * while the description is missing or empty.
     */
    private void showJianJie() {
        if (mVideoData == null || TextUtils.isEmpty(mVideoData.jianjie)) {
            return;
        }
        if (popWnd != null && popWnd.isShowing()) {
            popWnd.dismiss();
        }
        if (popHeight < 10) {
            popHeight = mainLayout.getHeight() - playLayout.getHeight();
        }
        View popView = LayoutInflater.from(this).inflate(R.layout.video_details_jianjie, null);
        popWnd = new PopupWindow(popView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, true);
        popWnd.setContentView(popView);
        popWnd.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        popWnd.setHeight(popHeight);
        popWnd.setOutsideTouchable(true);
        popWnd.setFocusable(true);
        popWnd.setTouchable(true);
        ColorDrawable dw = new ColorDrawable(0xffffff);
        popWnd.setBackgroundDrawable(dw);
        popWnd.setAnimationStyle(R.style.video_details_pop);
        popWnd.showAsDropDown(playLayout, 0, 0);

        Toolbar toolbar = popView.findViewById(R.id.Toolbar);
        toolbar.setTitle(mVideoData.title + "");
        popView.findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWnd.dismiss();
            }
        });
        TextView textView = popView.findViewById(R.id.TextView);
        textView.setText(mVideoData.jianjie);
    }

    /**
     * Resets the page to its loading state and fetches the detail record again; it runs at start
     * and from the retry button.
     */
    private void load() {
        if (mThread != null) {
            mThread.Closs();
        }
        mainLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        // With the record cleared, handlers that check it, such as setLike(false), huanyhuan and
        // showJianJie, do nothing until the new one arrives.
        mVideoData = null;
        // A selection of -1 makes the player callbacks, which require a position of 0 or more, do
        // nothing while the list is empty.
        adapter.setThisPosition(-1);
        adapter.getlist().clear();
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(0);
        yuan.setText("");
        CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
            @Override
            public Object onStart(CreatePipe.mThread p_mThread) throws Exception {
                mThread = p_mThread;
                // The record is assigned in the background step; onNext then checks it for null
                // before anything reads it on screen.
                mVideoData = VideoTransManager.getInstance().videoParse.GetVideoDetailData(getIntent().getStringExtra("videoID"), getIntent().getStringExtra("videoSource"));
                synchronized (DB_LOCK) {
                    // touTime falls back to 0 when the show has no stored opening length, so no
                    // skip happens.
                    OrmVideoDBController.getInstance().SetBaseDao(OpeningCredits.class);
                    ArrayList<OpeningCredits> data1 = (ArrayList<OpeningCredits>) OrmVideoDBController.getInstance().query("videoID", mVideoData.source + "|" + mVideoData.videoID);
                    if (data1 != null && data1.size() > 0) {
                        touTime = data1.get(0).getTou();
                    } else {
                        touTime = 0;
                    }
                }
                // Reads the like state with isShow true, which only updates the icon and never
                // changes the table.
                setLike(true);
                return null;
            }

            @Override
            public void onNext(Object o) throws Exception {
                // A null record becomes an exception, so the error view appears through onError.
                if (mVideoData == null) {
                    throw new Exception("null");
                }
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
                setData();

                //加载广告
                loadAD();
                //每进入三次显示一次插屏广告
                if (PublicApplication.activityMap.containsKey(getClass().getName())) {
                    // The count per class name is 1 after the first load, then 2, then 3. At 3 it
                    // is reset to 0 and csj_init.goCha runs, so after that it fires on every third
                    // successful load.
                    PublicApplication.activityMap.put(getClass().getName(), PublicApplication.activityMap.get(getClass().getName()) + 1);
                    if (PublicApplication.activityMap.get(getClass().getName()) >= 3) {
                        PublicApplication.activityMap.put(getClass().getName(), 0);
                        csj_init.goCha(DetailsActivity.this, csj_init.cha2);
                    }
                } else {
                    PublicApplication.activityMap.put(getClass().getName(), 1);
                }
            }

            @Override
            public void onError(Exception e) throws Exception {
                e.printStackTrace();
                Mytool.logs(e.toString());
                // The error view offers retry and search, while the main content stays hidden.
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Posting to the container runs after it has been laid out, so getWidth gives the real width
     * passed to XXLUtils.show. The controller check skips the call if the page was destroyed
     * before the post ran.
     */
    private void loadAD() {
        final ViewGroup viewGroup = findViewById(R.id.ad);
        viewGroup.post(new Runnable() {
            @Override
            public void run() {
                if (controller != null) {
                    xxlUtils = new XXLUtils();
                    xxlUtils.show(DetailsActivity.this, viewGroup, csj_init.xxl, viewGroup.getWidth());
                }
            }
        });
    }

    /**
     * With isShow true, it only reports whether the show is liked. With false, it toggles the like
     * row, adding it when absent and deleting it when present. The Boolean result picks the filled
     * or empty icon in onNext.
     */
    private void setLike(final boolean isShow) {
        // A toggle before the record has loaded does nothing. The reading form is called from
        // load's background step right after mVideoData is set.
        if (!isShow && mVideoData == null) {
            return;
        }
        CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
            @Override
            public Object onStart(CreatePipe.mThread p_mThread) throws Exception {
                synchronized (DB_LOCK) {
                    OrmVideoDBController.getInstance().SetBaseDao(LikeData.class);
                    ArrayList<LikeData> data = (ArrayList<LikeData>) OrmVideoDBController.getInstance().query("videoID", mVideoData.source + "|" + mVideoData.videoID);
                    if (isShow) {
                        if (data != null && data.size() > 0) {
                            return true;
                        }
                        return false;
                    }
                    if (data == null || data.size() <= 0) {
                        ArrayList<LikeData> d = (ArrayList<LikeData>) OrmVideoDBController.getInstance().getAll();
                        // Same cap as the other tables: past 300 rows, the first row returned by
                        // getAll is dropped before the new one is added.
                        if (d != null && d.size() > 300) {
                            OrmVideoDBController.getInstance().deleteById(d.get(0).getId());
                        }
                        LikeData likeData = new LikeData();
                        likeData.setVideoID(mVideoData.source + "|" + mVideoData.videoID);
                        likeData.setVideoData(mVideoData);
                        OrmVideoDBController.getInstance().add(likeData);
                        return true;
                    } else {
                        OrmVideoDBController.getInstance().deleteById(data.get(0).getId());
                        return false;
                    }
                }
            }

            @Override
            public void onNext(Object o) throws Exception {
                if (o == null) {
                    throw new Exception("null");
                }
                if ((boolean) o) {
                    likeImageView.setImageResource(R.drawable.video_like2);
                } else {
                    likeImageView.setImageResource(R.drawable.video_like1);
                }
            }

            @Override
            public void onError(Exception e) throws Exception {
                e.printStackTrace();
                Mytool.logs(e.toString());
                // Any failure shows the empty icon, as if the show were not liked.
                likeImageView.setImageResource(R.drawable.video_like1);
            }
        });
    }

    /**
     * Fills the labels and shows the first playlist. It then resumes from history when the stored
     * playlist still has the stored episode; otherwise it plays the first episode of the first
     * playlist.
     */
    private void setData() {
        // A missing field shows "未知" in place of its value.
        if (TextUtils.isEmpty(mVideoData.title)) {
            title.setText("未知");
        } else {
            title.setText(mVideoData.title);
        }
        if (TextUtils.isEmpty(mVideoData.pingfen)) {
            pingfen.setText("未知");
        } else {
            pingfen.setText(mVideoData.pingfen);
        }
        if (TextUtils.isEmpty(mVideoData.leixing)) {
            leixing.setText("未知");
        } else {
            leixing.setText(mVideoData.leixing);
        }
        //正片数据
        setList(0);
        //播放
        try {
            if (mVideoData != null && mVideoData.playlists != null && mVideoData.playlists.size() > 0) {
                boolean hasHistoricalRecords = false;
                ArrayList<DetailsLiShiData> data;
                synchronized (DB_LOCK) {
                    OrmVideoDBController.getInstance().SetBaseDao(DetailsLiShiData.class);
                    data = (ArrayList<DetailsLiShiData>) OrmVideoDBController.getInstance().query("videoID", mVideoData.source + "|" + mVideoData.videoID);
                }
                if (data != null && data.size() > 0) {
                    String LiShiTitle = data.get(0).getPlaylistsTitle();
                    int LiShiIndex = data.get(0).getPlaylistsIndex();
                    int index = 0;
                    // Playlists are walked in map order to find the stored name's position. With
                    // order "A", "B" and history ("B", 5), B is at index 1, so setList(1) runs and
                    // episode 5 plays, provided B has at least 6 entries.
                    for (Map.Entry<String, ArrayList<VideoData>> entry : mVideoData.playlists.entrySet()) {
                        // A negative stored index ends the search, and playback falls back to the
                        // start.
                        if (LiShiIndex >= 0) {
                            if (entry.getKey().equals(LiShiTitle) && entry.getValue().size() > LiShiIndex) {
                                setList(index);
                                adapter.setThisPosition(LiShiIndex);
                                recyclerView.scrollToPosition(LiShiIndex);
                                startPlay(adapter.getlist().get(adapter.getThisPosition()), adapter.getThisPosition());
                                hasHistoricalRecords = true;
                                break;
                            }
                        } else {
                            break;
                        }
                        index++;
                    }
                }
                // This is also reached when the stored playlist name is no longer present or has
                // too few episodes.
                if (!hasHistoricalRecords) {
                    setList(0);
                    adapter.setThisPosition(0);
                    recyclerView.scrollToPosition(0);
                    startPlay(adapter.getlist().get(adapter.getThisPosition()), adapter.getThisPosition());
                }
            }
        } catch (Exception e) {
            // Failures here are only logged; the labels and the list stay as already set.
            e.printStackTrace();
            Mytool.logs(e.toString());
        }
    }

    /**
     * Replaces the episode row with the playlist at the given position in the map's order and
     * updates the playlist and count labels; 24 episodes give "24集". An index past the end, or no
     * playlists, leaves an empty row with "0集" and an empty label.
     */
    private void setList(int index) {
        adapter.getlist().clear();
        // The selection is reset because the old position may not exist in the new list; callers
        // set it again afterwards.
        adapter.setThisPosition(-1);
        adapter.notifyDataSetChanged();
        if (mVideoData == null || mVideoData.playlists == null || mVideoData.playlists.size() <= 0) {
            xuanji.setText("0集");
            yuan.setText("");
            return;
        }
        int i = 0;
        for (Map.Entry<String, ArrayList<VideoData>> entry : mVideoData.playlists.entrySet()) {
            if (i == index) {
                String title = entry.getKey();
                yuan.setText(title);
                xuanji.setText(entry.getValue().size() + "集");
                adapter.getlist().addAll(entry.getValue());
                adapter.notifyDataSetChanged();
                return;
            }
            i++;
        }
        xuanji.setText("0集");
        yuan.setText("");
    }

    /**
     * Makes a side dialog draw over the whole screen, including the display cutout area on API 28
     * and later. It hides the status and navigation bars in sticky immersive mode from KitKat on.
     */
    private void fullScreenImmersive(AlertDialog dialog) {
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            dialog.getWindow().setAttributes(lp);
        }
        final int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dialog.getWindow().getDecorView().setSystemUiVisibility(uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        // The callers set FLAG_NOT_FOCUSABLE before show(). It is cleared here, after the
        // immersive flags are applied, so the dialog can take focus again.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Shows the opening-skip panel as an undimmed dialog of width w, with h as its height (-1 is
     * MATCH_PARENT), at the given gravity. onShowSetPianTou passes a third of the player width,
     * e.g. 360 for a 1080 px player, and Gravity.RIGHT.
     */
    private void PopViewShow_Piantou(AlertDialog ad, View view, int w, int h, int gravity) {
        ad.setCancelable(true);
        ad.getWindow().getAttributes();
        ad.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        // Zero dim keeps the video behind the panel fully visible.
        ad.getWindow().setDimAmount(0f);
        ad.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        ad.show();
        // The view is set after show() because AlertDialog installs its own layout when first
        // shown, which would replace a view set before.
        ad.setContentView(view);
        ad.getWindow().setBackgroundDrawable(null);
        Window window = ad.getWindow();
        window.setGravity(gravity);
        window.setLayout(w, h);
        fullScreenImmersive(ad);
        OnmenuClick_Piantou(ad, view);
    }

    /**
     * Wires the panel: the seek bar value, mirrored live in the text, is the opening length in
     * seconds. Confirming saves it through setPiantouTime; cancel closes without saving.
     */
    private void OnmenuClick_Piantou(final AlertDialog dialog, View view) {
        final TextView timeTextView;
        final SeekBar seekBar;
        timeTextView = view.findViewById(R.id.tv_head);
        seekBar = view.findViewById(R.id.seekBarHead);
        // With no stored length, the seek bar and text keep their layout defaults.
        if (touTime > 0) {
            timeTextView.setText(String.valueOf(touTime));
            seekBar.setProgress(touTime);
        }
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.bt_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog closes first, then the value is written on the click's thread.
                setPiantouTime(seekBar.getProgress());
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                timeTextView.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                timeTextView.setText(String.valueOf(seekBar.getProgress()));
            }
        });
    }

    /**
     * Stores the opening length for this show, updating its row or adding one under the 300-row
     * cap. It then updates touTime so the next first frame uses it, and a stored 0 turns skipping
     * off.
     */
    private void setPiantouTime(final int Time) {
        if (mVideoData == null) {
            return;
        }
        synchronized (DB_LOCK) {
            OrmVideoDBController.getInstance().SetBaseDao(OpeningCredits.class);
            ArrayList<OpeningCredits> data = (ArrayList<OpeningCredits>) OrmVideoDBController.getInstance().query("videoID", mVideoData.source + "|" + mVideoData.videoID);
            if (data != null && data.size() > 0) {
                OpeningCredits d = data.get(0);
                d.setTou(Time);
                OrmVideoDBController.getInstance().updata(d);
            } else {
                ArrayList<OpeningCredits> d = (ArrayList<OpeningCredits>) OrmVideoDBController.getInstance().getAll();
                if (d != null && d.size() > 300) {
                    OrmVideoDBController.getInstance().deleteById(d.get(0).getId());
                }
                OpeningCredits pData = new OpeningCredits();
                pData.setVideoID(mVideoData.source + "|" + mVideoData.videoID);
                pData.setTou(Time);
                OrmVideoDBController.getInstance().add(pData);
            }
        }
        touTime = Time;
        Toast.makeText(context, "设置完毕", Toast.LENGTH_SHORT).show();
    }

    /**
     * Same dialog setup as PopViewShow_Piantou; OnmenuClick_Xuanji then fills it with a vertical
     * episode list.
     */
    private void PopViewShow_Xuanji(AlertDialog ad, View view, int w, int h, int gravity) {
        ad.setCancelable(true);
        ad.getWindow().getAttributes();
        ad.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        ad.getWindow().setDimAmount(0f);
        ad.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        ad.show();
        ad.setContentView(view);
        ad.getWindow().setBackgroundDrawable(null);
        Window window = ad.getWindow();
        window.setGravity(gravity);
        window.setLayout(w, h);
        fullScreenImmersive(ad);
        OnmenuClick_Xuanji(ad, view);
    }

    /**
     * Reuses Details_item_adapter over the main row's episodes. A tap plays the episode only while
     * the main list has the same size, and the dialog closes either way.
     */
    private void OnmenuClick_Xuanji(final AlertDialog dialog, View view) {
        final Details_item_adapter popadapter;
        popadapter = new Details_item_adapter(adapter.getlist(), context, R.layout.video_detailsbutton3);
        final RecyclerView recyclerView2;
        recyclerView2 = view.findViewById(R.id.ressss);
        popadapter.setOnItemClickListener(new Details_item_adapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View v, int position) {
                if (adapter.getlist() != null && adapter.getlist().size() == popadapter.getlist().size()) {
                    adapter.setThisPosition(position);
                    adapter.notifyDataSetChanged();
                    startPlay(adapter.getlist().get(adapter.getThisPosition()), adapter.getThisPosition());
                }
                dialog.dismiss();
            }
        });
        popadapter.setThisPosition(adapter.getThisPosition());
        recyclerView2.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView2.setAdapter(popadapter);
        // The scroll waits for a post so the list has been laid out inside the newly shown dialog.
        recyclerView2.post(new Runnable() {
            @Override
            public void run() {
                recyclerView2.scrollToPosition(adapter.getThisPosition());
            }
        });
    }

    /**
     * Recovery after a playback failure. For "html" episodes it first tries the next parse
     * address, then any later playlist with an episode at the same position. It gives up with a
     * toast when neither exists.
     */
    @Override
    public void onPlayerErro() {
        if (mVideoData != null && mVideoData.playlists != null && mVideoData.playlists.size() > 0
                && controller != null && adapter != null && recyclerView != null && adapter.getlist() != null && adapter.getThisPosition() >= 0 && adapter.getThisPosition() < adapter.getlist().size()) {
            if (adapter.getThisPosition() >= 0 && adapter.getlist().get(adapter.getThisPosition()).playType.equals("html")) {
                //如果是解析的
                if (adapter.getlist().get(adapter.getThisPosition()).playIndex + 1 < TransferConfiguration.ParsingVideoHtmlUrllistSize) {
                    // playIndex counts parse addresses tried for this episode. With
                    // ParsingVideoHtmlUrllistSize 3 it goes 0, 1, 2; at 2 the test 2+1<3 fails, so
                    // it resets to 0 and falls through to the playlists.
                    adapter.getlist().get(adapter.getThisPosition()).playIndex++;
                    //用下一个解析地址重新播放当前集
                    startPlaySynchronization(adapter.getlist().get(adapter.getThisPosition()), adapter.getThisPosition());
                    return;
                } else {
                    //重置playIndex,将尝试后面的源
                    adapter.getlist().get(adapter.getThisPosition()).playIndex = 0;
                }
            }
            // Only playlists after the current one in map order are tried. With "A", "B", "C",
            // current "B" and episode 7, "A" is skipped, "B" sets the flag, and "C" is chosen if
            // it has at least 8 episodes.
            String title = yuan.getText().toString();
            boolean ActiveIndex = false;
            for (Map.Entry<String, ArrayList<VideoData>> entry : mVideoData.playlists.entrySet()) {
                if (entry.getKey().equals(title)) {
                    ActiveIndex = true;
                    continue;
                }
                if (adapter.getThisPosition() < 0) {
                    break;
                }
                if (ActiveIndex && adapter.getThisPosition() < entry.getValue().size()) {
                    yuan.setText(entry.getKey());
                    xuanji.setText(entry.getValue().size() + "集");
                    adapter.getlist().clear();
                    adapter.getlist().addAll(entry.getValue());
                    // The selection is set again after the list is refilled, so the same position
                    // is highlighted in the new playlist.
                    adapter.setThisPosition(adapter.getThisPosition());
                    adapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(adapter.getThisPosition());
                    // startPlaySynchronization keeps the failed episode's key, so the new source
                    // resumes at the saved position.
                    startPlaySynchronization(adapter.getlist().get(adapter.getThisPosition()), adapter.getThisPosition());
                    return;
                }
            }
            // Clearing the key stops onProgress from saving anything more for the failed episode.
            controller.Loading(false);
            Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
            ProgressKey = null;
        }
    }

    /**
     * Runs when an episode ends: it stores position 0 for that episode, then moves to the next
     * one, or reports that the last one has finished.
     */
    @Override
    public void onPlayerComplete() {
        if (controller != null && adapter != null && recyclerView != null && adapter.getlist() != null && adapter.getThisPosition() >= 0 && adapter.getThisPosition() < adapter.getlist().size()) {
            // The 0 is queued under the finished episode's key now, before startPlay clears that
            // key for the next episode.
            onProgress(0);
            if (adapter.getThisPosition() + 1 >= adapter.getlist().size()) {
                Toast.makeText(context, "播放完毕", Toast.LENGTH_SHORT).show();
            } else {
                if (adapter.getThisPosition() >= 0) {
                    adapter.setThisPosition(adapter.getThisPosition() + 1);
                    adapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(adapter.getThisPosition());
                    startPlay(adapter.getlist().get(adapter.getThisPosition()), adapter.getThisPosition());
                    Toast.makeText(context, "正在进入下一集", Toast.LENGTH_SHORT).show();
                }
            }
            // stopPlayer here runs after startPlay has begun the next episode's background step.
            controller.stopPlayer();
        }
    }

    /**
     * The player's next-episode action moves one position ahead, or shows a toast on the last
     * episode. Unlike onPlayerComplete, it saves no position.
     */
    @Override
    public void onNext() {
        if (controller != null && adapter != null && recyclerView != null && adapter.getlist() != null && adapter.getThisPosition() >= 0 && adapter.getThisPosition() < adapter.getlist().size()) {
            if (adapter.getThisPosition() + 1 >= adapter.getlist().size()) {
                Toast.makeText(context, "已经是最后一集了", Toast.LENGTH_SHORT).show();
            } else {
                if (adapter.getThisPosition() >= 0) {
                    adapter.setThisPosition(adapter.getThisPosition() + 1);
                    adapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(adapter.getThisPosition());
                    startPlay(adapter.getlist().get(adapter.getThisPosition()), adapter.getThisPosition());
                    Toast.makeText(context, "正在进入下一集", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Positions are not written here. They are queued as "key!!position", e.g.
     * "src|42|A|3!!600000", for progressThread to store.
     */
    @Override
    public void onProgress(int progress) {
        if (ProgressKey == null || controller == null) {
            return;
        }
        if (mProgressWaitingQueue != null) {
            // offer on this unbounded deque does not block the caller.
            mProgressWaitingQueue.offer(ProgressKey + "!!" + progress);
        }
    }

    /**
     * Switches between full screen (no top margin, player filling the window) and normal mode.
     * Normal mode sets the status bar height as top margin and a 250 dp player, turns the status
     * bar black again and scrolls the episode row back to the current item.
     */
    @Override
    public void onFullscreen(boolean IsFullscreen) {
        if (IsFullscreen) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) findViewById(R.id.root).getLayoutParams();
            layoutParams.topMargin = 0;
            findViewById(R.id.root).setLayoutParams(layoutParams);
            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) VideoRelativeLayout.getLayoutParams();
            layoutParams1.width = LayoutParams.MATCH_PARENT;
            layoutParams1.height = LayoutParams.MATCH_PARENT;
            VideoRelativeLayout.setLayoutParams(layoutParams1);
        } else {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) findViewById(R.id.root).getLayoutParams();
            layoutParams.topMargin = Mytool.getStatusBarHeight(context);
            findViewById(R.id.root).setLayoutParams(layoutParams);
            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) VideoRelativeLayout.getLayoutParams();
            layoutParams1.width = LayoutParams.MATCH_PARENT;
            layoutParams1.height = Mytool.di2px(context, 250f);
            VideoRelativeLayout.setLayoutParams(layoutParams1);
            Mytool.setTranslucentStatus(this, false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    getWindow().setStatusBarColor(Color.BLACK);
                } catch (Exception e) {
                    e.printStackTrace();
                    Mytool.logs(e.toString());
                }
            }
            try {
                recyclerView.scrollToPosition(adapter.getThisPosition());
            } catch (Exception e) {
                e.printStackTrace();
                Mytool.logs(e.toString());
            }

        }
        // csj_init.goJL runs only after MaxTime has passed since DetailsActivityTime and while
        // PublicApplication.isJLShow is false. The flag is set first, so this method and
        // onFirstFrame skip the call while it stays set.
        if (System.currentTimeMillis() - DetailsActivityTime > PublicApplication.MaxTime) {
            DetailsActivityTime = System.currentTimeMillis();
            if (!PublicApplication.isJLShow) {
                PublicApplication.isJLShow = true;
                csj_init.goJL(this, true);
            }
        }
    }

    /**
     * Casting goes ahead only when Mytool reports that battery optimization is ignored for the
     * app; otherwise dianchi asks for it. When casting starts, csj_init.goCha runs at most once
     * per MaxTime window.
     */
    @Override
    public void onProjectionScreen(final String title, final String url, final Map<String, String> headMap) {
        if (!Mytool.ignoreBatteryOptimization(this)) {
            dianchi(title, url, headMap);
        } else {
            goTouPing(title, url, headMap);
            if (System.currentTimeMillis() - DetailsActivityTime > PublicApplication.MaxTime) {
                DetailsActivityTime = System.currentTimeMillis();
                csj_init.goCha(DetailsActivity.this, csj_init.cha2);
            }
        }
    }

    /**
     * Opens the bottom casting dialog, starts DLNA discovery and lists the devices found. Picking
     * one sends the URL and title to DlnaService.
     */
    private void goTouPing(final String title, String url, final Map<String, String> headMap) {
        if (controller == null || TextUtils.isEmpty(url)) {
            return;
        }
        // Leaves full screen first, so the dialog and the player's casting state show in the
        // normal layout.
        if (controller.isQuanPing) {
            controller.Fullscreen();
        }
        // A loopback address only reaches this phone, so it is replaced with the phone's local
        // network address, which the receiving device can reach.
        if (url.indexOf("127.0.0.1") != -1) {
            url = url.replace("127.0.0.1", Mytool.getLocalip(context));
        }
        final String finalUrl = url;
        //弹窗
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCancelable(false);
        View contentView = LayoutInflater.from(context).inflate(R.layout.exo_tp, null);
        contentView.findViewById(R.id.tv_Cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onProjectionScreenCloss();
            }
        });
        ImageView iv_loading = contentView.findViewById(R.id.iv_loading);
        Glide.with(context).asGif().load(R.drawable.exo_ic_video_lelink_loading).into(iv_loading);

        // The device list sits in a one-element array captured by both the adapter and the
        // DlnaService callback, so both work on the same list.
        final ArrayList[] deviceArrayList = {new ArrayList<Device>()};
        final RecyclerView recyclerView = contentView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new RecyclerView.Adapter() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(context).inflate(R.layout.exo_tp_item, parent, false);
                RecyclerView.ViewHolder viewHolder = new RecyclerView.ViewHolder(view) {
                    @NonNull
                    @Override
                    public String toString() {
                        return super.toString();
                    }
                };
                return viewHolder;
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
                TextView textView = holder.itemView.findViewById(R.id.TextView);
                textView.setText(((Device) deviceArrayList[0].get(position)).getDetails().getFriendlyName());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The player shows "连接中..." while DlnaService starts playback;
                        // onPlaySuccess or onPlayFailed later replace that text.
                        controller.showDlna(title, "连接中...");
                        dialog.dismiss();
                        DlnaService.getInstance().starPlay((Device) deviceArrayList[0].get(position), finalUrl, title);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return deviceArrayList[0].size();
            }
        });
        dialog.setView(contentView);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialog.show();

        final View ll_loading = contentView.findViewById(R.id.ll_loading);
        final View llEmpty = contentView.findViewById(R.id.llEmpty);
        contentView.findViewById(R.id.chongshiView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry hides the empty view, shows loading and searches again; results come back
                // through the same registered callback.
                llEmpty.setVisibility(View.GONE);
                ll_loading.setVisibility(View.VISIBLE);
                DlnaService.getInstance().search();
            }
        });
        DlnaService.getInstance().register(new DlnaService.CallBack() {

            @Override
            public void onUpdatedMap(@NonNull Map<String, Device> deviceMap) {
                // Updates are ignored once the dialog is gone, and an empty map clears the list.
                if (dialog != null && dialog.isShowing()) {
                    ll_loading.setVisibility(View.GONE);
                    llEmpty.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    if (deviceMap != null && deviceMap.size() > 0) {
                        deviceArrayList[0].clear();
                        for (Map.Entry<String, Device> entry : deviceMap.entrySet()) {
                            deviceArrayList[0].add(entry.getValue());
                        }
                        recyclerView.getAdapter().notifyDataSetChanged();
                    } else {
                        deviceArrayList[0].clear();
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void overtime() {
                // A discovery timeout switches to the empty view with its retry button, but only
                // while the dialog is still showing.
                if (dialog != null && dialog.isShowing()) {
                    ll_loading.setVisibility(View.GONE);
                    llEmpty.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPlaySuccess() {
                if (controller != null) {
                    controller.UPDlna(title, "投屏成功");
                }
            }

            @Override
            public void onPlayFailed() {
                if (controller != null) {
                    controller.UPDlna(title, "投屏失败");
                }
            }
        }, context);
        // The search starts only after the callback is registered, so early updates have a
        // receiver.
        DlnaService.getInstance().search();
    }

    /**
     * Explains why battery optimization must be ignored. "允许" opens the system request screen,
     * without casting, and "下次再说" casts anyway.
     */
    private void dianchi(final String title, final String url, final Map<String, String> headMap) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context, com.privelin.R.style.AlertDialogColor);
        builder.setMessage("为了防止后台投屏不被系统中断，需要忽略电池优化，请允许。\n\n如果您点击了允许但是下次投屏还是出现了这个提示对话框，那么您就需要到系统设置中，找到应用启动管理，允许本APP后台运行。");
        builder.setCancelable(true);
        builder.setPositiveButton("允许", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                // The intent starts only when some activity can handle it, since startActivity
                // would otherwise throw ActivityNotFoundException.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });
        builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goTouPing(title, url, headMap);
            }
        });
        dialog = builder.show();
    }

    /**
     * Unregisters from DlnaService when casting is closed; any failure is only logged.
     */
    @Override
    public void onProjectionScreenCloss() {
        try {
            DlnaService.getInstance().unregister(true);
        } catch (Exception e) {
            e.printStackTrace();
            Mytool.logs(e.toString());
        }
    }

    /**
     * The player's episode button opens the side picker at the right edge, a third of the player
     * wide. It does nothing while no episodes are loaded.
     */
    @Override
    public void onSourcechange() {
        if (adapter == null || adapter.getlist() == null || adapter.getlist().size() <= 0) {
            return;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.exo_pop, null);
        PopViewShow_Xuanji(new AlertDialog.Builder(context).create(), view, VideoRelativeLayout.getWidth() / 3, -1, Gravity.RIGHT);
    }

    @Override
    public void onFirstFrame(long t) {
        // Skips the opening only if it ends more than 10 seconds before the end and playback has
        // not passed it. touTime 90 on a 2700000 ms video seeks to 90000, but on a 95000 ms clip
        // 90000 < 85000 fails and nothing happens.
        if (controller != null && touTime > 0 && touTime * 1000 < controller.getDuration() - 10000 && controller.getCurrentPosition() < touTime * 1000) {
            controller.seekTo(touTime * 1000);
            Toast.makeText(context, "跳过片头", Toast.LENGTH_SHORT).show();
        }
        if (System.currentTimeMillis() - DetailsActivityTime > PublicApplication.MaxTime) {
            DetailsActivityTime = System.currentTimeMillis();
            if (!PublicApplication.isJLShow) {
                PublicApplication.isJLShow = true;
                csj_init.goJL(this, true);
            }
        }
    }

    /**
     * Opens the opening-skip panel at the right edge, a third of the player wide, once episodes
     * are loaded.
     */
    @Override
    public void onShowSetPianTou() {
        if (adapter == null || adapter.getlist() == null || adapter.getlist().size() <= 0) {
            return;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.exo_piantou, null);
        PopViewShow_Piantou(new AlertDialog.Builder(context).create(), view, VideoRelativeLayout.getWidth() / 3, -1, Gravity.RIGHT);
    }

    /**
     * Always answers false to the controller's full-screen query.
     */
    @Override
    public boolean isInterceptFullscreen() {
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While the controller's DLNA view is showing, pause and resume are not passed on, and the
        // controller is left as it is.
        if (controller != null && !controller.isDlnaShow) {
            controller.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (controller != null && !controller.isDlnaShow) {
            controller.onResume();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In full screen, back leaves full screen instead of closing the page.
        if (keyCode == KeyEvent.KEYCODE_BACK && controller != null && controller.isQuanPing) {
            controller.Fullscreen();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Nulling controller turns every callback and posted task that checks it into a no-op.
     * Clearing and nulling the queue drops unsaved positions and ends progressThread's loop after
     * its current pass.
     */
    @Override
    protected void onDestroy() {
        if (controller != null) {
            controller.onDestroy();
            controller = null;
        }
        if (mProgressWaitingQueue != null) {
            mProgressWaitingQueue.clear();
            mProgressWaitingQueue = null;
        }
        if (xxlUtils != null) {
            xxlUtils.closs();
            xxlUtils = null;
        }
        super.onDestroy();
    }

    /**
     * Writes queued positions one at a time. Each save deletes the key's old row, trims the table
     * to the 300-row cap and adds a fresh row, so the most recently saved key ends up last in
     * getAll and the oldest goes first.
     */
    class progressThread extends Thread {
        @Override
        public void run() {
            // The field itself is tested on every pass, so onDestroy setting it to null ends the
            // thread.
            while (mProgressWaitingQueue != null) {
                try {
                    // Entries are taken only while controller is set, because the end-of-video
                    // check below reads its duration.
                    if (mProgressWaitingQueue.size() > 0 && controller != null) {
                        // The entry is split back into the key and the position text.
                        String[] ui = mProgressWaitingQueue.poll().split("!!");
                        int progress = Integer.parseInt(ui[1]);
                        // Positions within 3 seconds of the end are stored as 0, so a finished
                        // episode starts from the beginning next time. For example, with a
                        // duration of 2700000 ms, a position of 2698000 ms is saved as 0. The
                        // duration is read before the old row goes, so a controller released by
                        // onDestroy meanwhile cannot leave the key without a row.
                        if (progress >= controller.getDuration() - 3000) {
                            progress = 0;
                        }
                        // Every query in this class is preceded by SetBaseDao, because the same
                        // controller instance is pointed at one table at a time on each thread.
                        synchronized (DB_LOCK) {
                            OrmVideoDBController.getInstance().SetBaseDao(VideoProgress.class);
                            ArrayList<VideoProgress> data = (ArrayList<VideoProgress>) OrmVideoDBController.getInstance().query("key", ui[0]);
                            if (data != null && data.size() > 0) {
                                OrmVideoDBController.getInstance().deleteById(data.get(0).getId());
                            }
                            ArrayList<VideoProgress> d = (ArrayList<VideoProgress>) OrmVideoDBController.getInstance().getAll();
                            if (d != null && d.size() > 300) {
                                OrmVideoDBController.getInstance().deleteById(d.get(0).getId());
                            }

                            VideoProgress pData = new VideoProgress();
                            pData.setKey(ui[0]);
                            pData.setProgress(progress);
                            OrmVideoDBController.getInstance().add(pData);
                        }
                    }
                } catch (Exception e) {
                    // After any error, including a position that does not parse, that entry is
                    // lost, and the loop goes on as long as the queue exists.
                    e.printStackTrace();
                    Mytool.logs(e.toString());
                    if (mProgressWaitingQueue != null) {
                        continue;
                    } else {
                        break;
                    }
                }
            }
        }
    }
}
