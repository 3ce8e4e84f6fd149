/*
 * Robolectric test of the video details screen, run against the local test server. It opens
 * DetailsActivity for video v1 and waits until the main layout shows. Then it checks the header
 * texts and the episode strip, likes and unlikes while reading the LikeData table, opens the
 * synopsis popup, and picks an episode and waits for its history row. Last, it switches source in
 * the popup and saves an opening skip through the player's dialog. The static helpers rows and
 * clear pick a table on the shared OrmVideoDBController singleton before they read or delete, and
 * VbHistoryTest reuses them.
 */
package videobrowse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.video.R;
import com.video.activity.DetailsActivity;
import com.video.adapter.Details_item_adapter;
import com.video.data.DetailsLiShiData;
import com.video.data.LikeData;
import com.video.data.OpeningCredits;
import com.video.data.OrmVideoDBController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class VbDetailsTest {

    /**
     * getAll reads whichever table SetBaseDao picked last, so these two calls must stay in this
     * order.
     */
    static List<?> rows(Class<?> table) {
        OrmVideoDBController.getInstance().SetBaseDao(table);
        return OrmVideoDBController.getInstance().getAll();
    }

    /**
     * Empties each given table in turn, so the row counts and get(0) reads later in a test see
     * only rows that test created.
     */
    static void clear(Class<?>... tables) {
        for (Class<?> t : tables) {
            OrmVideoDBController.getInstance().SetBaseDao(t);
            OrmVideoDBController.getInstance().deleteAll();
        }
    }

    private static String text(DetailsActivity a, int id) {
        // the player's controls also hold a "title"; the header's is under jianjieLayout
        View scope = id == R.id.title ? a.findViewById(R.id.jianjieLayout) : a.getWindow().getDecorView();
        return ((TextView) scope.findViewById(id)).getText().toString();
    }

    /**
     * Reads the activity's private popWnd field by reflection. It holds the popup shown last, so
     * call this right after the click that opens the popup you want.
     */
    private static View pop(DetailsActivity a) {
        return ((PopupWindow) ReflectionHelpers.getField(a, "popWnd")).getContentView();
    }

    /** Header, playlists and episodes; like / unlike; synopsis; 选集 and 换源; opening skip saved. */
    @Test
    public void details() {
        TestServer.start();
        // Run before the activity starts, because the activity may write history and like rows as
        // it loads.
        clear(LikeData.class, OpeningCredits.class, DetailsLiShiData.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)
                .putExtra("videoSource", "server").putExtra("videoID", "v1").putExtra("title", "长河星夜");
        ActivityController<DetailsActivity> c = Robolectric.buildActivity(DetailsActivity.class, intent).setup();
        DetailsActivity a = c.get();
        // The details load asynchronously, so the header texts are only checked once mainLayout
        // turns visible.
        TestServer.waitFor(() -> a.findViewById(R.id.mainLayout).getVisibility() == View.VISIBLE);
        assertTrue(text(a, R.id.title).startsWith("长河星夜")); // " 第1集" follows once the player starts
        assertEquals("7.3", text(a, R.id.pingfen));
        assertEquals("2023 / 内地 / 古装", text(a, R.id.leixing));
        assertEquals("线路1", text(a, R.id.yuan));
        assertEquals("8集", text(a, R.id.xuanji));
        RecyclerView strip = a.findViewById(R.id.RecyclerView);
        Details_item_adapter episodes = (Details_item_adapter) strip.getAdapter();
        assertEquals(8, episodes.getItemCount());

        ImageView like = a.findViewById(R.id.likeImageView);
        like.performClick();
        // The like state is read back from the drawable resource the ImageView was created from:
        // video_like2 after the first click, video_like1 after the second. The saved row's key
        // joins source and id as "server|v1".
        TestServer.waitFor(() -> shadowOf(like.getDrawable()).getCreatedFromResId() == R.drawable.video_like2);
        assertEquals("server|v1", ((LikeData) rows(LikeData.class).get(0)).getVideoID());
        like.performClick();
        TestServer.waitFor(() -> shadowOf(like.getDrawable()).getCreatedFromResId() == R.drawable.video_like1);
        assertEquals(0, rows(LikeData.class).size());

        a.findViewById(R.id.jianjieLayout).performClick();
        assertTrue(((TextView) pop(a).findViewById(R.id.TextView)).getText().toString().startsWith("《长河星夜》"));

        // Clicking the third child selects position 2. The history row is written asynchronously
        // and must record playlist index 2, with exactly one row in the table.
        strip.getChildAt(2).performClick();
        assertEquals(2, episodes.getThisPosition());
        TestServer.waitFor(() -> rows(DetailsLiShiData.class).size() == 1
                && ((DetailsLiShiData) rows(DetailsLiShiData.class).get(0)).getPlaylistsIndex() == 2);

        a.findViewById(R.id.yuanImageView).performClick();
        RecyclerView sources = pop(a).findViewById(R.id.RecyclerView);
        // Lays the source list out so getChildAt returns rows. Choosing the second of three
        // sources changes yuan and the episode count from 8 to 6, while the selected episode stays
        // at position 2.
        VbRankingTest.scroll(sources, 0);
        assertEquals(3, sources.getChildCount());
        sources.getChildAt(1).performClick();
        assertEquals("线路2", text(a, R.id.yuan));
        assertEquals("6集", text(a, R.id.xuanji));
        assertEquals(2, episodes.getThisPosition());

        // setPianTou is looked up inside playLayout. Setting the dialog's seekBarHead to 30 and
        // confirming must store 30 as the tou value.
        a.findViewById(R.id.playLayout).findViewById(R.id.setPianTou).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBarHead)).setProgress(30);
        dialog.findViewById(R.id.bt_sure).performClick();
        assertEquals(30, ((OpeningCredits) rows(OpeningCredits.class).get(0)).getTou());
        // Takes the activity through its end of life before the test finishes.
        c.pause().stop().destroy();
    }
}
