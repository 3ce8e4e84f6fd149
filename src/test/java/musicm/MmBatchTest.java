/*
 * Tests SongBatchOperationActivity, the multi-select screen for adding songs to sheets or the
 * queue and deleting them from a sheet or favourites. open hands the songs over through the static
 * SongBatchOperationActivityList.list before building the activity with type and removeTitle
 * extras, so the list must be set first. addTo clicks add, picks a row of the sheet picker dialog
 * and waits for the toast that reports the result. Songs, sheet lookups and row access come from
 * MmFresh.
 */
package musicm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weldatra.heyou.jayca.R;
import com.weldatra.heyou.jayca.activity.CollectionActivity;
import com.weldatra.heyou.jayca.activity.SongBatchOperationActivity;
import com.weldatra.heyou.jayca.data.MusicData;
import com.weldatra.heyou.jayca.fragment.CollectionSongFragment;
import com.weldatra.heyou.jayca.utils.Dan2ActivityList;
import com.weldatra.heyou.jayca.utils.PlayControl;
import com.weldatra.heyou.jayca.utils.SongBatchOperationActivityList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
public class MmBatchTest {

    private SongBatchOperationActivity open(ArrayList<MusicData> list, String type, String removeTitle) {
        SongBatchOperationActivityList.list = list;
        Intent it = new Intent().putExtra("type", type).putExtra("removeTitle", removeTitle);
        return Robolectric.buildActivity(SongBatchOperationActivity.class, it).setup().get();
    }

    /** Picks row `target` of the add-to picker and waits for the answer. */
    private void addTo(SongBatchOperationActivity a, int target, String toast) {
        // Reset so the wait below cannot match a toast with the same text left by an earlier step.
        ShadowToast.reset();
        a.findViewById(R.id.add).performClick();
        RecyclerView picker = ShadowDialog.getLatestDialog().findViewById(R.id.RecyclerView);
        // Picker rows as used here: 0 new sheet, 1 我的收藏, 2 the queue, then user sheets.
        MmFresh.row(picker, target).performClick();
        TestServer.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Select all; add to 我的收藏 / the queue / a new sheet / a user sheet; delete from a sheet and from favourites. */
    @Test
    public void addAndDelete() throws Exception {
        MmFresh.start();
        // Copies the first three songs so changes made by the activity to its own list leave the
        // expected list alone.
        ArrayList<MusicData> songs = new ArrayList<>(MmFresh.songs().subList(0, 3));
        SongBatchOperationActivity a = open(new ArrayList<>(songs), "all", null);
        // Select-all sets the title to the selected count, 3 here.
        a.findViewById(R.id.quanxuan).performClick();
        assertEquals("已选定3首", ((TextView) a.findViewById(R.id.title)).getText().toString());

        addTo(a, 1, "已添加到歌单：我的收藏");
        assertEquals(songs, MmFresh.dan("我的收藏").getList());
        addTo(a, 2, "已添加到歌单：播放列表");
        // containsAll, since the queue may also hold other songs.
        assertTrue(PlayControl.getInstance(a).getPlaylist().containsAll(songs));
        a.findViewById(R.id.add).performClick();
        // Row 0 is the new-sheet entry; it opens a name dialog with a queren button.
        MmFresh.row((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.RecyclerView), 0).performClick();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.queren) != null);
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.EditText)).setText("夜跑");
        name.findViewById(R.id.queren).performClick();
        TestServer.waitFor(() -> "歌单创建完毕".equals(ShadowToast.getTextOfLatestToast()));
        // After the sheet is created the picker is the latest dialog again and lists 夜跑 at row 3,
        // after the three fixed rows.
        RecyclerView picker = ShadowDialog.getLatestDialog().findViewById(R.id.RecyclerView);
        assertEquals("夜跑", ((TextView) MmFresh.row(picker, 3).findViewById(R.id.title)).getText().toString());
        MmFresh.row(picker, 3).performClick();
        TestServer.waitFor(() -> "已添加到歌单：夜跑".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(songs, MmFresh.dan("夜跑").getList());

        // Reopened for the sheet 夜跑 with removeTitle set, so delete removes from that sheet.
        SongBatchOperationActivity fromSheet = open(new ArrayList<>(songs), "add-delete-download", "夜跑");
        // Selects only the first song.
        MmFresh.row((RecyclerView) fromSheet.findViewById(R.id.RecyclerView), 0).performClick();
        fromSheet.findViewById(R.id.delete).performClick();
        TestServer.waitFor(() -> "删除完毕".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(songs.subList(1, 3), MmFresh.dan("夜跑").getList());
        // Dan2ActivityList.list is updated as well as the stored sheet.
        assertEquals(songs.subList(1, 3), Dan2ActivityList.list);

        CollectionActivity c = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        MmFresh.later();
        CollectionSongFragment tab = CollectionSongFragment.songFragment;
        // Waits for the favourites tab to list all three songs.
        TestServer.waitFor(() -> ((RecyclerView) tab.getView().findViewById(R.id.RecyclerView)).getAdapter().getItemCount() == 3);
        tab.getView().findViewById(R.id.batch).performClick();
        Intent batch = shadowOf(c).getNextStartedActivity();
        assertEquals("CollectionSongFragment", batch.getStringExtra("type"));
        SongBatchOperationActivity fromFav = Robolectric.buildActivity(SongBatchOperationActivity.class, batch).setup().get();
        ShadowToast.reset();
        // Row 0 of favourites is the third song, so deleting it leaves the first two.
        MmFresh.row((RecyclerView) fromFav.findViewById(R.id.RecyclerView), 0).performClick();
        fromFav.findViewById(R.id.delete).performClick();
        TestServer.waitFor(() -> "删除完毕".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(songs.subList(0, 2), MmFresh.dan("我的收藏").getList());
    }

    /** With only 我的收藏 stored and no 播放列表 row, the picker still puts 新建歌单 first. */
    @Test
    public void addPickerKeepsNewSheetFirst() throws Exception {
        MmFresh.start();
        SongBatchOperationActivity a = open(new ArrayList<>(MmFresh.songs().subList(0, 1)), "add", null);
        a.findViewById(R.id.quanxuan).performClick();
        a.findViewById(R.id.add).performClick();
        RecyclerView picker = ShadowDialog.getLatestDialog().findViewById(R.id.RecyclerView);
        assertEquals("新建歌单", ((TextView) MmFresh.row(picker, 0).findViewById(R.id.title)).getText().toString());
        assertEquals("我的收藏", ((TextView) MmFresh.row(picker, 1).findViewById(R.id.title)).getText().toString());
    }
}
