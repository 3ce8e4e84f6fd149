/*
 * Checks that csj_init's launch helpers start each ad screen, and that the screen then finishes on
 * its own. The shared open helper builds a bare host activity and lets the given call start a
 * screen from it. It then builds that screen from the captured intent and drains the main looper
 * before checking that the screen finished.
 */
package com.selrevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class AdScreensTest {

    /** The host starts the ad screen; it loads and shows its ad (leaving the full.load mark), whose close finishes it. */
    private Activity open(Class<? extends Activity> screen, Consumer<Activity> go) {
        // The host has no content of its own; it is only the context whose started intents
        // Robolectric records.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        go.accept(host);
        // The screen must be the next activity started from the host and of the expected class; a
        // wrong class fails here, before anything else is built.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity ad = Robolectric.buildActivity(screen, intent).setup().get();
        // Runs every task queued on the main looper; the finish checked next has to happen within
        // that work.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ad.isFinishing());
        // closed by the ad, before the time-out that would show the exit button
        assertEquals(View.GONE, ad.findViewById(R.id.exitView).getVisibility());
        assertTrue(new File(ad.getFilesDir(), "full.load").exists());
        return ad;
    }

    @Test
    public void interstitialOpensShowsAndCloses() {
        Activity ad = open(ChaActivity.class, h -> csj_init.goCha(h, csj_init.cha2));
        // The second argument given to goCha arrives at the screen as its codeId extra.
        assertEquals(csj_init.cha2, ad.getIntent().getStringExtra("codeId"));
    }

    @Test
    public void rewardAdOpensPortraitShowsAndCloses() {
        Activity ad = open(JLActivity.class, h -> csj_init.goJL(h, true));
        // When goJL is called with true, its screen requests portrait orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ad.getRequestedOrientation());
    }
}
