/*
 * Shows a parsed link passed in the "json" extra. When "type" is "video" it plays "url" in a
 * VideoLocalController and offers an MP4 download. Otherwise it pages through the image URLs in
 * "list" with wrap-around and downloads the current image as a JPG. Downloads stream on a
 * CreatePipe task into a file under DownloadPath and post percentage labels to the button through
 * handler; afterwards the file goes to Mytool.shuares and a dialog shows its location.
 * isDownloading allows one download at a time, and onDestroy clears handler so late progress posts
 * stop touching the view.
 */
package com.ellator.shortvideo.secretary.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selrevan.csj_init;
import com.raltatix.VideoLocalController;
import com.privelin.CreatePipe;
import com.privelin.Mytool;
import com.privelin.PublicApplication;
import com.privelin.RequestUtils;
import com.ellator.shortvideo.secretary.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoDetailsActivity extends AppCompatActivity {
    private Context context;
    private VideoLocalController controller;
    private View layoutVideo, layoutImg;
    private CreatePipe.mThread mThread;
    private ArrayList<String> Permissionlist;
    /**
     * Shared folder for both modes; each download click calls mkdirs first because the folder may
     * not exist yet.
     */
    private String DownloadPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.shortvideo_activity_video_details);
        init();
    }

    /**
     * Nulled in onDestroy; download progress runnables check it, so no label is set after the
     * activity is gone.
     */
    private Handler handler;
    /**
     * True from the start of a download until onNext or onError resets it; taps in between are
     * ignored.
     */
    private boolean isDownloading;
    /**
     * Position of the shown image in list, kept within 0..size-1 by the arrow handlers.
     */
    private int index;

    private void init() {
        context = this;
        handler = new Handler();
        isDownloading = false;
        index = 0;
        layoutVideo = findViewById(R.id.layoutVideo);
        layoutImg = findViewById(R.id.layoutImg);
        Permissionlist = new ArrayList<>();
        Permissionlist.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        Permissionlist.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DownloadPath = Mytool.getGenDir() + "/Download/大鱼视频/短视频";

        final JSONObject jsonObject;
        // A missing or malformed extra ends the activity with a toast before either mode sets up
        // its views.
        try {
            jsonObject = new JSONObject(getIntent().getStringExtra("json"));
        } catch (JSONException e) {
            Toast.makeText(context, "解析失败，请重试。", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Any other type, including a missing one, takes the image branch.
        if (jsonObject.optString("type").equals("video")) {
            layoutImg.setVisibility(View.GONE);
            final Button downloadButton = findViewById(R.id.xiazai);
            final String url = jsonObject.optString("url");
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Mytool.isReadWritePermission(VideoDetailsActivity.this, "此功能需要获取存储权限，请获取权限或者去系统设置中允许。")) return;

                    File file = new File(DownloadPath);
                    if (!file.exists()) file.mkdirs();
                    // The file name is the current time in milliseconds plus ".mp4".
                    download(url, DownloadPath + "/" + System.currentTimeMillis() + ".mp4", downloadButton);
                }
            });

            controller = new VideoLocalController(this, (RelativeLayout) findViewById(R.id.VideoRelativeLayout));
            controller.isBlockfullScreen = true;
            controller.setCallBack(new VideoLocalController.CallBack() {
                @Override
                public void onPlayerComplete() {

                }

                @Override
                public void onNext() {

                }

                @Override
                public void onPlayerErro() {
                    Toast.makeText(VideoDetailsActivity.this, "播放失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onProgress(int current) {
                }

                @Override
                public void onFullscreen(boolean bool) {

                }

                @Override
                public void onFirstFrame(long long_time) {

                }

                @Override
                public void onProjectionScreen(String DeviceName, String URL, Map<String, String> headers) {

                }

                @Override
                public void onProjectionScreenCloss() {

                }

                @Override
                public void onShowSetPianTou() {

                }

                public boolean isInterceptFullscreen() {
                    return false;
                }

                @Override
                public void onSourcechange() {

                }
            });

            controller.starPlayer(url, null, null, 0);
        } else {
            layoutVideo.setVisibility(View.GONE);
            final ArrayList<String> list = new ArrayList<>();
            JSONArray jSONArray = jsonObject.optJSONArray("list");
            for (int i = 0; i < jSONArray.length(); ++i)
                list.add(jSONArray.optString(i));

            final TextView gong = findViewById(R.id.gong);
            // The label is one-based: with three images and index 0 it reads "1/3".
            gong.setText(index + 1 + "/" + list.size());
            final ImageView imageView = findViewById(R.id.img);
            Mytool.With(context, list.get(index), imageView);
            findViewById(R.id.imgl).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The left arrow wraps: with three images at index 0 it moves to 2; otherwise
                    // it steps back one.
                    if (index - 1 < 0) {
                        index = list.size() - 1;
                        Mytool.With(context, list.get(index), imageView);
                    } else {
                        index -= 1;
                        Mytool.With(context, list.get(index), imageView);
                    }
                    gong.setText(index + 1 + "/" + list.size());
                }
            });
            findViewById(R.id.imgr).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The right arrow wraps: with three images at index 2 it returns to 0;
                    // otherwise it steps forward one.
                    if (index + 1 < list.size()) {
                        index += 1;
                        Mytool.With(context, list.get(index), imageView);
                    } else {
                        index = 0;
                        Mytool.With(context, list.get(index), imageView);
                    }
                    gong.setText(index + 1 + "/" + list.size());
                }
            });
            final Button downloadButton = findViewById(R.id.dangqian);
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Mytool.isReadWritePermission(VideoDetailsActivity.this, "此功能需要获取存储权限，请获取权限或者去系统设置中允许。"))
                        return;

                    File file = new File(DownloadPath);
                    if (!file.exists()) file.mkdirs();
                    download(list.get(index), DownloadPath + "/" + System.currentTimeMillis() + ".jpg", downloadButton);
                }
            });
        }

        // Static flag on PublicApplication, set before goJL is called, so goJL runs only while the
        // flag is still false, not once per details screen.
        if (!PublicApplication.isJLShow) {
            PublicApplication.isJLShow=true;
            csj_init.goJL(this, true);
        }
    }

    private void download(final String url, final String DownloadPath, final Button downloadButton) {
        // The original label is captured before percentages replace it, so onNext and onError can
        // restore it.
        final String text = downloadButton.getText().toString();
        // A second call during a download returns at once, before the previous task is touched.
        if (isDownloading) return;
        isDownloading = true;
        if (this.mThread != null) mThread.Closs();

        CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
            @Override
            public Object onStart(CreatePipe.mThread thread) throws Exception {
                VideoDetailsActivity.this.mThread = thread;
                okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder().url(url);
                Call call = RequestUtils.getInstance().getOkHttpClient().newCall(requestBuilder.build());
                Response response = call.execute();
                // A non-2xx response is closed and reported as "HTTP <code>", so no file is
                // created.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new Exception("HTTP " + response.code());
                }

                InputStream inputStream = response.body().byteStream();
                File file = new File(DownloadPath);
                FileOutputStream fileOutputStream = null;
                try {
                fileOutputStream = new FileOutputStream(file);

                // contentLength is -1 when the server sends no length; the file is still written,
                // but the length > 0 check shows no percentages.
                long length = response.body().contentLength();//总长度
                byte[] buffer = new byte[2048];
                long alreadydown = 0;
                int len, lastProgress = 0;

                while ((len = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, len);
                    alreadydown += len;
                    // For example, with length 10000 and 2048 bytes read, 2048/10000*100 = 20.48
                    // truncates to 20; the label changes only when this whole number changes, not
                    // on every 2048-byte buffer.
                    final int progress = (int) (alreadydown * 1f / length * 100);
                    // Only update the button when the percentage changes
                    if (length > 0 && lastProgress != progress) {
                        lastProgress = progress;
                        // A local copy is used so that the null check and the post use the same
                        // reference even if onDestroy clears the field meanwhile; run checks the
                        // field again because it may execute after destroy.
                        final Handler h = handler;
                        if (h != null)
                            h.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (handler != null)
                                        downloadButton.setText(progress + "%");
                                }
                            });
                    }
                }
                } finally {
                    // The streams and the response are closed whether copying succeeds or throws;
                    // a partly written file stays on disk after a failure.
                    inputStream.close();
                    if (fileOutputStream != null) fileOutputStream.close();
                    response.close();
                }
                return null;
            }

            @Override
            public void onNext(Object object) throws Exception {
                // Runs after the copy loop ends: the file is handed to Mytool.shuares, the flag
                // and label are reset, and then the location dialog opens.
                Mytool.shuares(getApplicationContext(), DownloadPath);
                isDownloading = false;
                downloadButton.setText(text);
                weizhi(DownloadPath);
            }

            @Override
            public void onError(Exception e) throws Exception {
                e.printStackTrace();
                Mytool.logs(e.toString());
                Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                isDownloading = false;
                downloadButton.setText(text);
            }
        });
    }

    /**
     * Builds a cancelable message with the saved path and a button that only closes it; any
     * exception while building or showing it is swallowed.
     */
    private void weizhi(String DownloadPath) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("下载完成，请到系统相册中查看。\n\n如果在相册中找不到，可以去下载文件夹里面查看，文件保存位置：" + DownloadPath);
            builder.setCancelable(true);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        // Releases the player, drops queued progress posts, and nulls handler so late posts skip
        // the button.
        if (controller != null) controller.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The controller exists only in video mode, so image mode skips these lifecycle forwards.
        if (controller != null) controller.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (controller != null) controller.onPause();
    }
}
