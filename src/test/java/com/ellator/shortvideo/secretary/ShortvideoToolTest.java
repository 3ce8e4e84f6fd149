/*
 * Robolectric tests that drive the short-video tool screens end to end. They cover parsing a share
 * link from the clipboard into a details screen, downloading a video or the current image into the
 * download folder, extracting an audio track, changing a file's MD5 and opening the share chooser.
 * The helpers parse and pick run the entry screens and return what they start, and newest finds
 * the latest output file. Background work is awaited by polling conditions with
 * TestServer.waitFor.
 */
package com.ellator.shortvideo.secretary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaFormat;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellator.shortvideo.secretary.activity.ExtractActivity;
import com.ellator.shortvideo.secretary.activity.MainActivity;
import com.ellator.shortvideo.secretary.activity.ShortvideoActivity;
import com.ellator.shortvideo.secretary.activity.VideoDetailsActivity;
import com.privelin.Mytool;
import com.privelin.TransferConfiguration;
import com.raltatix.VideoLocalController;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;

import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ShortvideoToolTest {
    private File folder;

    @Before
    public void setUp() {
        // Started before each test, because the parsing and download flows below make network
        // requests whose results are awaited.
        TestServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted so the screens can write into the public download
        // folder.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // All downloads and extractions are looked for in this folder by newest and by the file
        // counts.
        folder = new File(Mytool.getGenDir() + "/Download/大鱼视频/短视频");
    }

    /**
     * When toast is non-null, the parse is expected to fail: the method waits for that toast and
     * returns null; otherwise it returns the intent of the started details screen.
     */
    private Intent parse(String text, String toast) {
        ShortvideoActivity a = Robolectric.buildActivity(ShortvideoActivity.class).setup().get();
        ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
        EditText editText = a.findViewById(R.id.EditText);
        // zt pastes the clipboard into the field, which the next assertion confirms.
        a.findViewById(R.id.zt).performClick();
        assertEquals(text, editText.getText().toString());
        a.findViewById(R.id.jx).performClick();
        if (toast != null) {
            TestServer.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
            return null;
        }
        // The intent is only peeked while waiting, so the following get call can still take it.
        TestServer.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private File newest(String ext) {
        // The folder must exist and hold at least one file with the extension, since listFiles
        // gives null for a missing folder and an empty array leaves no last element.
        File[] files = folder.listFiles((d, n) -> n.endsWith(ext));
        // Files are ordered by path name, so the last name in sort order is taken as the most
        // recent output.
        Arrays.sort(files);
        return files[files.length - 1];
    }

    @Test
    public void videoLinkPlaysAndDownloads() throws Exception {
        ShortvideoActivity a = Robolectric.buildActivity(ShortvideoActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.EditText)).setText("  ");
        // A field holding only spaces counts as empty and produces the empty-link toast.
        a.findViewById(R.id.jx).performClick();
        assertEquals("链接不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.EditText)).setText("abc");
        // qk empties the field, checked by the next assertion.
        a.findViewById(R.id.qk).performClick();
        assertEquals("", ((EditText) a.findViewById(R.id.EditText)).getText().toString());
        // A link the server cannot resolve ends in the failure toast, and no screen is started.
        parse("快来看 https://v.duanshipin.test/nope1/ 复制链接", "解析失败，请重试。");

        Intent intent = parse("海边日落 https://v.duanshipin.test/Vd7kQ2/ 复制此链接，打开看看", null);
        JSONObject json = new JSONObject(intent.getStringExtra("json"));
        assertEquals("video", json.getString("type"));
        VideoDetailsActivity d = Robolectric.buildActivity(VideoDetailsActivity.class, intent).setup().get();
        // The player controller is a private field, so it is read by reflection and polled until a
        // duration is known.
        Field f = VideoDetailsActivity.class.getDeclaredField("controller");
        f.setAccessible(true);
        VideoLocalController controller = (VideoLocalController) f.get(d);
        TestServer.waitFor(() -> controller.getDuration() > 0);
        assertTrue(controller.getDuration() >= 5000);

        d.findViewById(R.id.xiazai).performClick();
        // The alert dialog appears when the download has finished.
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        byte[] mp4 = Files.readAllBytes(newest(".mp4").toPath());
        // The saved .mp4 must equal, byte for byte, what the json's url serves.
        assertArrayEquals(new java.net.URL(json.getString("url")).openStream().readAllBytes(), mp4);
        // The button is back to its download label once the download is over.
        assertEquals("下载", ((Button) d.findViewById(R.id.xiazai)).getText().toString());
    }

    /** A link whose file is not on the server is reported as failed and leaves no .mp4 behind. */
    @Test
    public void missingVideoFileFailsDownload() throws Exception {
        JSONObject json = new JSONObject().put("type", "video").put("url", TransferConfiguration.ServerHost + "/link/none.mp4");
        Intent intent = new Intent().putExtra("json", json.toString());
        VideoDetailsActivity d = Robolectric.buildActivity(VideoDetailsActivity.class, intent).setup().get();
        // The file count is taken before the click, or 0 if the folder has not been created yet.
        int files = folder.exists() ? folder.list().length : 0;
        d.findViewById(R.id.xiazai).performClick();
        TestServer.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        // An unchanged count means the failed download left no partial file behind.
        assertEquals(files, folder.exists() ? folder.list().length : 0);
    }

    @Test
    public void imagePostShowsGalleryAndSavesCurrent() throws Exception {
        Intent intent = parse("春日花园 https://www.tuwen.test/note/8842 ", null);
        VideoDetailsActivity d = Robolectric.buildActivity(VideoDetailsActivity.class, intent).setup().get();
        TextView gong = d.findViewById(R.id.gong);
        assertEquals("1/3", gong.getText().toString());
        d.findViewById(R.id.imgr).performClick();
        assertEquals("2/3", gong.getText().toString());
        // From 2/3, the first left tap shows 1/3 and the second wraps around to the last image,
        // 3/3.
        d.findViewById(R.id.imgl).performClick();
        d.findViewById(R.id.imgl).performClick();
        assertEquals("3/3", gong.getText().toString());
        d.findViewById(R.id.dangqian).performClick();
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        byte[] jpg = Files.readAllBytes(newest(".jpg").toPath());
        // The third URL (index 2) of the json list is the image shown at 3/3, so that is the one
        // expected on disk.
        byte[] expected = new java.net.URL(new JSONObject(intent.getStringExtra("json")).getJSONArray("list").getString(2)).openStream().readAllBytes();
        assertArrayEquals(expected, jpg);
    }

    /** Opens card N of the home list, answers its video pick with the file and returns the started ExtractActivity. */
    private ExtractActivity pick(int card, File video) {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = m.findViewById(R.id.RecyclerView);
        // The home list may fill asynchronously, so the test waits until the card's view holder
        // exists.
        TestServer.waitFor(() -> rv.findViewHolderForAdapterPosition(card) != null);
        rv.findViewHolderForAdapterPosition(card).itemView.performClick();
        Intent pickIntent = shadowOf(m).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
        // The file's Uri is returned as the picker's result, and the activity then starts
        // ExtractActivity with the file's path.
        shadowOf(m).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        Intent extract = shadowOf(m).getNextStartedActivity();
        assertEquals(video.getPath(), extract.getStringExtra("path"));
        return Robolectric.buildActivity(ExtractActivity.class, extract).setup().get();
    }

    private File video(byte[] data) throws Exception {
        // Always the same name in the app's files dir, so each call overwrites the previous clip.
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        Files.write(video.toPath(), data);
        return video;
    }

    @Test
    public void audioExtractionWritesAudioTrack() throws Exception {
        // The bytes themselves do not matter: ShadowMediaExtractor supplies the tracks registered
        // for this path.
        File video = video(new byte[4096]);
        byte[] audio = new byte[3000];
        Arrays.fill(audio, (byte) 7);
        // The video track is registered first and the audio track second, so extraction has to
        // pick the audio track rather than track 0.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[500]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), audio);
        ExtractActivity e = pick(1, video);
        Button a1 = e.findViewById(R.id.a1);
        assertEquals("开始提取", a1.getText().toString());
        a1.performClick();
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        File mp3 = newest(".mp3");
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith(mp3.getPath()));
        // The .mp3 holds exactly the registered audio samples.
        assertArrayEquals(audio, Files.readAllBytes(mp3.toPath()));
    }

    private static String md5(File f) throws Exception {
        // The 1 signum keeps the digest positive, and %032x pads the hex to 32 characters.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()))));
    }

    @Test
    public void md5ChangeShowsBeforeAndAfter() throws Exception {
        File video = video("一段视频内容".getBytes("UTF-8"));
        String before = md5(video);
        ExtractActivity e = pick(2, video);
        Button a1 = e.findViewById(R.id.a1);
        assertEquals("开始修改", a1.getText().toString());
        a1.performClick();
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        String after = md5(video);
        // The same file is hashed again, so the change was made in place.
        assertNotEquals(before, after);
        assertEquals("原MD5值：" + before + "\n现MD5值：" + after, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void shareCardOpensChooser() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = m.findViewById(R.id.RecyclerView);
        // Card 3 is the share card; its tap opens a chooser instead of a picker.
        TestServer.waitFor(() -> rv.findViewHolderForAdapterPosition(3) != null);
        rv.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(m).getNextStartedActivity().getAction());
    }
}
