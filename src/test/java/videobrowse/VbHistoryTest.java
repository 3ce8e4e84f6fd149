/*
 * Tests the history screen (LiShiActivity) and the collection screen (CollectionActivity) with one
 * shared routine. check fills a table with three rows built from the server's details for v1, v2
 * and v3, then opens the screen. It checks the order, that a row opens details, single delete, and
 * clear-all, both in the list and in the table. The test then checks that OrmVideoDBController
 * keeps the chosen table for each thread on its own.
 */
package videobrowse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.video.R;
import com.video.activity.CollectionActivity;
import com.video.activity.DetailsActivity;
import com.video.activity.LiShiActivity;
import com.video.data.DetailsLiShiData;
import com.video.data.LikeData;
import com.video.data.OrmVideoDBController;
import com.video.data.VideoData;
import com.video.interfaces.VideoTransManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class VbHistoryTest {

    /**
     * The table class needs a no-argument constructor plus setVideoID(String) and
     * setVideoData(VideoData), since rows are built and filled by reflection. Rows are added as
     * v1, v2, v3 and the list shows the newest first, so position 0 is v3 and position 1 is v2
     * ("云间客栈").
     */
    private static void check(Class<? extends Activity> screen, Class<?> table) throws Exception {
        VbDetailsTest.clear(table);
        for (String id : new String[]{"v1", "v2", "v3"}) {
            VideoData d = VideoTransManager.getInstance().videoParse.GetVideoDetailData(id, "server");
            Object row = table.newInstance();
            table.getMethod("setVideoID", String.class).invoke(row, "server|" + id);
            table.getMethod("setVideoData", VideoData.class).invoke(row, d);
            OrmVideoDBController.getInstance().SetBaseDao(table);
            OrmVideoDBController.getInstance().add(row);
        }
        Activity a = Robolectric.buildActivity(screen).setup().get();
        RecyclerView rv = a.findViewById(R.id.RecyclerView);
        VbRankingTest.scroll(rv, 0);
        assertEquals("云间客栈", ((TextView) rv.getChildAt(1).findViewById(R.id.title)).getText().toString());
        rv.getChildAt(0).performClick();
        // getNextStartedActivity returns the intent the row click started, so position 0 must open
        // DetailsActivity with videoID v3.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("v3", next.getStringExtra("videoID"));

        // Deleting the row at position 1 (v2) leaves v3 and v1, so position 1 then shows "长河星夜"
        // and the table holds 2 rows.
        rv.getChildAt(1).findViewById(R.id.delete).performClick();
        VbRankingTest.scroll(rv, 0);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(2, VbDetailsTest.rows(table).size());
        assertEquals("长河星夜", ((TextView) rv.getChildAt(1).findViewById(R.id.title)).getText().toString());

        // qingchu must empty both the adapter and the table and show the not view.
        a.findViewById(R.id.qingchu).performClick();
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(0, VbDetailsTest.rows(table).size());
        assertEquals(View.VISIBLE, a.findViewById(R.id.not).getVisibility());
    }

    /** History and collection: newest first, a row opens details, delete one, clear all. */
    @Test
    public void historyAndCollection() throws Exception {
        TestServer.start();
        check(LiShiActivity.class, DetailsLiShiData.class);
        check(CollectionActivity.class, LikeData.class);
        // A worker's table holds while the main thread picks another, as a progress save beside a collection delete.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        // get() blocks until the worker has picked DetailsLiShiData, before the main thread picks
        // LikeData. Both check calls above end with clear-all, so DetailsLiShiData is empty while
        // LikeData now holds one row. An empty getAll on the worker therefore shows it still reads
        // its own table.
        worker.submit(() -> OrmVideoDBController.getInstance().SetBaseDao(DetailsLiShiData.class)).get();
        OrmVideoDBController.getInstance().SetBaseDao(LikeData.class);
        OrmVideoDBController.getInstance().add(new LikeData());
        assertTrue(worker.submit(() -> OrmVideoDBController.getInstance().getAll().isEmpty()).get());
        worker.shutdown();
    }
}
