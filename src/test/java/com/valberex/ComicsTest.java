/*
 * Drives the comic screens end to end against TestServer: the home tab, search, category filters,
 * details, the reader, and the shelf and history lists. Each test starts the server and empties
 * the search, history and shelf tables. It then builds an activity under Robolectric and polls
 * with TestServer.waitFor until loaded data reaches the adapters. OrmCartoonDBController is one
 * shared instance whose target table must be chosen with SetBaseDao before each call, which db()
 * does; the last test shows that this choice is held per thread.
 */
package com.valberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privelin.Mytool;
import com.privelin.TransferConfiguration;
import com.valberex.activity.ClassificationActivity;
import com.valberex.activity.DetailsActivity;
import com.valberex.activity.LiShiActivity;
import com.valberex.activity.ReadActivity;
import com.valberex.activity.SearchActivity;
import com.valberex.activity.ShuJiaActivity;
import com.valberex.adapter.Details_adapter;
import com.valberex.adapter.FenLei_item_adapter;
import com.valberex.adapter.LiShi_item_adapter;
import com.valberex.adapter.MainLayout_adapter;
import com.valberex.adapter.Read_adapter;
import com.valberex.adapter.Search_item_adapter;
import com.valberex.adapter.ShuJia_item_adapter;
import com.valberex.data.CartoonData;
import com.valberex.data.CartoonLiShiData;
import com.valberex.data.CartoonSearchData;
import com.valberex.data.CartoonShuJia;
import com.valberex.data.OrmCartoonDBController;
import com.valberex.data.ReadActivityList;
import com.valberex.interfaces.CartoonTransManager;
import com.valberex.view.TagContainerLayout;
import com.weldatra.heyou.jayca.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ComicsTest {

    /**
     * Empties the three tables so that each test starts with no stored rows; the search test
     * counts rows exactly.
     */
    @Before
    public void setUp() {
        TestServer.start();
        for (Class<?> table : new Class<?>[]{CartoonSearchData.class, CartoonLiShiData.class, CartoonShuJia.class}) {
            db(table).deleteAll();
        }
    }

    /**
     * Selects the table and returns the controller, so callers must chain their call at once: the
     * next SetBaseDao on the same thread replaces the selection.
     */
    private static OrmCartoonDBController db(Class<?> table) {
        OrmCartoonDBController.getInstance().SetBaseDao(table);
        return OrmCartoonDBController.getInstance();
    }

    /**
     * Builds a bare comic with only the id and the current parser's source set; tests store it
     * under the key comic|id, the key by which the details, reader and history checks look rows
     * up.
     */
    private static CartoonData comic(String id) {
        CartoonData data = new CartoonData();
        data.source = CartoonTransManager.getInstance().cartoonParse.getSource();
        data.id = id;
        return data;
    }

    /**
     * Scrolls so that the RecyclerView binds the position, then polls until its holder exists;
     * binding a footer row this way is also what triggers the next page load in the search and
     * category tests.
     */
    private static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        TestServer.waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search for a visible TextView whose text matches exactly; only the TextView's
     * own visibility is checked, so a hidden ancestor does not hide it from this search.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            return text.equals(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the next intent started from the activity, checks its target class, and returns its
     * data extra as CartoonData, or null when the intent carries none.
     */
    private static CartoonData started(Activity a, Class<?> cls) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return (CartoonData) intent.getSerializableExtra("data");
    }

    @Test
    public void homeTab() {
        // Points the host at a bad path first, so the tab's first load fails and shows the error
        // view; the good host is put back before the retry.
        String good = TransferConfiguration.ServerHost;
        TransferConfiguration.ServerHost = good + "/down";
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(com.weldatra.heyou.jayca.R.id.b3).performClick();
        View tab = a.findViewById(com.weldatra.heyou.jayca.R.id.layout3);
        assertEquals(View.VISIBLE, tab.getVisibility());
        View error = tab.findViewById(R.id.errorView);
        // After the error view appears, the loop that follows drains every intent started so far,
        // so later started() calls see only the clicks made by this test.
        TestServer.waitFor(() -> error.getVisibility() == View.VISIBLE);
        while (shadowOf(a).getNextStartedActivity() != null) ;

        TransferConfiguration.ServerHost = good;
        // A retry with the good host must fill four sections and hide both the error view and the
        // loading view.
        error.findViewById(R.id.chongshiView).performClick();
        RecyclerView rv = tab.findViewById(R.id.RecyclerView);
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() == 4 && error.getVisibility() == View.GONE);
        assertEquals(View.GONE, tab.findViewById(R.id.loadingView).getVisibility());

        View head = row(rv, 0);
        ViewGroup banner = head.findViewById(R.id.Banner);
        assertTrue(shows(banner, "星火少年"));
        // The banner's first child holds the pages, which are added later, hence the wait before
        // clicking page 0; that click opens details for c01.
        ViewGroup pager = (ViewGroup) banner.getChildAt(0);
        TestServer.waitFor(() -> pager.getChildCount() > 0);
        pager.getChildAt(0).performClick();
        assertEquals("c01", started(a, DetailsActivity.class).id);

        RecyclerView tiles = head.findViewById(R.id.RecyclerView);
        String[] names = {"书架", "分类", "历史", "分享"};
        Class<?>[] screens = {ShuJiaActivity.class, ClassificationActivity.class, LiShiActivity.class};
        // There are four tiles: the first three must each start the matching screen in order, and
        // the fourth starts a chooser intent instead.
        for (int i = 0; i < 4; i++) {
            View tile = row(tiles, i);
            assertEquals(names[i], text(tile, R.id.TextView));
            tile.performClick();
            if (i < 3) {
                started(a, screens[i]);
            } else {
                assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
            }
        }

        View section = row(rv, 1);
        assertEquals("人气推荐", text(section, R.id.title));
        RecyclerView grid = section.findViewById(R.id.RecyclerView);
        assertEquals(6, grid.getAdapter().getItemCount());
        // Position 2 of the six-item grid in section 1 is c04.
        View first = row(grid, 2);
        assertEquals("龙之书库", text(first, R.id.title));
        first.performClick();
        assertEquals("c04", started(a, DetailsActivity.class).id);
        assertEquals("完结佳作", text(row(rv, 3), R.id.title));
    }

    /**
     * Types the keyword and taps the search button without trimming, because blank and
     * space-padded input are the cases under test.
     */
    private static void search(SearchActivity a, String keyword) {
        ((EditText) a.findViewById(R.id.EditText)).setText(keyword);
        a.findViewById(R.id.Button).performClick();
    }

    @Test
    public void search() {
        // Seeds 21 older keywords; the tag list shows the newest first, so tag 0 is the last one
        // added.
        for (int i = 0; i < 21; i++) {
            CartoonSearchData old = new CartoonSearchData();
            old.setTitle("旧" + i);
            db(CartoonSearchData.class).add(old);
        }
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        TagContainerLayout tags = a.findViewById(R.id.lishiTagContainerLayout);
        assertEquals("旧20", ((TextView) tags.getChildAt(0)).getText().toString());

        // Input made only of spaces is rejected with a toast and never shows the loading view.
        search(a, "   ");
        assertEquals("搜索内容不可以为空！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.loadingView).getVisibility());

        RecyclerView rv = a.findViewById(R.id.RecyclerView);
        Search_item_adapter adapter = (Search_item_adapter) rv.getAdapter();
        // The padded keyword is trimmed and saved as the bare character; its first page brings 4
        // results and hides the history panel.
        search(a, " 的 ");
        TestServer.waitFor(() -> adapter.GetList().size() == 4);
        assertEquals(View.GONE, a.findViewById(R.id.lishi).getVisibility());
        assertEquals("恋爱（早川遥）", text(row(rv, 0), R.id.zuozhe));
        // binding the footer pages on: 4 + 4, then the empty third page ends it
        row(rv, 4);
        TestServer.waitFor(() -> adapter.GetList().size() == 8);
        View end = row(rv, 8);
        TestServer.waitFor(() -> end.findViewById(R.id.tishi).getVisibility() == View.VISIBLE);
        assertEquals("到底了，没有更多数据了哦！", text(end, R.id.tishi));

        // The table still holds 21 rows: saving the new keyword dropped the oldest, so 旧0 is gone,
        // 旧1 comes first and the new keyword comes last and leads the tag list.
        List<CartoonSearchData> history = db(CartoonSearchData.class).getAll();
        assertEquals(21, history.size());
        assertEquals("旧1", history.get(0).getTitle());
        assertEquals("的", history.get(history.size() - 1).getTitle());
        assertEquals("的", ((TextView) tags.getChildAt(0)).getText().toString());

        // A keyword with no results shows the error view and leaves the adapter empty.
        search(a, "没有这本漫画");
        View error = a.findViewById(R.id.errorView);
        TestServer.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(0, adapter.GetList().size());

        // Back while results are shown returns to the history panel instead of leaving the screen.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, a.findViewById(R.id.lishi).getVisibility());
        // Tapping tag 0 reruns that keyword and fills the box. The table stays at 21 rows because
        // the rerun keyword moves to the end instead of being stored twice, which leaves the
        // failed keyword just before it.
        tags.getChildAt(0).performClick();
        TestServer.waitFor(() -> adapter.GetList().size() == 4);
        assertEquals("的", ((EditText) a.findViewById(R.id.EditText)).getText().toString());
        history = db(CartoonSearchData.class).getAll();
        assertEquals(21, history.size());
        assertEquals("没有这本漫画", history.get(history.size() - 2).getTitle());
        assertEquals("的", history.get(history.size() - 1).getTitle());

        // Clearing removes every tag and every stored row.
        a.findViewById(R.id.qingchu).performClick();
        assertEquals(0, tags.getChildCount());
        assertEquals(0, db(CartoonSearchData.class).getAll().size());
    }

    @Test
    public void categories() {
        ClassificationActivity a = Robolectric.buildActivity(ClassificationActivity.class).setup().get();
        ViewGroup rows = a.findViewById(R.id.tianjia);
        RecyclerView grid = a.findViewById(R.id.RecyclerView);
        FenLei_item_adapter adapter = (FenLei_item_adapter) grid.getAdapter();
        // Three filter rows are added into tianjia and the first page holds 6 comics; the label
        // joins the current choice of each row with bullets.
        TestServer.waitFor(() -> rows.getChildCount() == 3 && adapter.GetList().size() == 6);
        assertEquals("全部 • 全部 • 全部", text(a.getWindow().getDecorView(), R.id.leiTextView));

        // Binding the footer loads pages of 6, 6 and 2 items, and the list of 14 then shows the
        // end message in its footer at position 14.
        row(grid, 6);
        TestServer.waitFor(() -> adapter.GetList().size() == 12);
        row(grid, 12);
        TestServer.waitFor(() -> adapter.GetList().size() == 14);
        View footer = row(grid, 14);
        TestServer.waitFor(() -> footer.findViewById(R.id.tishi).getVisibility() == View.VISIBLE);

        // Choosing position 4 in filter row 0 and then position 2 in row 1 narrows the list to 4
        // comics and then to 2, and the label follows both choices.
        row((RecyclerView) rows.getChildAt(0), 4).performClick();
        TestServer.waitFor(() -> adapter.GetList().size() == 4);
        assertEquals("龙之书库", adapter.GetList().get(0).title);
        row((RecyclerView) rows.getChildAt(1), 2).performClick();
        TestServer.waitFor(() -> adapter.GetList().size() == 2);
        assertEquals("魔法学院的旁听生", adapter.GetList().get(0).title);
        assertEquals("森林的守夜人", adapter.GetList().get(1).title);
        assertEquals("奇幻 • 完结 • 全部", text(a.getWindow().getDecorView(), R.id.leiTextView));

        // Position 1 in row 2 matches nothing and shows the not view with its message; position 0
        // then brings back the 2 results and hides that view.
        row((RecyclerView) rows.getChildAt(2), 1).performClick();
        View error = a.findViewById(R.id.not);
        TestServer.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("没找到任何结果，请重置筛选条件", text(error, R.id.erroTitle));

        row((RecyclerView) rows.getChildAt(2), 0).performClick();
        TestServer.waitFor(() -> adapter.GetList().size() == 2 && error.getVisibility() == View.GONE);
        // Row 1 of the filtered grid is c14.
        row(grid, 1).performClick();
        assertEquals("c14", started(a, DetailsActivity.class).id);
    }

    @Test
    public void details() {
        // A stored history row for c04 at chapter 2 must make the details screen mark chapter 2.
        CartoonLiShiData read = new CartoonLiShiData();
        read.setKey("comic|c04");
        read.setCartoonData(comic("c04"));
        read.setPosition(2);
        db(CartoonLiShiData.class).add(read);

        CartoonData data = comic("c04");
        data.title = "龙之书库";
        Intent intent = new Intent().putExtra("data", data);
        DetailsActivity a = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        RecyclerView rv = a.findViewById(R.id.RecyclerView);
        Details_adapter adapter = (Details_adapter) rv.getAdapter();
        // Six chapters load, and the header fields are filled from the server's data.
        TestServer.waitFor(() -> adapter.getItemCount() == 6);
        assertEquals("白石", text(a.getWindow().getDecorView(), R.id.zuozheView));
        assertEquals("奇幻", text(a.getWindow().getDecorView(), R.id.leixingView));
        assertEquals("藏在山中的书库里，每一本书都封印着一条龙。", text(a.getWindow().getDecorView(), R.id.jianjieView));
        assertEquals("共6章", text(a.getWindow().getDecorView(), R.id.gongView));
        assertEquals(2, adapter.getThisPosition());
        // The marked chapter's label is opaque white.
        assertEquals(0xFFFFFFFF, ((TextView) row(rv, 2).findViewById(R.id.TextView)).getCurrentTextColor());

        LinearLayoutManager manager = (LinearLayoutManager) rv.getLayoutManager();
        // Each toggle flips the layout manager's reverse flag and switches the zhengxu label.
        a.findViewById(R.id.qiehuan).performClick();
        assertEquals("正序", text(a.getWindow().getDecorView(), R.id.zhengxu));
        assertTrue(manager.getReverseLayout());
        a.findViewById(R.id.qiehuan).performClick();
        assertEquals("倒序", text(a.getWindow().getDecorView(), R.id.zhengxu));
        assertFalse(manager.getReverseLayout());

        // The shelf button toggles: adding stores a row under comic|c04 that holds the full data
        // with its title, and removing deletes that row.
        Button shelf = a.findViewById(R.id.jiaru);
        assertEquals("加入书架", shelf.getText().toString());
        shelf.performClick();
        assertEquals("移除书架", shelf.getText().toString());
        assertEquals("龙之书库", ((CartoonShuJia) db(CartoonShuJia.class).query("key", "comic|c04").get(0)).getCartoonData().title);
        shelf.performClick();
        assertEquals("加入书架", shelf.getText().toString());
        assertEquals(0, db(CartoonShuJia.class).getAll().size());

        // Start reading resumes at the stored chapter 2; the chosen index and all 6 chapters are
        // handed over in ReadActivityList's static fields.
        a.findViewById(R.id.kaishi).performClick();
        started(a, ReadActivity.class);
        assertEquals(2, ReadActivityList.position);
        assertEquals(6, ReadActivityList.list.size());
        // Tapping chapter row 4 opens the reader at index 4.
        row(rv, 4).performClick();
        started(a, ReadActivity.class);
        assertEquals(4, ReadActivityList.position);
        assertEquals("第5话 龙语", ReadActivityList.list.get(4).title);
    }

    /**
     * Opens the menu with the button, taps the tile at the given position and expects the menu to
     * hide again.
     */
    private static void menu(ReadActivity a, int tile) {
        a.findViewById(R.id.Button).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.centerView).getVisibility());
        row(a.findViewById(R.id.siRecyclerView), tile).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.centerView).getVisibility());
    }

    @Test
    public void read() throws Exception {
        // ReadActivity takes its comic, chapter list and index from these static fields, so they
        // must be set before the activity is built; the list comes straight from the parser.
        ReadActivityList.cartoonData = comic("c04");
        ReadActivityList.cartoonData.title = "龙之书库";
        ReadActivityList.list = CartoonTransManager.getInstance().cartoonParse.GetDetailData(comic("c04")).chapterList;
        ReadActivityList.position = 4;
        ReadActivity a = Robolectric.buildActivity(ReadActivity.class).setup().get();
        RecyclerView pages = a.findViewById(R.id.RecyclerView);
        Read_adapter adapter = (Read_adapter) pages.getAdapter();
        // Chapter 4 has 3 pages, and opening it records history for the comic with that chapter's
        // index and title.
        TestServer.waitFor(() -> adapter.GetList().size() == 3);
        assertTrue(adapter.GetList().get(0).endsWith("/img/comic_c04_4_0.png"));
        CartoonLiShiData history = (CartoonLiShiData) db(CartoonLiShiData.class).query("key", "comic|c04").get(0);
        assertEquals(4, history.getPosition());
        assertEquals("第5话 龙语", history.getPositionTitle());

        // chapter index 4 is past this chapter's 3 pages: the labels still follow the chapter
        SeekBar seekBar = a.findViewById(R.id.SeekBar);
        // Progress counts from zero while the label counts from one, so progress 1 over 3 pages
        // reads 2 / 3.
        seekBar.setProgress(1);
        assertEquals("第5话 龙语", text(a.getWindow().getDecorView(), R.id.TextView1));
        assertEquals("2 / 3", text(a.getWindow().getDecorView(), R.id.TextView2));

        // Next chapter loads index 5 with 6 pages; a second tap at the last chapter only shows a
        // toast.
        a.findViewById(R.id.xiayizhang).performClick();
        TestServer.waitFor(() -> adapter.GetList().size() == 6);
        assertEquals(5, ReadActivityList.position);
        a.findViewById(R.id.xiayizhang).performClick();
        assertEquals("已经是最后一章了哟！", ShadowToast.getTextOfLatestToast());
        LinearLayoutManager pageManager = (LinearLayoutManager) pages.getLayoutManager();
        assertTrue(pageManager.findLastVisibleItemPosition() < 3);
        // setProgress alone does not deliver the stop-tracking callback, so the test calls the
        // listener itself; the reader must then scroll until page 3 is on screen.
        seekBar.setProgress(3);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        TestServer.waitFor(() -> pageManager.findFirstVisibleItemPosition() <= 3 && pageManager.findLastVisibleItemPosition() >= 3);
        // Previous chapter goes back to index 4 with its 3 pages.
        a.findViewById(R.id.shangyizhang).performClick();
        TestServer.waitFor(() -> adapter.GetList().size() == 3);
        assertEquals(4, ReadActivityList.position);

        // Tile 0 opens a dialog that lists the 6 chapters; picking its first row closes the dialog
        // and loads chapter 0.
        menu(a, 0);
        Dialog mulu = ShadowDialog.getLatestDialog();
        assertEquals("共6章", ((TextView) mulu.findViewById(R.id.gongView)).getText().toString());
        row((RecyclerView) mulu.findViewById(R.id.RecyclerView), 0).performClick();
        assertFalse(mulu.isShowing());
        TestServer.waitFor(() -> adapter.GetList().size() == 3 && ReadActivityList.position == 0);

        // Tile 1 empties the pages at once and then reloads the same chapter, still at index 0.
        menu(a, 1);
        assertEquals(0, adapter.GetList().size());
        TestServer.waitFor(() -> adapter.GetList().size() == 3);
        assertEquals(0, ReadActivityList.position);

        // Tile 2 toggles the huyan overlay between the tinted colour and a colour of zero.
        menu(a, 2);
        assertEquals(0x30c7edcc, ((ColorDrawable) a.findViewById(R.id.huyan).getBackground()).getColor());
        menu(a, 2);
        assertEquals(0, ((ColorDrawable) a.findViewById(R.id.huyan).getBackground()).getColor());

        // Tile 3 opens the settings dialog. jia raises the value shown as 40% to 50, stored under
        // huaBFB in the config preferences, and switching the checked switch off stores -1 under
        // ishuaSwitch.
        menu(a, 3);
        Dialog settings = ShadowDialog.getLatestDialog();
        assertEquals("自动翻页距离 40%", ((TextView) settings.findViewById(R.id.fanTextView)).getText().toString());
        settings.findViewById(R.id.jia).performClick();
        assertEquals("50", Mytool.dqsz("com.valberex", a, "config", "huaBFB"));
        Switch auto = settings.findViewById(R.id.Switch);
        assertTrue(auto.isChecked());
        auto.performClick();
        assertEquals("-1", Mytool.dqsz("com.valberex", a, "config", "ishuaSwitch"));
    }

    @Test
    public void shelfAndHistory() throws Exception {
        // Both comics go into the shelf table and the history table, with c02 added last.
        for (String id : new String[]{"c01", "c02"}) {
            CartoonShuJia shelf = new CartoonShuJia();
            shelf.setKey("comic|" + id);
            shelf.setCartoonData(comic(id));
            db(CartoonShuJia.class).add(shelf);
            CartoonLiShiData read = new CartoonLiShiData();
            read.setKey("comic|" + id);
            read.setCartoonData(comic(id));
            read.setPosition(1);
            read.setPositionTitle("第2话 " + id);
            db(CartoonLiShiData.class).add(read);
        }

        ShuJiaActivity shelf = Robolectric.buildActivity(ShuJiaActivity.class).setup().get();
        RecyclerView rv = shelf.findViewById(R.id.RecyclerView);
        ShuJia_item_adapter shelfRows = (ShuJia_item_adapter) rv.getAdapter();
        // The shelf lists the most recently added comic first, so c02 is row 0.
        assertEquals("c02", shelfRows.GetList().get(0).getCartoonData().id);
        row(rv, 0).performClick();
        assertEquals("c02", started(shelf, DetailsActivity.class).id);
        // Deleting row 0 removes c02 from both the adapter and the table; clearing then empties
        // the table and shows the not view and a toast.
        row(rv, 0).findViewById(R.id.delete).performClick();
        assertEquals(1, shelfRows.GetList().size());
        assertEquals("c01", ((CartoonShuJia) db(CartoonShuJia.class).getAll().get(0)).getCartoonData().id);
        shelf.findViewById(R.id.qingchu).performClick();
        assertEquals(0, db(CartoonShuJia.class).getAll().size());
        assertEquals(View.VISIBLE, shelf.findViewById(R.id.not).getVisibility());
        assertEquals("已清空书架", ShadowToast.getTextOfLatestToast());

        LiShiActivity history = Robolectric.buildActivity(LiShiActivity.class).setup().get();
        rv = history.findViewById(R.id.RecyclerView);
        LiShi_item_adapter historyRows = (LiShi_item_adapter) rv.getAdapter();
        // History also lists c02 first, labelled with its stored chapter title, and row 1 is c01.
        assertEquals("观看至：第2话 c02", text(row(rv, 0), R.id.shuoming));
        row(rv, 1).performClick();
        assertEquals("c01", started(history, DetailsActivity.class).id);
        row(rv, 0).findViewById(R.id.delete).performClick();
        assertEquals(1, historyRows.GetList().size());
        assertEquals("观看至：第2话 c01", text(row(rv, 0), R.id.shuoming));
        history.findViewById(R.id.qingchu).performClick();
        assertEquals(0, db(CartoonLiShiData.class).getAll().size());
        assertEquals(View.VISIBLE, history.findViewById(R.id.not).getVisibility());

        // A worker's table holds while the main thread picks another, as a history save beside the shelf button.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        // get() blocks until the worker has chosen its table, so that choice is in place before
        // the main thread switches its own selection to the shelf and adds a row.
        worker.submit(() -> OrmCartoonDBController.getInstance().SetBaseDao(CartoonLiShiData.class)).get();
        db(CartoonShuJia.class).add(new CartoonShuJia());
        // The same single worker thread reads with its history selection still in force; that
        // table was cleared above, so the shelf row just added is not seen.
        assertTrue(worker.submit(() -> OrmCartoonDBController.getInstance().getAll().isEmpty()).get());
        worker.shutdown();
    }
}
