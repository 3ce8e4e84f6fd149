/*
 * Drives the collection screen against the in-process content server: it fills the 我的收藏 sheet with
 * the first three songs of a recommended sheet and stores three collected sheets, then opens
 * CollectionActivity. On the song tab it checks order, play all, play one, search and delete; on
 * the sheet tab it checks open and delete. MmFresh.start must run first, because it clears the
 * cached singletons and seeds the empty 我的收藏 row that MmFresh.dan looks up. All data has to be
 * stored before the activity is built, since the screen reads the database when it loads.
 */
package musicm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.flyco.tablayout.SlidingTabLayout;
import com.weldatra.heyou.jayca.R;
import com.weldatra.heyou.jayca.activity.CollectionActivity;
import com.weldatra.heyou.jayca.activity.DanActivity;
import com.weldatra.heyou.jayca.activity.LrcActivity;
import com.weldatra.heyou.jayca.activity.SongScreenActivity;
import com.weldatra.heyou.jayca.adapter.CollectionDanFm_adapter;
import com.weldatra.heyou.jayca.adapter.Song_item_adapter;
import com.weldatra.heyou.jayca.data.CreateDan;
import com.weldatra.heyou.jayca.data.DanShouCang;
import com.weldatra.heyou.jayca.data.MusicData;
import com.weldatra.heyou.jayca.fragment.CollectionDanFragment;
import com.weldatra.heyou.jayca.fragment.CollectionSongFragment;
import com.weldatra.heyou.jayca.interfaces.MusicTransManager;
import com.weldatra.heyou.jayca.utils.PlayControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
public class MmCollectionTest {

    /** 我的收藏: songs newest first, play all / one, filter, delete; collected sheets: open, delete. */
    @Test
    public void collectionTabs() throws Exception {
        MmFresh.start();
        ArrayList<MusicData> songs = MmFresh.songs();
        CreateDan shoucang = MmFresh.dan("我的收藏");
        // Songs 0, 1 and 2 are stored in that order, and the adapter's first row is then expected
        // to be song 2, the last one added.
        shoucang.setList(new ArrayList<>(songs.subList(0, 3)));
        MmFresh.dao(CreateDan.class).updata(shoucang);
        ArrayList<MusicData> sheets = MusicTransManager.getInstance().musicParse.getTuijian();
        // Sheets 0, 1 and 2 are added in that order; opening row 0 later yields sheets.get(2), so
        // this tab also puts the last added first.
        for (MusicData sheet : sheets.subList(0, 3)) {
            DanShouCang d = new DanShouCang();
            d.setUrl(sheet.url);
            d.setMusicData(sheet);
            d.setSize(5);
            MmFresh.dao(DanShouCang.class).add(d);
        }

        CollectionActivity a = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        // The fragments load about one second after opening, so the looper is advanced 1100 ms
        // before the static fragment fields and their lists are read.
        MmFresh.later();
        CollectionSongFragment songTab = CollectionSongFragment.songFragment;
        RecyclerView songList = songTab.getView().findViewById(R.id.RecyclerView);
        Song_item_adapter songAdapter = (Song_item_adapter) songList.getAdapter();
        // The list is filled through the main looper, so the test polls it until all three stored
        // songs are there.
        TestServer.waitFor(() -> songAdapter.getItemCount() == 3);
        assertEquals(songs.get(2), songAdapter.getlist().get(0));

        songTab.getView().findViewById(R.id.play_all_textview).performClick();
        // Play all starts at the top row, which is song 2 in the reversed order.
        assertEquals(songs.get(2), PlayControl.getInstance(a).CurrentPlayingData);
        // Row 1 holds song 1; tapping a row plays it and also starts LrcActivity, which the next
        // assertion reads.
        MmFresh.row(songList, 1).performClick();
        assertEquals(songs.get(1), PlayControl.getInstance(a).CurrentPlayingData);
        assertEquals(LrcActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        songTab.getView().findViewById(R.id.search).performClick();
        Intent search = shadowOf(a).getNextStartedActivity();
        assertEquals(SongScreenActivity.class.getName(), search.getComponent().getClassName());
        // The search screen is built from the captured intent so that it gets the extras the song
        // tab put in.
        SongScreenActivity screen = Robolectric.buildActivity(SongScreenActivity.class, search).setup().get();
        ((EditText) screen.findViewById(R.id.EditText)).setText(songs.get(0).title);
        screen.findViewById(R.id.sou).performClick();
        RecyclerView found = screen.findViewById(R.id.RecyclerView);
        TestServer.waitFor(() -> found.getAdapter().getItemCount() > 0);
        for (MusicData m : ((Song_item_adapter) found.getAdapter()).getlist()) {
            // A hit may match song 0's title in either its own title or its singer.
            assertTrue(m.title.contains(songs.get(0).title) || m.singer.contains(songs.get(0).title));
        }
        // A found song plays; the next search leaves the play queue as it was.
        MmFresh.row(found, 0).performClick();
        // The queue is copied now so the later comparison is against this moment's contents.
        ArrayList<MusicData> queue = new ArrayList<>(PlayControl.getInstance(a).getPlaylist());
        ((EditText) screen.findViewById(R.id.EditText)).setText(songs.get(1).title);
        screen.findViewById(R.id.sou).performClick();
        TestServer.waitFor(() -> found.getAdapter().getItemCount() > 0);
        assertEquals(queue, PlayControl.getInstance(a).getPlaylist());

        // The gd control on row 0 (song 2) opens a dialog whose delete entry removes the song from
        // the adapter, from the play-all count label and from the stored sheet, as the next three
        // checks show.
        MmFresh.row(songList, 0).findViewById(R.id.gd).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        assertEquals(2, songAdapter.getItemCount());
        assertEquals("全部播放（2）", ((TextView) songTab.getView().findViewById(R.id.play_all_textview)).getText().toString());
        assertFalse(MmFresh.dan("我的收藏").getList().contains(songs.get(2)));

        ((SlidingTabLayout) a.findViewById(R.id.SlidingTabLayout)).getTitleView(1).performClick();
        // The sheet tab's fragment is reached through its static field once the tab title has been
        // tapped.
        RecyclerView sheetList = CollectionDanFragment.fragment.getView().findViewById(R.id.RecyclerView);
        TestServer.waitFor(() -> sheetList.getAdapter().getItemCount() == 3);
        MmFresh.row(sheetList, 0).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(DanActivity.class.getName(), open.getComponent().getClassName());
        // Row 0 is the last sheet added, so its URL must be sheets.get(2)'s.
        assertEquals(sheets.get(2).url, ((MusicData) open.getSerializableExtra("data")).url);

        // Each pass deletes the current row 0: first sheets.get(2), then sheets.get(1).
        // BUTTON_NEGATIVE is the answer that deletes here, as the counts that follow show.
        for (int i = 0; i < 2; i++) {
            MmFresh.row(sheetList, 0).findViewById(R.id.delete).performClick();
            MmFresh.answer(DialogInterface.BUTTON_NEGATIVE);
        }
        assertEquals(1, sheetList.getAdapter().getItemCount());
        assertEquals(sheets.get(0).url, ((CollectionDanFm_adapter) sheetList.getAdapter()).getlist().get(0).getMusicData().url);
        assertEquals(1, MmFresh.dao(DanShouCang.class).getAll().size());
        // The stored collection agrees with the list: only sheets.get(0) remains.
        assertEquals(sheets.get(0).url, ((DanShouCang) MmFresh.dao(DanShouCang.class).getAll().get(0)).getMusicData().url);
    }
}
