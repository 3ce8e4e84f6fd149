/*
 * Exercises the download screens end to end. Songs are queued through SongBatchOperationActivity
 * in download mode at a chosen quality, then DownloadActivity's in-progress and finished tabs are
 * driven while the test waits on the main looper. The saved files are compared byte for byte with
 * what the content server returns for the same song and quality. batch opens the queueing screen,
 * menu taps entries of the more menu, all tests an adapter-wide status, and served fetches the
 * reference bytes. Storage permissions are granted before anything is queued.
 */
package musicm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.flyco.tablayout.SlidingTabLayout;
import com.privelin.Mytool;
import com.privelin.TransferConfiguration;
import com.raltatix.download.DownloadEntry;
import com.raltatix.download.DownloadManager;
import com.raltatix.download.DownloadStatus;
import com.weldatra.heyou.jayca.R;
import com.weldatra.heyou.jayca.activity.DownloadActivity;
import com.weldatra.heyou.jayca.activity.SongBatchOperationActivity;
import com.weldatra.heyou.jayca.adapter.DownloadAdapter;
import com.weldatra.heyou.jayca.data.MusicData;
import com.weldatra.heyou.jayca.fragment.Downloadend;
import com.weldatra.heyou.jayca.fragment.Downloading;
import com.weldatra.heyou.jayca.utils.MusicConfigure;
import com.weldatra.heyou.jayca.utils.PlayControl;
import com.weldatra.heyou.jayca.utils.SongBatchOperationActivityList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
public class MmDownloadTest {

    /**
     * Opens the more menu and taps one entry of the dialog it shows; the test uses the stop, start
     * and piliang entries.
     */
    private static void menu(DownloadActivity d, int item) {
        d.findViewById(R.id.gengduo).performClick();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
    }

    /**
     * True only if the list is non-empty and every entry has the given status; an empty list gives
     * false, so a wait on an empty adapter does not pass at once.
     */
    private static boolean all(DownloadAdapter adapter, DownloadStatus status) {
        for (DownloadEntry e : adapter.getList()) {
            if (e.status != status) {
                return false;
            }
        }
        return !adapter.getList().isEmpty();
    }

    /** Queue at quality 3, progress, pause/resume, pause all/start all, finished list plays, delete with and without files. */
    @Test
    public void downloads() throws Exception {
        // start returns the Application, and the grant is made on it before any file is written.
        shadowOf(MmFresh.start()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ArrayList<MusicData> songs = new ArrayList<>(MmFresh.songs().subList(0, 2));
        // Queues the first two songs with the d3 button, which the next check shows sets the
        // download quality to 3.
        batch(songs, R.id.d3);
        assertEquals(3, MusicConfigure.qualityDownload);

        // The controller is kept so that later pause/resume cycles can make the activity reload
        // its lists.
        ActivityController<DownloadActivity> dc = Robolectric.buildActivity(DownloadActivity.class).setup();
        DownloadActivity d = dc.get();
        MmFresh.later();
        RecyclerView going = Downloading.downloading.getView().findViewById(R.id.RecyclerView);
        DownloadAdapter goingAdapter = (DownloadAdapter) going.getAdapter();
        TestServer.waitFor(() -> goingAdapter.getItemCount() == 2);
        // Progress is shown once row 0's size text no longer begins with "0 B/", meaning bytes
        // have arrived.
        TestServer.waitFor(() -> !((TextView) MmFresh.row(going, 0).findViewById(R.id.size)).getText().toString().startsWith("0 B/"));
        assertEquals("下载中", ((TextView) MmFresh.row(going, 0).findViewById(R.id.zhuangtai)).getText().toString());
        // The row icon toggles the entry: the first tap pauses it and the second resumes it.
        MmFresh.row(going, 0).findViewById(R.id.icon).performClick();
        TestServer.waitFor(() -> "已暂停".equals(((TextView) MmFresh.row(going, 0).findViewById(R.id.zhuangtai)).getText().toString()));
        MmFresh.row(going, 0).findViewById(R.id.icon).performClick();
        TestServer.waitFor(() -> goingAdapter.getList().get(0).status == DownloadStatus.downloading);

        menu(d, R.id.stop);
        // Stop pauses every entry, and the helper waits until every row reports the paused status.
        TestServer.waitFor(() -> all(goingAdapter, DownloadStatus.pauseed));
        menu(d, R.id.start);
        // Start all resumes both downloads; the test waits until the manager lists two completed
        // music downloads.
        TestServer.waitFor(() -> DownloadManager.getInstance().queryDownloadCompletes("music").size() == 2);
        for (MusicData m : songs) {
            // A quality-3 file is saved as title-singer-songID.flac in the music download folder.
            assertTrue(new File(MusicConfigure.downloadMusicPath, m.title + "-" + m.singer + "-" + m.songID + ".flac").exists());
        }
        assertArrayEquals(served(3, songs.get(0)), Files.readAllBytes(new File(MusicConfigure.downloadMusicPath,
                songs.get(0).title + "-" + songs.get(0).singer + "-" + songs.get(0).songID + ".flac").toPath()));

        ((SlidingTabLayout) d.findViewById(R.id.SlidingTabLayout)).getTitleView(1).performClick();
        // The finished tab loads after a delay, so the looper is advanced before its list is read.
        MmFresh.later();
        RecyclerView done = Downloadend.downloadend.getView().findViewById(R.id.RecyclerView);
        TestServer.waitFor(() -> done.getAdapter().getItemCount() == 2);
        DownloadEntry first = ((DownloadAdapter) done.getAdapter()).getList().get(0);
        MmFresh.row(done, 0).performClick();
        // Tapping a finished row plays it; the playing song's ID must appear in that entry's file
        // name.
        assertTrue(first.fileName.contains(PlayControl.getInstance(d).CurrentPlayingData.songID));

        // Pass 0 answers BUTTON_NEGATIVE and expects one entry left with its file kept; pass 1
        // answers BUTTON_POSITIVE and expects none left with the file gone.
        int[] answers = {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE};
        for (int k = 0; k < 2; k++) {
            int which = answers[k];
            int left = 1 - k;
            DownloadEntry entry = ((DownloadAdapter) done.getAdapter()).getList().get(0);
            // The file path is taken before deleting so that its existence can be checked
            // afterwards.
            File file = new File(entry.filePath, entry.fileName);
            menu(d, R.id.piliang);
            SongBatchOperationActivity del = Robolectric.buildActivity(SongBatchOperationActivity.class,
                    shadowOf(d).getNextStartedActivity()).setup().get();
            // Only the first pass taps row 0 in the batch screen before deleting.
            if (left == 1) {
                MmFresh.row((RecyclerView) del.findViewById(R.id.RecyclerView), 0).performClick();
            }
            // The toast record is cleared so that an earlier 删除完毕 cannot end the wait early.
            ShadowToast.reset();
            del.findViewById(R.id.delete).performClick();
            MmFresh.answer(which);
            TestServer.waitFor(() -> "删除完毕".equals(ShadowToast.getTextOfLatestToast()));
            TestServer.waitFor(() -> (which == DialogInterface.BUTTON_NEGATIVE) == file.exists());
            // Pausing and resuming makes DownloadActivity reload its lists, and the delayed load
            // then runs under later.
            dc.pause().resume();
            MmFresh.later();
            TestServer.waitFor(() -> done.getAdapter().getItemCount() == left);
        }
        // After both passes the manager holds no completed music downloads.
        assertTrue(DownloadManager.getInstance().queryDownloadCompletes("music").isEmpty());

        // Each song keeps its own quality: the fourth 无损 song waits behind three while a 标准 batch is queued.
        java.util.List<MusicData> next = MmFresh.songs().subList(2, 7);
        // Four songs are queued at quality 3; right after batch returns, one of them is in the
        // manager's waiting queue.
        batch(next.subList(0, 4), R.id.d3);
        assertEquals(1, DownloadManager.getInstance().mWaitingQueue.size());
        // A single song is queued with the d1 button; its file is saved with the .mp3 extension,
        // as the last check shows.
        batch(next.subList(4, 5), R.id.d1);
        TestServer.waitFor(() -> DownloadManager.getInstance().queryDownloadCompletes("music").size() == 5);
        assertArrayEquals(served(3, next.get(3)), Files.readAllBytes(new File(MusicConfigure.downloadMusicPath,
                next.get(3).title + "-" + next.get(3).singer + "-" + next.get(3).songID + ".flac").toPath()));
        assertArrayEquals(served(1, next.get(4)), Files.readAllBytes(new File(MusicConfigure.downloadMusicPath,
                next.get(4).title + "-" + next.get(4).singer + "-" + next.get(4).songID + ".mp3").toPath()));
    }

    /**
     * Puts the songs in the static list the batch screen reads, opens it in download mode, selects
     * all and taps download. In the quality dialog it picks the given button and confirms, then
     * waits for the 开始下载！ toast. The toast record is cleared before the confirm so that an earlier
     * toast cannot satisfy the wait.
     */
    private static void batch(java.util.List<MusicData> songs, int qualityButton) {
        SongBatchOperationActivityList.list = new ArrayList<>(songs);
        SongBatchOperationActivity b = Robolectric.buildActivity(SongBatchOperationActivity.class,
                new Intent().putExtra("type", "download")).setup().get();
        b.findViewById(R.id.quanxuan).performClick();
        b.findViewById(R.id.download).performClick();
        Dialog quality = ShadowDialog.getLatestDialog();
        quality.findViewById(qualityButton).performClick();
        ShadowToast.reset();
        quality.findViewById(R.id.download).performClick();
        TestServer.waitFor(() -> "开始下载！".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Fetches the server's bytes for the song directly. The query is the quality, a dot and the
     * web-Base64 form of the songID, so quality 3 gives DownloadSongID=3. followed by the encoded
     * ID.
     */
    private static byte[] served(int quality, MusicData m) throws Exception {
        return new java.net.URL(TransferConfiguration.ServerHost + "/music/download?DownloadSongID=" + quality + "."
                + Mytool.encodeWebBase64String(m.songID)).openStream().readAllBytes();
    }
}
