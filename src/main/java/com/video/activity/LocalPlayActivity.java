/*
 * Plays one local file with VideoLocalController. onCreate checks the path, builds the controller
 * inside playLayout, registers a callback and starts playback. The controller then follows the
 * activity's lifecycle through onResume, onPause and onDestroy, and each of these guards against
 * the early-finish case where it was never created. The back key leaves fullscreen before it
 * leaves the screen.
 */
package com.video.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.raltatix.VideoLocalController;
import com.video.R;

import java.io.File;
import java.util.Map;

/**
 * 本地播放：播放已下载完成的视频文件（mp4 或 m3u8 分片）。由 Downloadend 传入 videoID、source、filePath、title。
 */
public class LocalPlayActivity extends AppCompatActivity {

    private VideoLocalController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this window is showing, so the device does not sleep during
        // playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.video_activity_local_play);
        String filePath = getIntent().getStringExtra("filePath");
        // A missing or deleted file finishes the screen before the controller exists. The
        // controller stays null, which is why the later lifecycle methods check it.
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            Toast.makeText(getApplicationContext(), "本地文件已不存在，请重新下载", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        controller = new VideoLocalController(this, (RelativeLayout) findViewById(R.id.playLayout));
        // Only an error or completion reaches the user, as a toast; every other callback does
        // nothing here.
        controller.setCallBack(new VideoLocalController.CallBack() {
            @Override
            public void onFirstFrame(long duration) {
            }

            @Override
            public void onPlayerErro() {
                Toast.makeText(LocalPlayActivity.this, "播放失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPlayerComplete() {
                Toast.makeText(LocalPlayActivity.this, "播放完毕", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onProgress(int ms) {
            }

            @Override
            public void onSourcechange() {
            }

            @Override
            public void onNext() {
            }

            @Override
            public void onFullscreen(boolean islarge) {
            }

            @Override
            public boolean isInterceptFullscreen() {
                return false;
            }

            @Override
            public void onProjectionScreen(String title, String url, Map<String, String> headLinker) {
            }

            @Override
            public void onShowSetPianTou() {
            }

            @Override
            public void onProjectionScreenCloss() {
            }
        });
        // Playback starts from the file's absolute path with the intent's title, and a missing
        // title is passed as null.
        controller.starPlayer(new File(filePath).getAbsolutePath(), null, getIntent().getStringExtra("title"), 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 全屏时返回键先退出全屏
        if (keyCode == KeyEvent.KEYCODE_BACK && controller != null && controller.isQuanPing) {
            controller.Fullscreen();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (controller != null) controller.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (controller != null) controller.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the controller before the superclass teardown and clears the field, so any
        // later callback sees null.
        if (controller != null) {
            controller.onDestroy();
            controller = null;
        }
        super.onDestroy();
    }
}
