/*
 * Tests the ranking screen: its four tab titles, and the first tab's list. That list loads pages
 * from the test server, numbers its rows, loads the next page once the list end shows, and ends
 * with a footer hint. It then checks that the second tab loads different videos. The scroll and
 * text helpers are shared with the other tests in this package.
 */
package videobrowse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import java.time.Duration;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.video.R;
import com.video.activity.RankingActivity;
import com.video.adapter.BangDanFragment_adapter;
import com.video.adapter.RanKing_item_adapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class VbRankingTest {

    /** Scrolls the list to position and lets a frame pass so it is laid out. */
    static void scroll(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        // idleFor runs main-looper tasks due within the next 100 ms of simulated time, including
        // the layout pass, so rows at the new position get view holders.
        shadowOf(rv.getContext().getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not attached, so this throws
     * if the position still is not laid out after scrolling.
     */
    static String text(RecyclerView rv, int position, int id) {
        scroll(rv, position);
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** Four tabs; numbered rows; the next page loads as the list end shows; "到底了" after the last. */
    @Test
    public void ranking() {
        TestServer.start();
        RankingActivity a = Robolectric.buildActivity(RankingActivity.class).setup().get();
        ViewPager pager = a.findViewById(R.id.ViewPager);
        SlidingTabLayout tabs = a.findViewById(R.id.SlidingTabLayout);
        String[] titles = {"剧集", "电影", "综艺", "动漫"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], tabs.getTitleView(i).getText().toString());
        }
        RecyclerView rv = ((BangDanFragment_adapter) pager.getAdapter()).getPositionFragment(0).getView().findViewById(R.id.recyclerView);
        RanKing_item_adapter adapter = (RanKing_item_adapter) rv.getAdapter();
        // The adapter counts one footer row beyond its data. 11 items means 10 videos plus the
        // footer, matching the later 15 items for 14 videos in GetList.
        TestServer.waitFor(() -> adapter.getItemCount() == 11);
        assertEquals("1", text(rv, 0, R.id.num));
        // Scrolling to position 10, the footer, is what triggers the second page load.
        scroll(rv, 10);
        TestServer.waitFor(() -> adapter.getItemCount() == 15);
        assertEquals("14", text(rv, 13, R.id.num));
        // Position 14 is the footer after the last page. Its tishi text switches to the end
        // message once no more data is left.
        TestServer.waitFor(() -> text(rv, 14, R.id.tishi).equals("到底了，没有更多数据了哦！"));
        assertEquals(14, adapter.GetList().size());

        // Selecting tab 1 makes the pager build that fragment, so its list is looked up only after
        // the click.
        tabs.getTitleView(1).performClick();
        RecyclerView rv2 = ((BangDanFragment_adapter) pager.getAdapter()).getPositionFragment(1).getView().findViewById(R.id.recyclerView);
        TestServer.waitFor(() -> rv2.getAdapter().getItemCount() == 11);
        assertNotEquals(adapter.GetList().get(0).videoID, ((RanKing_item_adapter) rv2.getAdapter()).GetList().get(0).videoID);
    }
}
