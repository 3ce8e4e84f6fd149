/*
 * Tests the search screen. A blank keyword is refused with a toast. A keyword's results come in
 * pages in a popup list, and a keyword with no match shows the not view. History tags are kept
 * newest first, tapping a tag searches it again and moves it to the front, and qingchu clears
 * them. Each search may show a new popup, so popWnd is read again after each one.
 */
package videobrowse;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.video.R;
import com.video.activity.SearchActivity;
import com.video.adapter.Search_item_adapter;
import com.video.view.TagContainerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class VbSearchTest {

    private static String tag(TagContainerLayout tags, int i) {
        return ((TextView) tags.getChildAt(i)).getText().toString();
    }

    /** Paged results; history kept newest first, re-searched from a tag, cleared; empty keyword refused; no result. */
    @Test
    public void search() {
        TestServer.start();
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText edit = a.findViewById(R.id.EditText);
        TagContainerLayout tags = a.findViewById(R.id.lishiTagContainerLayout);
        // Clears history left over from earlier runs, so the tag counts below start at zero.
        a.findViewById(R.id.qingchu).performClick();
        // Two spaces count as empty: the search is refused with the toast and adds no tag.
        edit.setText("  ");
        a.findViewById(R.id.souTextView).performClick();
        assertEquals("搜索内容不可以为空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, tags.getChildCount());

        edit.setText("星");
        // This search goes through the keyboard's search action rather than souTextView; the later
        // ones use the button.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View pop = ((PopupWindow) ReflectionHelpers.getField(a, "popWnd")).getContentView();
        RecyclerView rv = pop.findViewById(R.id.RecyclerView);
        // The adapter is set only once the first result page arrives.
        TestServer.waitFor(() -> rv.getAdapter() != null);
        Search_item_adapter adapter = (Search_item_adapter) rv.getAdapter();
        // The first page holds 10 results. Scrolling to position 10 loads the second page to 20,
        // and position 20 then shows the end hint.
        assertEquals(10, adapter.GetList().size());
        VbRankingTest.scroll(rv, 10);
        TestServer.waitFor(() -> adapter.GetList().size() == 20);
        TestServer.waitFor(() -> VbRankingTest.text(rv, 20, R.id.tishi).equals("到底了，没有更多数据了哦！"));

        edit.setText("没有这部片");
        a.findViewById(R.id.souTextView).performClick();
        View pop2 = ((PopupWindow) ReflectionHelpers.getField(a, "popWnd")).getContentView();
        TestServer.waitFor(() -> pop2.findViewById(R.id.not).getVisibility() == View.VISIBLE);
        // Two keywords were searched, "星" then "没有这部片", and the newest sits at index 0.
        assertEquals(2, tags.getChildCount());
        assertEquals("没有这部片", tag(tags, 0));

        // Index 1 is the older "星". Tapping it fills the edit text, moves it to index 0 and runs
        // its search again, seen by a fresh popup list with rows.
        tags.getChildAt(1).performClick();
        assertEquals("星", edit.getText().toString());
        assertEquals("星", tag(tags, 0));
        RecyclerView rv3 = ((PopupWindow) ReflectionHelpers.getField(a, "popWnd")).getContentView().findViewById(R.id.RecyclerView);
        TestServer.waitFor(() -> rv3.getAdapter() != null && rv3.getAdapter().getItemCount() > 1);

        a.findViewById(R.id.qingchu).performClick();
        assertEquals(0, tags.getChildCount());
    }
}
