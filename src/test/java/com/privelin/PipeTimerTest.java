/*
 * Robolectric tests for two helpers. CreatePipe runs onStart on a worker thread and delivers
 * onNext or onError on the main looper. MyTimer counts whole seconds with progress callbacks and
 * then fires its time-out.
 */
package com.privelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
public class PipeTimerTest {

    /** Work runs off the main thread; its result, or its exception, arrives on the main looper. */
    @Test
    public void createPipeWorksOffMainAndAnswersOnMain() {
        final List<String> seen = new CopyOnWriteArrayList<>();
        // Two runs share one list: first a success, then a failure.
        for (final boolean fail : new boolean[]{false, true}) {
            CreatePipe.getInstance().Create(new CreatePipe.CreatePipeObserver() {
                @Override
                public Object onStart(CreatePipe.mThread mt) throws Exception {
                    seen.add("start main=" + (Looper.myLooper() == Looper.getMainLooper()));
                    // The exception thrown here must reach onError with its message intact.
                    if (fail) throw new Exception("boom");
                    return 42;
                }

                @Override
                public void onNext(Object res) {
                    seen.add("next " + res + " main=" + (Looper.myLooper() == Looper.getMainLooper()));
                }

                @Override
                public void onError(Exception e) {
                    seen.add("error " + e.getMessage() + " main=" + (Looper.myLooper() == Looper.getMainLooper()));
                }
            });
            // The lists are cumulative: 2 entries after the success run, 4 after the failure run.
            // Each run is finished before the next starts, so the order is fixed.
            TestServer.waitFor(() -> seen.size() == (fail ? 4 : 2));
        }
        assertEquals(List.of("start main=false", "next 42 main=true", "start main=false", "error boom main=true"), seen);
    }

    /** With 2 seconds: one progress tick, then the time-out, then nothing more; the count is reset. */
    @Test
    public void myTimerCountsThenTimesOut() throws Exception {
        final List<String> ticks = new CopyOnWriteArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        MyTimer timer = new MyTimer();
        // With a length of 2, the expected sequence is one progress call 1/2 and then the
        // time-out.
        timer.start(2, new MyTimer.CallBack() {
            @Override
            public void timeOut_thread() {
                ticks.add("timeout");
                done.countDown();
            }

            @Override
            public void progress(int total, int index) {
                ticks.add(index + "/" + total);
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // This extra wait gives any late tick a chance to appear in the list, where the next
        // assertion would catch it.
        Thread.sleep(1200);
        assertEquals(List.of("1/2", "timeout"), ticks);
        // index is read directly, from the same package, and must be back to 0 after the time-out.
        assertEquals(0, timer.index);
    }
}
