/*
 * Checks MainActivity's back-key handling, a hidden tap gesture and the update prompt against
 * TestServer. Each test saves UpdateSide.version before it runs and restores it afterwards,
 * because one test raises that value. start() builds the activity and waits until access$000
 * reports true or an alert dialog appears, which are the two outcomes the update test tells apart.
 */
package com.weldatra.heyou.jayca.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.weldatra.heyou.jayca.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import contentserver.UpdateSide;
import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private int version;

    @Before
    public void setUp() {
        TestServer.start();
        version = UpdateSide.version;
    }

    @After
    public void tearDown() {
        UpdateSide.version = version;
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The wait accepts either outcome; a wait on only one of them would not be met when the
        // other one happens.
        TestServer.waitFor(() -> MainActivity.access$000(activity) || ShadowAlertDialog.getLatestAlertDialog() != null);
        return activity;
    }

    @Test
    public void backTwiceExitsAndBackClosesTheDrawerFirst() {
        MainActivity activity = start();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.layout1);
        drawer.openDrawer(Gravity.END, false);
        // With the end drawer open, back is consumed and must close the drawer without starting
        // the exit toast.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Steps the closing drawer at most 100 times, 20 ms of looper time each, so two seconds in
        // all.
        for (int i = 0; i < 100 && drawer.isDrawerOpen(Gravity.END); i++) {
            drawer.computeScroll(); // Robolectric draws no frames to move the closing drawer
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertFalse(drawer.isDrawerOpen(Gravity.END));
        assertNull(ShadowToast.getTextOfLatestToast());

        // With the drawer shut, the first back only shows the toast and the second finishes the
        // activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sixTapsAndLongPressOpenTheTestScreenButSevenDoNot() {
        MainActivity activity = start();
        View b2 = activity.findViewById(R.id.b2);
        // Seven taps and then a long press must start nothing, while a fresh activity given
        // exactly six taps and a long press starts TestActivity, so the count has to match six,
        // not merely reach it.
        for (int i = 0; i < 7; i++) {
            b2.performClick();
        }
        b2.performLongClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        MainActivity other = start();
        View b2Other = other.findViewById(R.id.b2);
        for (int i = 0; i < 6; i++) {
            b2Other.performClick();
        }
        b2Other.performLongClick();
        Intent intent = shadowOf(other).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void updateDialogOnlyForANewerVersion() {
        MainActivity same = start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(MainActivity.access$000(same));

        // A server version one above the saved value must leave a shown update dialog with
        // access$000 false; at the equal version there is no dialog and it is true.
        UpdateSide.version = version + 1;
        MainActivity newer = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("软件更新", shadowOf(dialog).getTitle().toString());
        assertFalse(MainActivity.access$000(newer));
    }
}
