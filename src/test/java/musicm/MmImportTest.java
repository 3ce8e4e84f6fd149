/*
 * Checks ImportSongListActivity against the content server. An empty field shows a toast and
 * starts nothing. A pasted link carrying recommended sheet 1's URL makes the activity finish and
 * start DanActivity with that sheet and a shoucang extra. DanActivity, built from that intent,
 * must then list at least as many songs as the server's playlist for the sheet.
 */
package musicm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.weldatra.heyou.jayca.R;
import com.weldatra.heyou.jayca.activity.DanActivity;
import com.weldatra.heyou.jayca.activity.ImportSongListActivity;
import com.weldatra.heyou.jayca.data.MusicData;
import com.weldatra.heyou.jayca.interfaces.MusicTransManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
public class MmImportTest {

    /** An empty link is refused; a pasted sheet link opens that sheet in DanActivity. */
    @Test
    public void importLink() throws Exception {
        MmFresh.start();
        MusicData sheet = MusicTransManager.getInstance().musicParse.getTuijian().get(1);
        ImportSongListActivity a = Robolectric.buildActivity(ImportSongListActivity.class).setup().get();
        // The field is still empty here, so the tap must be refused without opening anything.
        a.findViewById(R.id.sou).performClick();
        assertEquals("链接不可以为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        ((EditText) a.findViewById(R.id.EditText)).setText("https://music.example/playlist?id=" + sheet.url);
        a.findViewById(R.id.sou).performClick();
        // The link is resolved off the main thread, so the test waits until the activity finishes
        // before reading the intent it started.
        TestServer.waitFor(a::isFinishing);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(DanActivity.class.getName(), open.getComponent().getClassName());
        // Only the presence of the shoucang extra is checked, not its value.
        assertNotNull(open.getStringExtra("shoucang"));
        MusicData data = (MusicData) open.getSerializableExtra("data");
        assertEquals(sheet.title, data.title);

        // DanActivity is built from the captured intent so that it receives the sheet in its data
        // extra.
        DanActivity dan = Robolectric.buildActivity(DanActivity.class, open).setup().get();
        RecyclerView songs = dan.findViewById(R.id.RecyclerView);
        TestServer.waitFor(() -> songs.getAdapter() != null && songs.getAdapter().getItemCount() > 0);
        // The check is at least, not equal, against the server's playlist size.
        assertTrue(songs.getAdapter().getItemCount() >= MusicTransManager.getInstance().musicParse.getSongSheetPlaylist(sheet.url).size());
    }
}
