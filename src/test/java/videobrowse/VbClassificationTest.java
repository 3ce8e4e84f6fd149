/*
 * Drives ClassificationActivity on a 360×640 dp screen against the content server. It checks that
 * four label rows appear and that the summary line joins the current choice of each row with " •
 * ". It pages the grid to its end, where a footer row shows the no-more-data text, then taps chips
 * to filter. Scrolling and reading row text use VbRankingTest's helpers.
 */
package videobrowse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.video.R;
import com.video.activity.ClassificationActivity;
import com.video.adapter.FenLei_item_adapter;
import com.video.data.VideoData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class VbClassificationTest {

    /** Label rows from GetVideoTypeAll; chips reload the grid from GetCategoryData; paging to the end. */
    @Test
    public void categories() {
        TestServer.start();
        ClassificationActivity a = Robolectric.buildActivity(ClassificationActivity.class).setup().get();
        LinearLayout rows = a.findViewById(R.id.tianjia);
        RecyclerView grid = a.findViewById(R.id.RecyclerView);
        FenLei_item_adapter adapter = (FenLei_item_adapter) grid.getAdapter();
        TextView lei = a.findViewById(R.id.leiTextView);
        // The first page holds at least nine videos; only then are the label rows and summary
        // checked.
        TestServer.waitFor(() -> adapter.GetList().size() >= 9);
        assertEquals(4, rows.getChildCount());
        assertEquals("电视剧 • 全部类型 • 全部地区 • 全部年份", lei.getText().toString());

        // Scrolling to the last item loads the next page, bringing the list to 14. Position 14,
        // one past the last video, is the footer row whose tishi text reports the end.
        VbRankingTest.scroll(grid, adapter.getItemCount() - 1);
        TestServer.waitFor(() -> adapter.GetList().size() == 14);
        TestServer.waitFor(() -> VbRankingTest.text(grid, 14, R.id.tishi).equals("到底了，没有更多数据了哦！"));

        ((RecyclerView) rows.getChildAt(1)).getChildAt(1).performClick();
        // Chip 1 of row 1 selects 古装: the summary changes and the grid reloads with three videos.
        TestServer.waitFor(() -> lei.getText().toString().contains("古装") && adapter.GetList().size() == 3);
        assertEquals("电视剧 • 古装 • 全部地区 • 全部年份", lei.getText().toString());
        for (VideoData d : adapter.GetList()) {
            // The type string is the assertion message, so a failure shows the offending value.
            assertTrue(d.leixing, d.leixing.endsWith("古装"));
        }
        // No 古装 series comes from 香港: the grid empties and the error view tells to reset.
        ((RecyclerView) rows.getChildAt(2)).getChildAt(2).performClick();
        // Chip 2 of row 2 leaves no match: the not view becomes visible and the list empties.
        TestServer.waitFor(() -> a.findViewById(R.id.not).getVisibility() == View.VISIBLE);
        assertEquals(0, adapter.GetList().size());

        ((RecyclerView) rows.getChildAt(0)).getChildAt(1).performClick();
        // Chip 1 of row 0 switches to 电影; the type resets to 全部类型 and the page fills to at least
        // nine again.
        TestServer.waitFor(() -> lei.getText().toString().startsWith("电影 • 全部类型") && adapter.GetList().size() >= 9);
        assertEquals(4, rows.getChildCount());
    }
}
