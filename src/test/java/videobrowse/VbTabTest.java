/*
 * Tests the home tabs inside MainActivity. open() clicks b2, then finds the pager and the tab
 * strip inside layout2, and list() waits for one tab's list to fill. homeTabs first points
 * ServerHost at an unusable host so the loaded pages show errorView, then restores it and retries.
 * It then checks five tab titles with each tab's first group title, and that reselecting the
 * current tab scrolls back to the top. shortcuts checks that the 推荐 header's four shortcuts and
 * two cards start the expected screens, or a chooser.
 */
package videobrowse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.privelin.TransferConfiguration;
import com.video.R;
import com.video.activity.ClassificationActivity;
import com.video.activity.CollectionActivity;
import com.video.activity.RankingActivity;
import com.video.adapter.MainFragment_adapter;
import com.weldatra.heyou.jayca.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class VbTabTest {

    /**
     * These three fields are set by open(), which each test must call before list().
     */
    private MainActivity a;
    private ViewPager pager;
    private SlidingTabLayout tabs;

    private void open() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(com.weldatra.heyou.jayca.R.id.b2).performClick();
        View tab = a.findViewById(com.weldatra.heyou.jayca.R.id.layout2);
        pager = tab.findViewById(R.id.ViewPager);
        tabs = tab.findViewById(R.id.SlidingTabLayout);
        TestServer.waitFor(() -> pager.getAdapter() != null);
    }

    /**
     * More than one child means the header row and at least one group row are laid out.
     */
    private RecyclerView list(int tab) {
        View page = ((MainFragment_adapter) pager.getAdapter()).getPositionFragment(tab).getView();
        RecyclerView rv = page.findViewById(R.id.recyclerView);
        TestServer.waitFor(() -> rv.getAdapter() != null && rv.getChildCount() > 1);
        return rv;
    }

    /** Five tabs each load banner + groups; a failed load shows the error view, retry reloads; reselect scrolls up. */
    @Test
    public void homeTabs() {
        TestServer.start();
        String host = TransferConfiguration.ServerHost;
        // ServerHost is a static field read at load time; it is pointed here before open() so the
        // first loads are expected to fail.
        TransferConfiguration.ServerHost = "http://127.0.0.1:1";
        open();
        // Only pages 0 and 1 are checked, since the pager has built only the current page and its
        // neighbour at this point.
        for (int i = 0; i < 2; i++) { // the first page and its neighbour failed
            View page = ((MainFragment_adapter) pager.getAdapter()).getPositionFragment(i).getView();
            TestServer.waitFor(() -> page.findViewById(R.id.errorView).getVisibility() == View.VISIBLE);
        }
        // The host is restored before the retry clicks, so chongshiView reloads from the test
        // server and later code sees the usual host.
        TransferConfiguration.ServerHost = host;
        for (int i = 0; i < 2; i++) {
            ((MainFragment_adapter) pager.getAdapter()).getPositionFragment(i).getView().findViewById(R.id.chongshiView).performClick();
        }

        String[] titles = {"推荐", "电视剧", "电影", "综艺", "动漫"};
        String[] groups = {"热播电视剧", "最新电视剧", "最新电影", "最新综艺", "最新动漫"};
        for (int i = 0; i < 5; i++) {
            assertEquals(titles[i], tabs.getTitleView(i).getText().toString());
            tabs.getTitleView(i).performClick();
            RecyclerView rv = list(i);
            // errorView is a sibling of the list, so it is reached through the list's parent.
            assertEquals(View.GONE, ((View) rv.getParent()).findViewById(R.id.errorView).getVisibility());
            // Child 0 is the header, so child 1 holds the first group's title.
            assertEquals(groups[i], ((TextView) rv.getChildAt(1).findViewById(R.id.title)).getText().toString());
        }
        tabs.getTitleView(0).performClick();
        RecyclerView rv = list(0);
        // 推荐 shows 5 rows; scrolling to the last moves the first visible position past 0, so the
        // reselect below has somewhere to scroll back from.
        assertEquals(5, rv.getAdapter().getItemCount());
        rv.scrollToPosition(4);
        shadowOf(a.getMainLooper()).idle();
        assertEquals(true, ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition() > 0);
        // Clicking the tab that is already selected must bring the list back to position 0.
        tabs.getTitleView(0).performClick();
        shadowOf(a.getMainLooper()).idle();
        assertEquals(0, ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition());
    }

    /** 推荐 shortcuts open 收藏, 分类, 排行 and share; the two cards open the chat and short-video tools. */
    @Test
    public void shortcuts() {
        TestServer.start();
        open();
        RecyclerView rv = list(0);
        // The header row holds a nested RecyclerView with the four shortcuts.
        View head = rv.getChildAt(0);
        RecyclerView four = head.findViewById(R.id.RecyclerView);
        Class<?>[] targets = {CollectionActivity.class, ClassificationActivity.class, RankingActivity.class};
        for (int i = 0; i < 3; i++) {
            four.getChildAt(i).performClick();
            // getNextStartedActivity removes the intent it returns, so each click is checked right
            // after it.
            assertEquals(targets[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        four.getChildAt(3).performClick();
        // The fourth shortcut starts a chooser intent rather than a named activity.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
        head.findViewById(R.id.cd1).performClick();
        assertEquals(TransferConfiguration.GptMainClass.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        head.findViewById(R.id.cd2).performClick();
        assertEquals(TransferConfiguration.ShortvideoMainClass.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
