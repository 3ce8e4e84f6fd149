/*
 * Plays a local video whose path comes from the launching intent and offers one action on that
 * same file: either rewrite it so its MD5 changes and show the hashes from before and after, or
 * copy its audio track into a new file under the download folder. Each action opens a transparent
 * loading dialog and hands the work to CreatePipe. CreatePipe's onStart returns the result text,
 * which then arrives in onNext, or the exception arrives in onError. The shared dialog field lets
 * only one action run at a time. The video controller gets the activity's resume, pause and
 * destroy calls.
 */
package com.ellator.shortvideo.secretary.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.selrevan.csj_init;
import com.raltatix.VideoLocalController;
import com.privelin.CreatePipe;
import com.privelin.Mytool;
import com.ellator.shortvideo.secretary.R;
import com.ellator.shortvideo.secretary.utils.FileMD5Util;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Map;

public class ExtractActivity extends AppCompatActivity {

    /**
     * Created in initVideo from init, so it stays null only if onCreate has not finished; the
     * lifecycle methods check for that.
     */
    private VideoLocalController controller;

    /**
     * Loading dialog shared by music and md5. A tap while it is showing is ignored. Both pipelines
     * report a result or error only while it is still showing, so a result is silently dropped if
     * the user has cancelled the dialog.
     */
    private AlertDialog dialog;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the video plays or an action runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.shortvideo_activity_extract);

        context=this;

        init();

        csj_init.goCha(ExtractActivity.this,csj_init.cha2);
    }

    private void init() {
        Button button=findViewById(R.id.a1);
        // The button label comes from the caller's "title2" extra.
        button.setText(getIntent().getStringExtra("title2"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent must carry a "title" extra. Any value other than the MD5 one selects
                // audio extraction.
                if (getIntent().getStringExtra("title").equals("MD5修改")){
                    md5(getIntent().getStringExtra("path"));
                }else {
                    music(getIntent().getStringExtra("path"));
                }
            }
        });
        // Playback starts at once, on the same path that the button's action works on.
        initVideo(getIntent().getStringExtra("path"));
    }

    private void music(final String path){
        if (dialog!=null && dialog.isShowing()){
            return;
        }
        dialog=new AlertDialog.Builder(context).create();
        // The dialog is cancelable, so Back closes it. The later onNext or onError then finds it
        // hidden and shows nothing.
        dialog.setCancelable(true);
        View v= LayoutInflater.from(context).inflate(R.layout.shortvideo_loadingactivity,null);
        TextView jiazai=v.findViewById(R.id.jiazai);
        jiazai.setText("提取中，请稍后 • • •");
        dialog.setView(v);
        // A ColorDrawable of 0 is fully transparent, so only the inflated loading view is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
        CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
            @Override
            public Object onStart(CreatePipe.mThread m) throws Exception {
                // The returned message becomes the text of the "done" dialog in onNext.
                return generateMediaRadio(path);
            }

            @Override
            public void onNext(Object result) throws Exception {
                if (dialog!=null && dialog.isShowing()){
                    dialog.dismiss();
                    android.app.AlertDialog dialog2=new android.app.AlertDialog.Builder(context).create();
                    dialog2.setTitle("提取完毕");
                    dialog2.setMessage(result.toString());
                    dialog2.setCancelable(true);
                    // The empty listener only lets the button close the dialog.
                    dialog2.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    dialog2.show();
                }
            }

            @Override
            public void onError(Exception e) throws Exception {
                if (dialog!=null && dialog.isShowing()){
                    dialog.dismiss();
                    e.printStackTrace();
                    Mytool.logs(e.toString());
                    Toast.makeText(context,"提取失败",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Copies the last audio track of the file at path into a new file and returns the text shown
     * to the user. The extractor is released on every path. Any exception is rethrown so the
     * pipeline reports failure.
     */
    private String generateMediaRadio(String path) throws Exception {
        MediaExtractor extractor=new MediaExtractor();
        MediaMuxer muxer=null;
        String paths=null;
        try {
        extractor.setDataSource(path);

        MediaFormat format=null;
        int trackCount=extractor.getTrackCount();

        long audioMaxInputSize=0;
        int audioMaxtrack=0;
        // Each audio track overwrites format and audioMaxtrack, so the last audio track in index
        // order wins. If no track is audio, format stays null and the index stays 0.
        for (int i=0;i<trackCount;i++){
            MediaFormat option=extractor.getTrackFormat(i);
            if (option.getString(MediaFormat.KEY_MIME).startsWith("audio")){
                extractor.selectTrack(i);
                long sampleTime=extractor.getSampleTime();
                extractor.advance();
                long sampleTime2=extractor.getSampleTime();
                // This value is the gap between the first two sample timestamps in microseconds,
                // not a byte size. For example, timestamps 0 and 23219 give 23219.
                audioMaxInputSize=Math.abs(sampleTime2-sampleTime);
                // The track is unselected again so that only the chosen track is selected when the
                // copy starts.
                extractor.unselectTrack(i);
                format=option;
                audioMaxtrack=i;
            }
        }

        String dir= Mytool.getGenDir()+"/Download/大鱼视频/短视频";

        File file = new File(dir);
        if (!file.exists()){
            // mkdirs also creates any missing parent folders.
            file.mkdirs();
        }

        // The file name is the current time in milliseconds. The muxer below writes an MPEG-4
        // container to this path.
        paths=dir+"/"+System.currentTimeMillis()+".mp3";

        muxer=new MediaMuxer(paths,MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        // The source format is passed through unchanged. The returned index is the one every
        // writeSampleData call must use, and addTrack must come before start.
        int audioFormat=muxer.addTrack(format);

        muxer.start();

        MediaCodec.BufferInfo info=new MediaCodec.BufferInfo();
        // Output timestamps are made up, not copied: each sample adds one gap before it is
        // written. With a gap of 23219 the samples are stamped 23219, 46438, 69657 and so on.
        info.presentationTimeUs=0;

        extractor.selectTrack(audioMaxtrack);
        // The flags are read once, from the first sample, and reused for every sample written.
        int flags=extractor.getSampleFlags();
        // Each sample has to fit in 100 * 1024 = 102400 bytes.
        ByteBuffer buffer=ByteBuffer.allocate(100*1024);

        int size=0;
        // readSampleData returns -1 once the track has no more samples, which ends the copy.
        while ((size=extractor.readSampleData(buffer,0))!=-1){
            info.offset=0;
            info.size=size;
            info.flags=flags;
            info.presentationTimeUs+=audioMaxInputSize;
            muxer.writeSampleData(audioFormat,buffer,info);
            extractor.advance();
        }

        // The extractor is released before the muxer is stopped. On an exception both are
        // released and the partial output file is deleted.
        extractor.release();
        muxer.stop();
        muxer.release();
        } catch (Exception e) {
            extractor.release();
            if (muxer!=null){
                try {
                    muxer.release();
                } catch (Exception ignored) {
                }
                // paths is never null here, because the muxer is only created after paths has been
                // set.
                new File(paths).delete();
            }
            throw e;
        }

        Mytool.shuares(context,paths);
        return "音频提取成功，可在系统文件管理音频类中查看。\n文件保存位置："+paths.toString();
    }

    /**
     * Same dialog and pipeline pattern as music. The work runs on the file in place, so the file
     * at path changes.
     */
    private void md5(final String path){
        if (dialog!=null && dialog.isShowing()){
            return;
        }
        dialog=new AlertDialog.Builder(context).create();
        dialog.setCancelable(true);
        View v= LayoutInflater.from(context).inflate(R.layout.shortvideo_loadingactivity,null);
        TextView jiazai=v.findViewById(R.id.jiazai);
        jiazai.setText("处理文件中，请稍后 • • •");
        dialog.setView(v);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
        CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
            @Override
            public Object onStart(CreatePipe.mThread m) throws Exception {
                // The file is hashed before and after modifyMd5 runs, and both hashes are joined
                // with "!!" into one result string.
                String p=FileMD5Util.getFileMD5(new File(path));
                FileMD5Util.modifyMd5(path);
                String p2=FileMD5Util.getFileMD5(new File(path));
                return p+"!!"+p2;
            }

            @Override
            public void onNext(Object result) throws Exception {
                if (dialog!=null && dialog.isShowing()){
                    dialog.dismiss();
                    // One copy of the result gets an extra separator at the start and the other at
                    // the end. Mytool.qwbzj then picks from each copy the text shown as the
                    // original hash and as the current hash.
                    String path1="!!"+result.toString();
                    String path2=result.toString()+"!!";
                    String p=Mytool.qwbzj(path1,"!!","!!");
                    String p2=Mytool.qwbzj(path2,"!!","!!");

                    android.app.AlertDialog.Builder builder=new android.app.AlertDialog.Builder(context);
                    builder.setTitle("修改成功");
                    builder.setMessage("原MD5值："+p+"\n现MD5值："+p2);
                    builder.setCancelable(true);
                    builder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                }
            }

            @Override
            public void onError(Exception e) throws Exception {
                if (dialog!=null && dialog.isShowing()){
                    dialog.dismiss();
                    e.printStackTrace();
                    Mytool.logs(e.toString());
                    Toast.makeText(context,"文件处理失败",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initVideo(String path){
        controller=new VideoLocalController(this
        ,(RelativeLayout)findViewById(R.id.VideoRelativeLayout));
        controller.isBlockfullScreen=true;
        controller.setCallBack(new VideoLocalController.CallBack() {
            @Override
            public boolean isInterceptFullscreen() {
                return false;
            }

            @Override
            public void onFirstFrame(long time) {

            }

            @Override
            public void onProgress(int currentTime) {

            }

            @Override
            public void onPlayerErro() {
                // Of all the callbacks, only a playback error does anything: it shows a toast.
                Toast.makeText(ExtractActivity.this,"播放失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPlayerComplete() {

            }

            @Override
            public void onSourcechange() {

            }

            @Override
            public void onNext() {

            }

            @Override
            public void onFullscreen(boolean b) {

            }

            @Override
            public void onProjectionScreen(String url, String type, Map<String, String> map) {

            }

            @Override
            public void onProjectionScreenCloss() {

            }

            @Override
            public void onShowSetPianTou() {

            }
        });
        // Plays the file that the action button will work on.
        controller.starPlayer(path,null,null,0L);
    }

    @Override
    protected void onDestroy() {
        if (controller!=null){
            // The controller is destroyed before super.onDestroy, while the activity still exists.
            controller.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (controller!=null){
            controller.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (controller!=null){
            controller.onPause();
        }
    }
}
