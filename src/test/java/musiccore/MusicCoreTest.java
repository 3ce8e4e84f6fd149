/*
 * Drives the music tab of MainActivity and its screens against TestServer: home sections and
 * tiles, radio and sheet lists, sheet playback and collecting, search with history and paging, the
 * play bar and queue dialog, lyrics, the settings drawer and earphone buttons. setUp clears the
 * OrmMusicDBHelper and PlayControl singletons, sets sequential mode, opens the app and initialises
 * the database, so each test gets a fresh control bound to a new host. waitFor advances the main
 * looper while polling, clickItem scrolls a row into view before clicking, and start follows the
 * last started intent into a real activity.
 */
package musiccore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.privelin.TransferConfiguration;
import com.weldatra.heyou.jayca.R;
import com.weldatra.heyou.jayca.activity.CollectionActivity;
import com.weldatra.heyou.jayca.activity.DownloadActivity;
import com.weldatra.heyou.jayca.activity.ImportSongListActivity;
import com.weldatra.heyou.jayca.activity.MainActivity;
import com.weldatra.heyou.jayca.activity.SongListManageActivity;
import com.weldatra.heyou.jayca.activity.DanActivity;
import com.weldatra.heyou.jayca.activity.DanListActivity;
import com.weldatra.heyou.jayca.activity.LrcActivity;
import com.weldatra.heyou.jayca.activity.SearchActivity;
import com.weldatra.heyou.jayca.data.CreateDan;
import com.weldatra.heyou.jayca.data.DanShouCang;
import com.weldatra.heyou.jayca.data.MusicData;
import com.weldatra.heyou.jayca.data.OrmMusicDBController;
import com.weldatra.heyou.jayca.data.OrmMusicDBHelper;
import com.weldatra.heyou.jayca.data.SouLiShiData;
import com.weldatra.heyou.jayca.interfaces.MusicTransManager;
import com.weldatra.heyou.jayca.service.PlayerService;
import com.weldatra.heyou.jayca.utils.EarphoneControl;
import com.weldatra.heyou.jayca.utils.MusicConfigure;
import com.weldatra.heyou.jayca.utils.PlayControl;
import com.weldatra.heyou.jayca.utils.PlayMode;
import com.weldatra.heyou.jayca.view.LrcView;
import com.weldatra.heyou.jayca.view.TagContainerLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import testutil.TestServer;

/** The music tab's jobs, driven through Layout1, PlayControl and the music screens. */
@RunWith(RobolectricTestRunner.class)
public class MusicCoreTest {

    /**
     * Launcher activity from the latest openApp; control() passes it to PlayControl.getInstance.
     */
    private MainActivity host;
    /**
     * The music tab's root view; drawerQualityAndSleepTimer casts it to DrawerLayout.
     */
    private View home;

    @Before
    public void setUp() {
        TestServer.start();
        // Singletons from an earlier test hold that test's files and activity.
        ReflectionHelpers.setStaticField(OrmMusicDBHelper.class, "helper", null);
        ReflectionHelpers.setStaticField(PlayControl.class, "mInstance", null);
        // Sequential mode is where playBarModesQueueRestoreAndNotification starts cycling: single,
        // then random, then back to sequential.
        MusicConfigure.savePlayMode(PlayMode.ShunXu);
        openApp();
        // The music tab opens the database before anything plays (Layout1.init).
        OrmMusicDBController.getInstance().init(host);
    }

    /** Opens the app at its launcher, which shows the music tab first. */
    private void openApp() {
        host = Robolectric.buildActivity(MainActivity.class).setup().get();
        home = host.findViewById(R.id.layout1);
    }

    private void openHome() {
        // Waits for the tab's root view to turn visible before any section is read.
        waitFor(() -> home.findViewById(R.id.root).getVisibility() == View.VISIBLE);
    }

    /** Like TestServer.waitFor, but lets the clock run so layout passes and timers happen. */
    static void waitFor(BooleanSupplier condition) {
        // Fifteen seconds of wall-clock time, not looper time, bounds the wait.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass advances Robolectric's paused main looper by 50 ms so posted runnables and
            // delayed timers run, then sleeps 10 ms so background threads can deliver their
            // results.
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // A final idle runs anything posted by the step that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clickItem(RecyclerView rv, int position) {
        // Scrolling first gives the row a view holder; for a position not laid out,
        // findViewHolderForAdapterPosition returns null.
        rv.scrollToPosition(position);
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Runs work posted by the click, such as an activity start, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int count(View root, int id) {
        RecyclerView rv = root.findViewById(id);
        // A list with no adapter yet counts as zero rows instead of throwing.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** Glide has put a fetched image, not a resource, into the view. */
    private static boolean loaded(ImageView view) {
        // A placeholder set from a resource has a positive resource id, so only a drawable with id
        // zero or below counts as a fetched image.
        return view.getDrawable() != null && shadowOf(view.getDrawable()).getCreatedFromResId() <= 0;
    }

    private PlayControl control() {
        return PlayControl.getInstance(host);
    }

    private ArrayList<MusicData> sheetSongs(String url) throws Exception {
        // Fetches a sheet's songs through the same parser the app uses, giving the expected list
        // to compare with the play queue.
        return MusicTransManager.getInstance().musicParse.getSongSheetPlaylist(url);
    }

    private <T extends Activity> T start(Class<T> type, Activity from) {
        // Takes the intent the source activity last started, checks its target class, then builds
        // that activity from the same intent so extras such as "data" carry over.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static View dialogView(int id) {
        // Reads from the most recently shown dialog, so after a new dialog opens the old one is no
        // longer reachable here.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void homeStripsAndGrid_emptySectionsHidden() {
        String good = TransferConfiguration.ServerHost;
        // With nothing expected to listen on port 1, every home request fails and the sections
        // should hide.
        TransferConfiguration.ServerHost = "http://127.0.0.1:1";
        // The app is opened again because the sections load when the activity is set up.
        openApp();
        openHome();
        assertEquals(View.GONE, home.findViewById(R.id.yydt).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.flgd).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.RecyclerView_tuijian).getVisibility());

        // The real host is restored before a second open, which must show every section with the
        // test server's counts.
        TransferConfiguration.ServerHost = good;
        openApp();
        openHome();
        assertEquals(2, count(home, R.id.RecyclerView_dttitle));
        assertEquals(4, count(home, R.id.RecyclerView_dtlist));
        assertEquals(3, count(home, R.id.RecyclerView_gdtitle));
        assertEquals(8, count(home, R.id.RecyclerView_gdlist));
        assertEquals(10, count(home, R.id.RecyclerView_tuijian)); // 9 sheets + footer
        assertEquals(View.VISIBLE, home.findViewById(R.id.yydt).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.gdtj).getVisibility());
    }

    @Test
    public void tilesOpenTheManagementScreens() throws Exception {
        openHome();
        // Nothing is queued on a first start: the play bar shows neither play nor the queue.
        assertEquals(View.GONE, control().playBarView.findViewById(R.id.music_playbar_playView).getVisibility());
        assertEquals(View.GONE, control().playBarView.findViewById(R.id.music_playbar_danView).getVisibility());
        // 分享 shares the app link, which hands out the update's apk.
        home.findViewById(R.id.shareView).performClick();
        // The chooser's inner intent carries the link as EXTRA_TEXT.
        Intent share = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Both URLs are downloaded and compared byte for byte, so the shared link only has to
        // serve the same file, not be the same string.
        assertArrayEquals(new URL(TransferConfiguration.ServerHost + "/update/apk/main").openStream().readAllBytes(),
                new URL(share.getStringExtra(Intent.EXTRA_TEXT)).openStream().readAllBytes());
        RecyclerView tiles = home.findViewById(R.id.RecyclerView);
        // Grid positions 0 to 3 in order: import, collection, download and sheet management.
        Class<?>[] screens = {ImportSongListActivity.class, CollectionActivity.class, DownloadActivity.class, SongListManageActivity.class};
        for (int i = 0; i < screens.length; i++) {
            clickItem(tiles, i);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // start caused by its own click.
            assertEquals(screens[i].getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void radioPlays_categoryOpensPagedSheetList() {
        openHome();
        clickItem(home.findViewById(R.id.RecyclerView_dtlist), 0);
        // Clicking a radio builds a queue from the server and starts its first entry.
        waitFor(() -> control().getPlaylist() != null && control().getPlaylist().size() > 0);
        assertEquals(control().getPlaylist().get(0), control().CurrentPlayingData);
        // The test server's radio holds 30 songs.
        assertEquals(30, control().getPlaylist().size());
        // Covers come from the image service: the radio's on the home, the song's on the play bar.
        RecyclerView radios = home.findViewById(R.id.RecyclerView_dtlist);
        waitFor(() -> loaded(radios.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ImageView))
                && loaded(control().playBarView.findViewById(R.id.music_playbar_imageView)));

        clickItem(home.findViewById(R.id.RecyclerView_gdlist), 0);
        DanListActivity list = start(DanListActivity.class, host);
        RecyclerView rv = list.findViewById(R.id.RecyclerView);
        // 11 sheets in 华语: pages of 6 by last_id, then the footer shows the end.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 12);
        // Scrolling to the footer's position lets the list try another page and show its end
        // marker.
        rv.scrollToPosition(11);
        waitFor(() -> rv.findViewById(R.id.endTextView) != null && rv.findViewById(R.id.endTextView).getVisibility() == View.VISIBLE);
        // Still 12 after the footer shows, so no further page was added.
        assertEquals(12, rv.getAdapter().getItemCount());
    }

    @Test
    public void sheetPlayAllPlayOneAndCollect() throws Exception {
        openHome();
        // Position 1 of the recommended grid opens DanActivity, whose "data" extra is read back
        // below.
        clickItem(home.findViewById(R.id.RecyclerView_tuijian), 1);
        DanActivity dan = start(DanActivity.class, host);
        RecyclerView rv = dan.findViewById(R.id.RecyclerView);
        // Waits for at least three rows so position 2 can be clicked below.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 2);
        MusicData sheet = (MusicData) dan.getIntent().getSerializableExtra("data");
        ArrayList<MusicData> songs = sheetSongs(sheet.url);

        dan.findViewById(R.id.music_play_all).performClick();
        // Play all replaces the queue with the sheet's songs in order and starts the first one.
        assertEquals(songs, control().getPlaylist());
        assertEquals(songs.get(0), control().CurrentPlayingData);
        clickItem(rv, 2);
        // Adapter positions match song indices here, so row 2 plays songs.get(2).
        assertEquals(songs.get(2), control().CurrentPlayingData);

        dan.findViewById(R.id.like).performClick();
        // The table is chosen again before the query, since the controller works on whichever
        // table was set last.
        OrmMusicDBController.getInstance().SetBaseDao(DanShouCang.class);
        List<DanShouCang> rows = OrmMusicDBController.getInstance().query("url", sheet.url);
        assertEquals(1, rows.size());
        // The stored row records the sheet's song count and the sheet itself.
        assertEquals(songs.size(), rows.get(0).getSize());
        assertEquals(sheet.title, rows.get(0).getMusicData().title);
        // A second like click removes the row again.
        dan.findViewById(R.id.like).performClick();
        OrmMusicDBController.getInstance().SetBaseDao(DanShouCang.class);
        assertEquals(0, OrmMusicDBController.getInstance().query("url", sheet.url).size());
        // A worker's table holds while the main thread picks another, as the lyrics screen's like and lyric loads do.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        worker.submit(() -> OrmMusicDBController.getInstance().SetBaseDao(DanShouCang.class)).get();
        OrmMusicDBController.getInstance().SetBaseDao(SouLiShiData.class);
        // Zero rows are expected because the like was undone above.
        assertEquals(0, worker.submit(() -> OrmMusicDBController.getInstance().query("url", sheet.url).size()).get().intValue());
        worker.shutdown();
    }

    @Test
    public void searchHotHistoryBothSourcesPagingAndPlay() {
        OrmMusicDBController.getInstance().SetBaseDao(SouLiShiData.class);
        // Sixteen history entries, old0 to old15, fill the history before the screen opens.
        for (int i = 0; i < 16; i++) {
            SouLiShiData old = new SouLiShiData();
            old.setTitle("old" + i);
            OrmMusicDBController.getInstance().add(old);
        }
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Waits for the eight hot-search rows the screen loads on open.
        waitFor(() -> count(search.getWindow().getDecorView(), R.id.RecyclerView) == 8);
        TagContainerLayout tags = search.findViewById(R.id.lishiTagContainerLayout);
        // All 16 stored titles show as tags.
        assertEquals(16, tags.getChildCount());

        EditText edit = search.findViewById(R.id.EditText);
        edit.setText("  ");
        // A blank query is ignored and the history is unchanged.
        search.findViewById(R.id.souTextView).performClick();
        assertEquals(16, tags.getChildCount());

        edit.setText("唱");
        search.findViewById(R.id.souTextView).performClick();
        RecyclerView list = search.findViewById(R.id.listRecyclerView);
        // 40 songs sing "唱" in their lyrics: pages of 20 (and a footer) as the list scrolls.
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        list.scrollToPosition(20);
        // The second page brings the total to 40 songs plus the footer.
        waitFor(() -> list.getAdapter().getItemCount() == 41);
        // History stays at 16: the new query goes first and old0 drops off, leaving old1 last.
        assertEquals(16, tags.getChildCount());
        assertEquals("唱", ((TextView) tags.getChildAt(0)).getText().toString());
        assertEquals("old1", ((TextView) tags.getChildAt(15)).getText().toString());

        // The floating button opens a source picker; wangyi switches the search to the other
        // source and reloads from page one.
        search.findViewById(R.id.FloatingActionButton).performClick();
        dialogView(R.id.wangyi).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        list.scrollToPosition(20);
        waitFor(() -> list.getAdapter().getItemCount() == 41);
        // Clicking a result plays it and also opens the lyrics screen.
        clickItem(list, 0);
        // WY lists newest first: the last catalog song with lyrics.
        assertEquals("m1044", control().CurrentPlayingData.songID);
        Intent lrc = shadowOf(search).getNextStartedActivity();
        assertEquals(LrcActivity.class.getName(), lrc.getComponent().getClassName());

        // Tapping a history tag puts its text back in the box and runs the search, which for old1
        // ends with kongView shown.
        tags.getChildAt(15).performClick();
        waitFor(() -> "old1".equals(edit.getText().toString()) && search.findViewById(R.id.kongView).getVisibility() == View.VISIBLE);
        // qingchu removes every history tag.
        search.findViewById(R.id.qingchu).performClick();
        assertEquals(0, tags.getChildCount());
    }

    @Test
    public void playBarModesQueueRestoreAndNotification() throws Exception {
        ArrayList<MusicData> songs = sheetSongs("s001");
        PlayControl control = control();
        // The queue is set before playback; startPlayData then plays an item from it.
        control.setPlayList(songs);
        control.startPlayData(songs.get(0));
        waitFor(() -> control.getPlayer().isPlaying());
        // Playing starts PlayerService; the test builds it from that intent and runs
        // onStartCommand so its notification is posted.
        Intent service = shadowOf(host.getApplication()).getNextStartedService();
        assertEquals(PlayerService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(PlayerService.class, service).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());

        View bar = control.playBarView;
        // Paused mid-track, so the second tap resumes instead of restarting the song.
        waitFor(() -> control.getPlayer().getCurrentPosition() > 0);
        bar.findViewById(R.id.music_playbar_playView).performClick();
        assertFalse(control.getPlayer().isPlaying());
        bar.findViewById(R.id.music_playbar_playView).performClick();
        assertTrue(control.getPlayer().isPlaying());
        // In sequential mode next goes from index 0 to 1, and two previous steps go 1 to 0 and
        // then wrap to the last song.
        control.nextPlay();
        assertEquals(songs.get(1), control.CurrentPlayingData);
        control.previousPlay();
        control.previousPlay();
        assertEquals(songs.get(songs.size() - 1), control.CurrentPlayingData);

        // The queue button opens the queue dialog, whose qiehuan control cycles the play mode.
        bar.findViewById(R.id.music_playbar_danView).performClick();
        dialogView(R.id.qiehuan).performClick();
        assertEquals(PlayMode.DanQu, MusicConfigure.playMode);
        MusicData last = control.CurrentPlayingData;
        // Runs 31 seconds of looper time; in DanQu mode the same song is still current and playing
        // afterwards.
        ShadowLooper.idleMainLooper(31, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(last, control.CurrentPlayingData);
        assertTrue(control.getPlayer().isPlaying());
        dialogView(R.id.qiehuan).performClick();
        assertEquals(PlayMode.SuiJi, MusicConfigure.playMode);
        dialogView(R.id.qiehuan).performClick();
        assertEquals(PlayMode.ShunXu, MusicConfigure.playMode);
        // Back in ShunXu, the same run of time moves past the last song and the queue wraps to the
        // first.
        ShadowLooper.idleMainLooper(31, java.util.concurrent.TimeUnit.SECONDS);
        waitFor(() -> songs.get(0).equals(control.CurrentPlayingData));
        RecyclerView queue = (RecyclerView) dialogView(R.id.RecyclerView);
        // Row 3 of the queue dialog plays songs.get(3).
        clickItem(queue, 3);
        assertEquals(songs.get(3), control.CurrentPlayingData);
        // The ImageView in a queue row removes that entry, so the queue shrinks by one.
        queue.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ImageView).performClick();
        assertEquals(songs.size() - 1, control.getPlaylist().size());
        MusicData current = control.CurrentPlayingData;

        // A restart restores the queue and the song, paused.
        ReflectionHelpers.setStaticField(PlayControl.class, "mInstance", null);
        // A fresh activity gives the new PlayControl its host; the queue and current song are read
        // back from saved state.
        PlayControl again = PlayControl.getInstance(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(songs.size() - 1, again.getPlaylist().size());
        assertEquals(current, again.CurrentPlayingData);
        assertFalse(again.getPlayer().isPlaying());

        again.playBarView.findViewById(R.id.music_playbar_danView).performClick();
        // delete in the queue dialog empties the queue and leaves no current song.
        dialogView(R.id.delete).performClick();
        assertEquals(0, again.getPlaylist().size());
        assertEquals(null, again.CurrentPlayingData);
    }

    @Test
    public void lyricsScreen() throws Exception {
        openHome();
        // A QQ search for 唱 returns songs with lyrics, used as the queue.
        ArrayList<MusicData> queue = MusicTransManager.getInstance().musicParse.getSearchdata("唱", "QQ", 1);
        PlayControl control = control();
        control.setPlayList(queue);
        control.startPlayData(queue.get(0));
        waitFor(() -> control.getPlayer().isPlaying());
        LrcActivity lrc = Robolectric.buildActivity(LrcActivity.class).setup().get();
        // The lyrics screen shows the current song's title and singer.
        assertEquals(queue.get(0).title, ((TextView) lrc.findViewById(R.id.TextView1)).getText().toString());
        assertEquals(queue.get(0).singer, ((TextView) lrc.findViewById(R.id.TextView2)).getText().toString());
        // lrcView and mCurrentLine are private, so they are read by reflection.
        LrcView lrcView = ReflectionHelpers.getField(lrc, "lrcView");
        waitFor(lrcView::hasLrc);
        // Lines are 5 s apart: line 2 starts at 10 s.
        waitFor(() -> (int) ReflectionHelpers.getField(lrcView, "mCurrentLine") == 2);
        int progress = ((android.widget.SeekBar) lrc.findViewById(R.id.SeekBar)).getProgress();
        assertTrue(progress >= 10000 && progress < 15000);

        lrc.findViewById(R.id.beisu).performClick();
        // b4 sets the speed to 2.0X, both in MusicConfigure and on the label.
        dialogView(R.id.b4).performClick();
        assertEquals("2.0X", MusicConfigure.BeiSu);
        assertEquals("2.0X", ((TextView) lrc.findViewById(R.id.beisuTextView)).getText().toString());

        // Liking adds the song to the CreateDan row titled 我的收藏; the test polls until the write
        // shows up.
        lrc.findViewById(R.id.likeImageView).performClick();
        OrmMusicDBController.getInstance().SetBaseDao(CreateDan.class);
        waitFor(() -> ((CreateDan) OrmMusicDBController.getInstance().query("title", "我的收藏").get(0)).getList().contains(queue.get(0)));
        lrc.findViewById(R.id.likeImageView).performClick();
        waitFor(() -> {
            // The table is chosen inside the poll, since other threads may switch it between
            // passes.
            OrmMusicDBController.getInstance().SetBaseDao(CreateDan.class);
            return !((CreateDan) OrmMusicDBController.getInstance().query("title", "我的收藏").get(0)).getList().contains(queue.get(0));
        });

        // A song without lyrics shows the label instead.
        ArrayList<MusicData> one = MusicTransManager.getInstance().musicParse.getSearchdata("梦小调", "QQ", 1);
        control.setPlayList(one);
        control.startPlayData(one.get(0));
        // Changing the song reloads the lyric view, which sets mLabel to 暂无歌词 when the song has
        // none.
        waitFor(() -> "暂无歌词".equals(ReflectionHelpers.getField(lrcView, "mLabel")));
        assertFalse(lrcView.hasLrc());
        // Restores the speed so later tests start at 1.0X.
        MusicConfigure.setBeiSu("1.0X");
    }

    @Test
    public void drawerQualityAndSleepTimer() {
        openHome();
        // The drawer's slide animation needs drawing, which Robolectric does not do.
        ((DrawerLayout) home).openDrawer(Gravity.END, false);
        assertTrue(((DrawerLayout) home).isDrawerOpen(Gravity.END));
        // zaixianLinearLayout sets play quality; d2 gives level 2 and the label 高品 >.
        home.findViewById(R.id.zaixianLinearLayout).performClick();
        dialogView(R.id.d2).performClick();
        assertEquals(2, MusicConfigure.qualityPlay);
        assertEquals("高品 >", ((TextView) home.findViewById(R.id.zaixian)).getText().toString());
        home.findViewById(R.id.xaizaiLinearLayout).performClick();
        dialogView(R.id.d3).performClick();
        assertEquals(3, MusicConfigure.qualityDownload);
        // The request host carries the play quality, 2, not the download quality just set to 3.
        assertTrue(MusicTransManager.getInstance().musicHttpInterface.Host().contains("quality=2"));

        Switch dingshi = home.findViewById(R.id.dingshi);
        // Turning the switch on opens a duration dialog; t15 starts a 15-minute countdown shown in
        // the switch text, first seen as 14:5x.
        dingshi.performClick();
        dialogView(R.id.t15).performClick();
        waitFor(() -> dingshi.getText().toString().startsWith("定时关闭（14:5"));
        // Turning it off cancels the timer and restores the plain label.
        dingshi.performClick();
        assertEquals("定时关闭", dingshi.getText().toString());

        dingshi.performClick();
        dialogView(R.id.zi).performClick();
        ((EditText) dialogView(R.id.EditText)).setText("99999999999");
        dialogView(R.id.queren).performClick();
        assertEquals("时间不可以大于24小时，最大值1440。", ShadowToast.getTextOfLatestToast());
        ((EditText) dialogView(R.id.EditText)).setText("0");
        dialogView(R.id.queren).performClick();
        waitFor(host::isFinishing);
        // Qualities are reset so later tests see level 1.
        MusicConfigure.setQualityPlay(1);
        MusicConfigure.setQualityDownload(1);
    }

    @Test
    public void earphoneButtons() throws Exception {
        ArrayList<MusicData> songs = sheetSongs("s001");
        PlayControl control = control();
        control.setPlayList(songs);
        control.startPlayData(songs.get(1));
        waitFor(() -> control.getPlayer().isPlaying());
        EarphoneControl earphone = EarphoneControl.getInstance();
        // The media-session callback is private, so it is fetched by reflection and fed a
        // headset-hook key-up directly.
        android.media.session.MediaSession.Callback callback = ReflectionHelpers.getField(earphone, "callback");
        Intent hook = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));

        // One press pauses.
        callback.onMediaButtonEvent(hook);
        waitFor(() -> !control.getPlayer().isPlaying());
        // Two presses in a row skip to the next song, from index 2's predecessor 1 to 2.
        callback.onMediaButtonEvent(hook);
        callback.onMediaButtonEvent(hook);
        waitFor(() -> songs.get(2).equals(control.CurrentPlayingData));
        // Three presses in a row go back one, from index 2 to 1.
        callback.onMediaButtonEvent(hook);
        callback.onMediaButtonEvent(hook);
        callback.onMediaButtonEvent(hook);
        waitFor(() -> songs.get(1).equals(control.CurrentPlayingData));
    }
}
