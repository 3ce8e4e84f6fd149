/*
 * Tests playing, casting and downloading episodes from the details screen, using Robolectric and
 * the test server. Activities open through open(), which records each controller so tearDown can
 * destroy them. setUp starts the server, opens a listening socket that is never answered and
 * serves as a download host, and grants storage permissions. Helpers read private fields
 * (controller, popWnd) by reflection, drive the main looper in simulated time, and force list
 * layout when rows are missing. The download tests go from the details popup to the group screen,
 * then the download screen and the batch screen, checking DownloadManager entries and files on
 * disk.
 */
package videoplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.privelin.TransferConfiguration;
import com.raltatix.VideoController;
import com.raltatix.VideoGestureRelativeLayout;
import com.raltatix.VideoLocalController;
import com.raltatix.download.DownloadEntry;
import com.raltatix.download.DownloadManager;
import com.raltatix.download.DownloadStatus;
import com.video.R;
import com.video.activity.DetailsActivity;
import com.video.activity.DownloadActivity;
import com.video.activity.DownloadGroupActivity;
import com.video.activity.LocalPlayActivity;
import com.video.activity.VideoBatchOperationActivity;
import com.video.adapter.AddorDownload_Adapter;
import com.video.adapter.Details_item_adapter;
import com.video.adapter.DownloadFragmentAdapter;
import com.video.data.DetailsLiShiData;
import com.video.data.OrmVideoDBController;
import com.video.data.VideoProgress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import testutil.TestServer;

/** Playing, casting and downloading episodes from the video details screen. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest {

    /**
     * Controllers in the order they were opened; tearDown destroys every one left. A test that
     * destroys one early removes it first.
     */
    private final List<org.robolectric.android.controller.ActivityController<?>> opened = new ArrayList<>();
    /** A host that accepts connections and never answers: downloads stay in their connect step. */
    private ServerSocket stalled;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // Port 0 lets the system pick a free port, which requestDownloads reads back with
        // getLocalPort.
        stalled = new ServerSocket(0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        for (org.robolectric.android.controller.ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        // Closed only after every activity is destroyed.
        stalled.close();
    }

    /**
     * setup() takes the activity through create, start and resume before it is returned.
     */
    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    /**
     * The title extra is "t", yet the tests expect the player title to read from the server's
     * data, such as "北港往事 第1集".
     */
    private DetailsActivity details(String id) {
        return open(DetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)
                .putExtra("videoID", id).putExtra("videoSource", "server").putExtra("title", "t"));
    }

    private static VideoController controller(Activity a) {
        return ReflectionHelpers.getField(a, "controller");
    }

    private static View player(Activity a, int id) {
        return a.findViewById(R.id.playLayout).findViewById(id);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Moves the simulated clock on by ms and runs the tasks due in that span. The player's
     * position follows this clock, as advancing relies on.
     */
    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** The view of an adapter row, laying the list out when it is not yet. */
    private static View row(RecyclerView rv, int pos) {
        // Idling first applies pending adapter updates. Only if the row is still not attached does
        // it force a 720 by 4000 measure and layout, tall enough for many rows. A position beyond
        // those rows still throws.
        shadowOf(Looper.getMainLooper()).idle();
        if (rv.findViewHolderForAdapterPosition(pos) == null) {
            rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 720, 4000);
        }
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Clicks the row of a player menu (exo_pop) whose text is the given one. */
    private static void menu(String label) {
        // The rows of ressss show their label in tex587, or in mbutton when there is no tex587.
        // The loop lays out and checks each row until one matches, and throws if none does.
        RecyclerView rv = ShadowDialog.getLatestDialog().findViewById(R.id.ressss);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View v = row(rv, i);
            TextView t = v.findViewById(R.id.tex587);
            if ((t != null ? text(t) : text(v.findViewById(R.id.mbutton))).equals(label)) {
                v.performClick();
                // Idling lets the click take effect before the caller asserts on it.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu row " + label);
    }

    private static void playing(Activity a, String title) {
        VideoController c = controller(a);
        // The title changes once an episode's playback starts. Waiting for it keeps the position
        // checks on the intended episode.
        TestServer.waitFor(() -> text(player(a, R.id.title)).equals(title));
        advancing(c);
    }

    /** Waits until the stand-in player's position moves with the clock. */
    private static void advancing(VideoController c) {
        // Each check reads the position, moves the clock 500 ms and reads it again. It also needs
        // a positive duration, so it passes only once media is loaded and actually running.
        TestServer.waitFor(() -> {
            long p = c.getCurrentPosition();
            idle(500);
            return c.getDuration() > 0 && c.getCurrentPosition() > p;
        });
    }

    /** Shows the controls, holds a finger on the progress bar at ms past a tick of their timer, then lets go. */
    private static void holdBarAt(VideoGestureRelativeLayout.VideoGestureListener c, View player, int ms) throws InterruptedException {
        // A single tap shows the controls when centerView is hidden. The finger goes down, the
        // progress is set, and the real 1.5 s sleep lets a timer running on real time fire while
        // it is held. The test then expects the held value to survive that tick once the finger
        // lifts and tracking stops.
        if (player.findViewById(R.id.centerView).getVisibility() != View.VISIBLE) c.onSingleTapGesture(null);
        SeekBar bar = player.findViewById(R.id.jindubar);
        shadowOf(bar).getOnTouchListener().onTouch(bar, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        bar.setProgress(ms);
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(bar).getOnTouchListener().onTouch(bar, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    /**
     * Matches the title text exactly and throws when no row has it.
     */
    private static View rowTitled(RecyclerView rv, String title) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View r = row(rv, i);
            if (text(r.findViewById(R.id.title)).equals(title)) {
                return r;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static int progress(String key) {
        OrmVideoDBController db = OrmVideoDBController.getInstance();
        // Locking the singleton keeps SetBaseDao and query together against other code that locks
        // the same instance. Returns -1 when no row has the key, e.g. "server|v6|线路1|0" for
        // source, video, playlist title and episode index.
        synchronized (db) {
            db.SetBaseDao(VideoProgress.class);
            List<VideoProgress> l = db.query("key", key);
            return l == null || l.isEmpty() ? -1 : l.get(0).getProgress();
        }
    }

    private static void downloadHost(String host) {
        DownloadManager m = DownloadManager.getInstance(RuntimeEnvironment.getApplication());
        // Points downloads at host plus a path ending in "playType=". Tests call it with the
        // unanswered socket before requesting downloads, and with ServerHost when the downloads
        // should finish.
        m.init(m.MusicPlayHttpService_DownloadSongID, host + "/videoplay/download?playType=");
    }

    @Test
    public void playEpisodeSavesProgressHistoryAndResumes() {
        DetailsActivity a = details("v6");
        playing(a, "北港往事 第1集");
        // The test server's v6 episode lasts 80000 ms. After 6000 ms of clock, at least 5000 ms
        // must have been saved under that episode's key.
        assertEquals(80000, controller(a).getDuration());
        idle(6000);
        TestServer.waitFor(() -> progress("server|v6|线路1|0") >= 5000);
        OrmVideoDBController db = OrmVideoDBController.getInstance();
        synchronized (db) {
            db.SetBaseDao(DetailsLiShiData.class);
            DetailsLiShiData h = (DetailsLiShiData) db.query("videoID", "server|v6").get(0);
            assertEquals("线路1", h.getPlaylistsTitle());
        }
        // Removing it from opened keeps tearDown from destroying it a second time. Reopening v6
        // must then resume at the saved position, 5000 ms or later.
        opened.remove(0).pause().stop().destroy();
        DetailsActivity b = details("v6");
        playing(b, "北港往事 第1集");
        assertTrue(controller(b).getCurrentPosition() >= 5000);
    }

    @Test
    public void playerControlsNextEpisodeAndFailure() throws Exception {
        DetailsActivity a = details("v1");
        VideoController c = controller(a);
        playing(a, "长河星夜 第1集");
        // While paused, 2000 ms of clock must leave the position unchanged.
        player(a, R.id.start_or_pause).performClick();
        long paused = c.getCurrentPosition();
        idle(2000);
        assertEquals(paused, c.getCurrentPosition());
        player(a, R.id.start_or_pause).performClick();
        SeekBar bar = (SeekBar) player(a, R.id.jindubar);
        bar.setProgress(40000);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertTrue(c.getCurrentPosition() >= 40000);
        holdBarAt(c, a.findViewById(R.id.playLayout), 60000);
        assertTrue(c.getCurrentPosition() >= 60000);
        player(a, R.id.full_screen).performClick();
        assertTrue(c.isQuanPing);
        // Full screen sets the player's height to -1, the value of MATCH_PARENT. The first suokai
        // click locks the orientation and the second releases it.
        assertEquals(-1, a.findViewById(R.id.playLayout).getLayoutParams().height);
        player(a, R.id.suokai).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, a.getRequestedOrientation());
        player(a, R.id.suokai).performClick();
        player(a, R.id.beisu).performClick();
        menu("2.0X");
        assertEquals("2.0X", text(player(a, R.id.beisu)));
        long before = c.getCurrentPosition();
        idle(1000);
        // At 2.0X, 1000 ms of clock should move about 2000 ms; at least 1900 is required.
        assertTrue(c.getCurrentPosition() - before >= 1900);
        player(a, R.id.tianchong).performClick();
        menu("裁剪");
        assertEquals("裁剪", text(player(a, R.id.tianchong)));
        player(a, R.id.xuanjiorhuanyuan).performClick();
        menu("第2集");
        playing(a, "长河星夜 第2集");
        // Back leaves full screen before it leaves the screen.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(c.isQuanPing);
        // Seeking to 1000 ms before the end, then 1500 ms of clock, lets episode 2 finish, and
        // playback moves on to episode 3.
        bar.setProgress((int) c.getDuration() - 1000);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle(1500);
        playing(a, "长河星夜 第3集");
        // 解析线路 (html): line 0 cannot parse v1, so the episode falls back to line 1.
        a.findViewById(R.id.yuan).performClick();
        PopupWindow pw = ReflectionHelpers.getField(a, "popWnd");
        row((RecyclerView) pw.getContentView().findViewById(R.id.RecyclerView), 2).performClick();
        Details_item_adapter strip = (Details_item_adapter) ((RecyclerView) a.findViewById(R.id.RecyclerView)).getAdapter();
        TestServer.waitFor(() -> text(a.findViewById(R.id.yuan)).equals("解析线路") && strip.getlist().get(2).playIndex == 1);
        advancing(c);
        // The service gone: every line fails and no later playlist has the episode.
        ServerSocket gone = new ServerSocket(0);
        gone.close();
        TransferConfiguration.ServerHost = "http://127.0.0.1:" + gone.getLocalPort();
        player(a, R.id.next).performClick();
        TestServer.waitFor(() -> "播放失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void openingSkipSeeksPastItAtFirstFrame() {
        DetailsActivity a = details("v2");
        playing(a, "云间客栈 第1集");
        player(a, R.id.full_screen).performClick();
        player(a, R.id.setPianTou).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((SeekBar) d.findViewById(R.id.seekBarHead)).setProgress(30);
        d.findViewById(R.id.bt_sure).performClick();
        player(a, R.id.next).performClick();
        playing(a, "云间客栈 第2集");
        // The dialog value 30 is applied as 30000 ms: the next episode must start at or past it,
        // with the 跳过片头 toast.
        assertTrue(controller(a).getCurrentPosition() >= 30000);
        assertEquals("跳过片头", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void castToRendererAndClose() {
        DetailsActivity a = details("v3");
        playing(a, "山海信使 第1集");
        player(a, R.id.touping).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView devices = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        // Exactly one renderer is expected on the device list. Picking it must show 投屏成功 and set
        // isDlnaShow, and ll_lelink_close must clear it and hide dlnaView.
        TestServer.waitFor(() -> devices.getAdapter().getItemCount() == 1);
        View renderer = row(devices, 0);
        assertEquals("Stand-in Renderer", text(renderer.findViewById(R.id.TextView)));
        renderer.performClick();
        TestServer.waitFor(() -> text(player(a, R.id.tv_lelink_name)).equals("投屏成功"));
        assertTrue(controller(a).isDlnaShow);
        player(a, R.id.ll_lelink_close).performClick();
        assertFalse(controller(a).isDlnaShow);
        assertEquals(View.GONE, player(a, R.id.dlnaView).getVisibility());
    }

    /** Details' download popup: downloads the first two episodes (through a stalled host). */
    private void requestDownloads(String id) {
        // With the unanswered socket as host, both tasks stay in progress until a test switches
        // the host.
        downloadHost("http://127.0.0.1:" + stalled.getLocalPort());
        DetailsActivity a = details(id);
        // A positive duration shows that the details and the player have loaded before the
        // download popup opens.
        TestServer.waitFor(() -> controller(a).getDuration() > 0);
        a.findViewById(R.id.downloadImageView).performClick();
        PopupWindow pw = ReflectionHelpers.getField(a, "popWnd");
        RecyclerView rv = pw.getContentView().findViewById(R.id.RecyclerView);
        // Rows 0 and 1 are the first two episodes; each click requests one download.
        row(rv, 0).performClick();
        row(rv, 1).performClick();
    }

    /** DownloadGroupActivity → the series' group → DownloadActivity. */
    private DownloadActivity openDownloads(String series) {
        // Opened with no intent. The idle lets the group list load, and the series' row must
        // report 2个任务, one per requested episode.
        DownloadGroupActivity g = open(DownloadGroupActivity.class, null);
        idle(1000);
        RecyclerView groups = g.findViewById(R.id.RecyclerView);
        TestServer.waitFor(() -> groups.getAdapter().getItemCount() > 0);
        View r = rowTitled(groups, series);
        assertEquals("2个任务", text(r.findViewById(R.id.size)));
        r.performClick();
        // Opens DownloadActivity with the intent the group row started.
        DownloadActivity d = open(DownloadActivity.class, shadowOf(g).getNextStartedActivity());
        idle(1000);
        return d;
    }

    private static RecyclerView tab(DownloadActivity d, int page) {
        DownloadFragmentAdapter f = (DownloadFragmentAdapter) ((ViewPager) d.findViewById(R.id.ViewPager)).getAdapter();
        // Page 0 is the downloading fragment; any other page number reads downloadend.
        return (page == 0 ? f.downloading.getView() : f.downloadend.getView()).findViewById(R.id.RecyclerView);
    }

    @Test
    public void downloadEpisodesPauseResumeAndPlayLocally() throws Exception {
        requestDownloads("v4");
        DownloadActivity d = openDownloads("雾城追踪");
        RecyclerView going = tab(d, 0);
        TestServer.waitFor(() -> going.getAdapter().getItemCount() == 2);
        View r = rowTitled(going, "雾城追踪  第1集");
        assertEquals("下载中", text(r.findViewById(R.id.zhuangtai)));
        r.findViewById(R.id.icon).performClick();
        // Clicking the icon pauses episode 1, whose status must turn 已暂停 while the host still
        // stalls.
        TestServer.waitFor(() -> text(rowTitled(going, "雾城追踪  第1集").findViewById(R.id.zhuangtai)).equals("已暂停"));
        downloadHost(TransferConfiguration.ServerHost);
        // A second click resumes episode 1 against the test server. Episode 2 was not resumed and
        // stays in the list, so the list falls to one row once episode 1 completes.
        rowTitled(going, "雾城追踪  第1集").findViewById(R.id.icon).performClick();
        TestServer.waitFor(() -> going.getAdapter().getItemCount() == 1);
        ((ViewPager) d.findViewById(R.id.ViewPager)).setCurrentItem(1);
        idle(1000);
        RecyclerView done = tab(d, 1);
        TestServer.waitFor(() -> done.getAdapter().getItemCount() == 1);
        row(done, 0).performClick();
        // Clicking the finished row starts local playback with filePath, expected to be an m3u8
        // under the series folder with a non-empty 7.ls beside it.
        Intent play = shadowOf(d).getNextStartedActivity();
        File m3u8 = new File(play.getStringExtra("filePath"));
        assertTrue(m3u8.getPath().contains("/Download/大鱼视频/影视/雾城追踪/"));
        assertTrue(new File(m3u8.getParentFile(), "7.ls").length() > 0);
        LocalPlayActivity p = open(LocalPlayActivity.class, play);
        VideoLocalController c = ReflectionHelpers.getField(p, "controller");
        TestServer.waitFor(() -> c.getDuration() == 80000);
        assertEquals("雾城追踪  第1集", text(p.findViewById(R.id.title)));
        // A local file has no next episode and no episode list.
        assertEquals(View.GONE, p.findViewById(R.id.next).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.xuanjiorhuanyuan).getVisibility());
        TestServer.waitFor(() -> {
            idle(500);
            return c.getCurrentPosition() > 0;
        });
        holdBarAt(c, p.getWindow().getDecorView(), 50000);
        assertTrue(c.getCurrentPosition() >= 50000);
    }

    /**
     * The batch button starts VideoBatchOperationActivity, which is opened with that same intent.
     */
    private VideoBatchOperationActivity batch(DownloadActivity d) {
        d.findViewById(R.id.batch).performClick();
        return open(VideoBatchOperationActivity.class, shadowOf(d).getNextStartedActivity());
    }

    @Test
    public void batchSelectAllPauseStartAndDelete() {
        requestDownloads("v5");
        DownloadActivity d = openDownloads("春风小巷");
        RecyclerView going = tab(d, 0);
        TestServer.waitFor(() -> going.getAdapter().getItemCount() == 2);
        VideoBatchOperationActivity b = batch(d);
        // stopAll must pause both rows, shown by the toast and by each row's status in the
        // download screen.
        b.findViewById(R.id.stopAll).performClick();
        TestServer.waitFor(() -> "已全部暂停".equals(ShadowToast.getTextOfLatestToast())
                && text(row(going, 0).findViewById(R.id.zhuangtai)).equals("已暂停")
                && text(row(going, 1).findViewById(R.id.zhuangtai)).equals("已暂停"));
        downloadHost(TransferConfiguration.ServerHost);
        // 全部开始 on the same screen restarts the rows that 全部暂停 paused.
        List<DownloadEntry> entries = ((AddorDownload_Adapter) ((RecyclerView) b.findViewById(R.id.RecyclerView)).getAdapter()).getlist();
        b.findViewById(R.id.starAll).performClick();
        TestServer.waitFor(() -> entries.get(0).status == DownloadStatus.completed && entries.get(1).status == DownloadStatus.completed);
        // The folder is taken before the delete, so its removal can be checked afterwards.
        File dir = new File(entries.get(0).filePath).getParentFile();
        assertTrue(new File(entries.get(0).filePath, entries.get(0).fileName).exists());
        // quanxuan selects both rows (已选定2项). Delete must remove the folder and reset the title to
        // 0项.
        b.findViewById(R.id.quanxuan).performClick();
        assertEquals("已选定2项", text(b.findViewById(R.id.title)));
        b.findViewById(R.id.delete).performClick();
        TestServer.waitFor(() -> "删除完毕".equals(ShadowToast.getTextOfLatestToast()) && !dir.exists());
        assertEquals("0项", text(b.findViewById(R.id.title)));
        // No video entry left in DownloadManager may have a key for v5.
        for (DownloadEntry e : DownloadManager.getInstance().queryDownloadAllType("video")) {
            assertFalse(e.key.startsWith("server|v5|"));
        }
    }
}
