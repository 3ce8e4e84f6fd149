/*
 * Checks, under Robolectric, that the application built from the manifest has finished its startup
 * work: it is an instance of app, it stored itself in app.application, TTAdSdk reports init
 * success, and the music, video and transfer singletons have their parse, HTTP and main-class
 * fields set.
 */
package com.weldatra.heyou.jayca.init;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.privelin.TransferConfiguration;
import com.video.interfaces.VideoTransManager;
import com.weldatra.heyou.jayca.interfaces.MusicTransManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Application that Robolectric makes from the manifest has run its start. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startRunsEveryInit() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof app);
        // assertSame checks identity, not equality, so the static field must hold the very
        // instance Robolectric created.
        assertSame(RuntimeEnvironment.getApplication(), app.application);
        assertTrue(TTAdSdk.isInitSuccess());
        assertNotNull(MusicTransManager.getInstance().musicParse);
        assertNotNull(MusicTransManager.getInstance().musicHttpInterface);
        assertNotNull(VideoTransManager.getInstance().videoParse);
        assertNotNull(TransferConfiguration.GptMainClass);
        assertNotNull(TransferConfiguration.ShortvideoMainClass);
    }
}
