/*
 * Starts the app as a user would and checks that the first screen shows loaded music content with
 * the shared play bar in place. Two clicks then bring up the video and comic layouts, and each
 * must show loaded lists. items and anyItems give TestServer.waitFor something to poll for loaded
 * data, and screenshot renders the decor view into a PNG after each step.
 */
package com.weldatra.heyou.jayca.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.weldatra.heyou.jayca.R;
import com.weldatra.heyou.jayca.utils.PlayControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import testutil.TestServer;

/**
 * The app's start, as a user opens it: the Application (made by Robolectric from the manifest),
 * then MainActivity against the content server. Saves a screenshot of each tab under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void opensOnMusicThenVideoAndComics() throws Exception {
        TestServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View layout1 = activity.findViewById(R.id.layout1);
        View layout2 = activity.findViewById(R.id.layout2);
        View layout3 = activity.findViewById(R.id.layout3);

        // Waits for RecyclerView_tuijian to hold items, then expects the first layout shown, the
        // second hidden and a view in the playbar slot.
        TestServer.waitFor(() -> items(layout1.findViewById(R.id.RecyclerView_tuijian)) > 0);
        assertEquals(View.VISIBLE, layout1.getVisibility());
        assertEquals(View.GONE, layout2.getVisibility());
        assertNotNull(((ViewGroup) activity.findViewById(R.id.music_playbar)).getChildAt(0));
        // The slot's first child must be the very view held by PlayControl's instance.
        assertEquals(PlayControl.getInstance(activity).playBarView, ((ViewGroup) activity.findViewById(R.id.music_playbar)).getChildAt(0));
        screenshot(activity, "tab1-music");

        activity.findViewById(R.id.b2).performClick();
        assertEquals(View.VISIBLE, layout2.getVisibility());
        assertEquals(View.GONE, layout1.getVisibility());
        // No list of the video layout is named here, so any shown RecyclerView with items counts
        // as loaded.
        TestServer.waitFor(() -> anyItems(layout2));
        screenshot(activity, "tab2-video");

        activity.findViewById(R.id.b3).performClick();
        assertEquals(View.VISIBLE, layout3.getVisibility());
        TestServer.waitFor(() -> items(layout3.findViewById(R.id.RecyclerView)) > 0);
        screenshot(activity, "tab3-comics");
        assertTrue(activity.findViewById(R.id.b3ImageView).isSelected());
    }

    /**
     * Returns zero while no adapter is set, so polling can begin before the screen attaches one.
     */
    static int items(View recyclerView) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) recyclerView).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** Whether any RecyclerView below the view shows items. */
    static boolean anyItems(View view) {
        // A RecyclerView counts only if it and every ancestor are visible and it has items; its
        // own children are not searched.
        if (view instanceof RecyclerView) {
            return view.isShown() && items(view) > 0;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (anyItems(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    static void screenshot(MainActivity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Needs a laid-out decor view, since a zero width or height makes createBitmap throw.
        // NATIVE graphics makes the draw produce real pixels, and the qualifiers fix the screen at
        // 360 by 640 dp, two pixels per dp at xhdpi.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The folder is resolved against the working directory; PNG is lossless, so the quality of
        // 100 has no effect.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File("target", name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
