/*
 * Drives the chat screen of MainActivity against TestServer, with the message table emptied before
 * each test so stored rows start at zero. Helpers write rows straight through OrmGptDBController,
 * open the activity and wait for shouView1 to show, which the tests treat as the idle state that
 * accepts input. The tests then check both the adapter's list, whose first row is the greeting,
 * and the database, which holds only the exchanged messages.
 */
package com.white.whoring.gpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.privelin.Mytool;
import com.privelin.TransferConfiguration;
import com.white.whoring.gpt.activity.MainActivity;
import com.white.whoring.gpt.adapter.msg_rv_item_adapter;
import com.white.whoring.gpt.data.MsgData;
import com.white.whoring.gpt.data.OrmGptDBController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
public class GptChatTest {
    /**
     * Expected text of the reply row after a failed request; it is compared whole, so it must
     * match the app's string exactly.
     */
    private static final String ERROR = "发送信息出错o(╥﹏╥)o，请重新发送，或者换个问题试下，也可以点击顶部切换线路图标，进行线路的切换后再重新发送。";
    private MainActivity a;

    @Before
    public void setUp() {
        TestServer.start();
        db().deleteAll();
    }

    /**
     * Points the shared controller at the MsgData table on every call, so no helper depends on
     * which table it was last set to.
     */
    private static OrmGptDBController db() {
        OrmGptDBController.getInstance().SetBaseDao(MsgData.class);
        return OrmGptDBController.getInstance();
    }

    private static List<MsgData> stored() {
        return db().getAll();
    }

    private void store(boolean me, String msg) {
        MsgData d = new MsgData();
        d.setMe(me);
        d.setMsg(msg);
        db().add(d);
    }

    private void open() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the idle view, since the activity loads saved messages and becomes usable only
        // after setup returns.
        TestServer.waitFor(() -> a.findViewById(R.id.shouView1).getVisibility() == View.VISIBLE);
    }

    private List<MsgData> rows() {
        // Reads the adapter's backing list, which includes the greeting row, so a list index is
        // one higher than the matching database index.
        return ((msg_rv_item_adapter) ((RecyclerView) a.findViewById(R.id.RecyclerView)).getAdapter()).getList();
    }

    private String last() {
        return rows().get(rows().size() - 1).getMsg();
    }

    private void send(String text) {
        ((EditText) a.findViewById(R.id.EditText)).setText(text);
        // Clicking sendLayout is one send path; sendStreamsReplyAndSavesIt also sends through the
        // editor's send action.
        a.findViewById(R.id.sendLayout).performClick();
    }

    private boolean idle() {
        return a.findViewById(R.id.shouView1).getVisibility() == View.VISIBLE;
    }

    @Test
    public void openLoadsSavedMessagesUnderGreeting() {
        store(true, "你好");
        store(false, "你好，有什么要问的？");
        open();
        assertEquals(3, rows().size());
        assertTrue(rows().get(0).getMsg().startsWith("我啥都知道"));
        assertEquals("你好", rows().get(1).getMsg());
        assertTrue(rows().get(1).isMe());
        assertEquals("你好，有什么要问的？", last());
    }

    @Test
    public void sendStreamsReplyAndSavesIt() {
        open();
        // Whitespace-only input is refused with a toast and adds no row, so the list keeps only
        // the greeting.
        send("   ");
        assertEquals("发送内容不可以为空", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows().size());

        send("今天天气");
        assertEquals("今天天气", last());
        // While a reply is in progress, shouView2 is shown instead of the idle view.
        assertEquals(View.VISIBLE, a.findViewById(R.id.shouView2).getVisibility());
        TestServer.waitFor(this::idle);
        assertEquals(3, rows().size());
        assertTrue(last(), last().startsWith("【线路1】你问的是“今天天气”。这句话有4个字") && last().endsWith("“气天天今”。"));
        // The greeting is not stored: two rows, the question and the reply.
        assertEquals(2, stored().size());
        assertEquals(last(), stored().get(1).getMsg());

        EditText editText = a.findViewById(R.id.EditText);
        editText.setText("再见");
        editText.onEditorAction(EditorInfo.IME_ACTION_SEND);
        TestServer.waitFor(this::idle);
        assertTrue(last().contains("“再见”"));
        assertEquals(4, stored().size());

        // Nothing is expected to listen on port 1 of localhost, so the next request fails and the
        // error text takes the reply's place.
        TransferConfiguration.ServerHost = "http://127.0.0.1:1";
        send("失败的问题");
        TestServer.waitFor(this::idle);
        assertEquals(ERROR, last());
        // On failure only the question is stored: the count goes from 4 to 5, not 6, and the fifth
        // row is the question.
        assertEquals(5, stored().size());
        assertEquals("失败的问题", stored().get(4).getMsg());
    }

    @Test
    public void stopEndsReplyAndBringsInputBack() throws Exception {
        open();
        send("请把这一整句比较长的话原样重复一遍然后再倒过来念给我听，谢谢你啦朋友");
        // Waits for the first non-user row, so the stop click lands while the long reply is still
        // arriving.
        TestServer.waitFor(() -> !rows().get(rows().size() - 1).isMe());
        a.findViewById(R.id.stopsikao).performClick();
        assertTrue(idle());
        assertEquals(View.GONE, a.findViewById(R.id.shouView2).getVisibility());
        String partial = last();
        // Gives any late chunks time to arrive; the last row must still equal the text captured at
        // stop.
        Thread.sleep(300);
        TestServer.waitFor(() -> true);
        assertEquals(partial, last());
        // A stopped reply is not saved, leaving only the question.
        assertEquals(1, stored().size());
    }

    @Test
    public void switchLineIsSavedAndUsed() {
        open();
        TextView xianlu = a.findViewById(R.id.xianluTextView);
        assertEquals("1", xianlu.getText().toString());
        xianlu.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.RecyclerView);
        // The line list fills in after the dialog opens, hence the wait for three rows.
        TestServer.waitFor(() -> list.getChildCount() == 3);
        assertEquals("线路2（快速）", ((TextView) list.getChildAt(1).findViewById(R.id.TextView)).getText().toString());
        list.getChildAt(1).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("2", xianlu.getText().toString());
        // The choice is read back from stored settings through Mytool.dqsz with the package, file
        // and key shown.
        assertEquals("2", Mytool.dqsz("com.white.whoring.gpt", a, "congig", "xianlu"));
        send("换线了吗");
        TestServer.waitFor(this::idle);
        assertTrue(last(), last().startsWith("【线路2】收到“换线了吗”"));
    }

    @Test
    public void clearKeepsGreetingAndLongPressCopies() {
        store(true, "记住这句");
        open();
        RecyclerView rv = a.findViewById(R.id.RecyclerView);
        // Rows get view holders only after layout; position 1 is the stored message under the
        // greeting.
        TestServer.waitFor(() -> rv.findViewHolderForAdapterPosition(1) != null);
        rv.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("记住这句", cm.getText().toString());
        assertEquals("复制完毕！", ShadowToast.getTextOfLatestToast());

        // Clearing leaves only the greeting row in the list and nothing in the table.
        a.findViewById(R.id.deleteView).performClick();
        assertEquals(1, rows().size());
        assertTrue(last().startsWith("我啥都知道"));
        assertEquals(0, stored().size());
    }

    @Test
    public void drawerSharesAndSwitchesSendMode() {
        open();
        DrawerLayout drawer = a.findViewById(R.id.DrawerLayout);
        a.findViewById(R.id.menuView).performClick();
        // Lets the drawer's open animation run for a second of looper time before the frame is
        // computed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // what the next drawn frame does
        assertTrue(drawer.isDrawerVisible(Gravity.START));
        a.findViewById(R.id.fenxiang).performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        // Sharing goes through a chooser intent rather than straight to a target activity.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());

        Switch sw = a.findViewById(R.id.Switch);
        assertTrue(sw.isChecked());
        // sendxiugai toggles the same setting as the switch; both store sendTYPE as "0" or "1".
        a.findViewById(R.id.sendxiugai).performClick();
        assertFalse(sw.isChecked());
        assertEquals("0", Mytool.dqsz("com.white.whoring.gpt", a, "config", "sendTYPE"));
        sw.performClick();
        assertTrue(sw.isChecked());
        assertEquals("1", Mytool.dqsz("com.white.whoring.gpt", a, "config", "sendTYPE"));
    }
}
