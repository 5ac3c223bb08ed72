/*
 * Robolectric tests that fix the order of a BaseTask subclass's steps and the thread each runs on.
 * EchoTask records every callback in steps. It holds its worker on a latch, so a test can delay
 * the work, and it notes the worker thread and whether delivery ran on the main looper. The async
 * test polls the main looper until the result arrives. The sync tests check two things: startSync
 * returns the value before delivery is queued, and a timeout cancels the task, returns null and
 * delivers nothing.
 */
package com.weldanor.libasynctask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
// library code: it needs no app state
@Config(application = Application.class)
public class BaseTaskTest {

    /** Answers the url it was started with, from a worker thread, after an optional wait. */
    static class EchoTask extends BaseTask<String> {
        /**
         * Each callback appends here, so a test can compare the whole sequence, including the
         * "caller" entry that the sync test inserts itself.
         */
        final List<String> steps = new ArrayList<>();
        /**
         * A count of 0 lets call() go on at once; a count of 1 that nothing counts down keeps it
         * waiting until the 5-second bound.
         */
        final CountDownLatch release;
        /**
         * Written by the worker in call() and read afterwards by the test thread, hence volatile.
         */
        volatile Thread worker;
        boolean deliveredOnMain;
        boolean cancelCalled;

        EchoTask(CountDownLatch release) {
            this.release = release;
        }

        @Override
        public void setUiBeforeLoading() {
            steps.add("before");
        }

        @Override
        public String call() {
            worker = Thread.currentThread();
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // An interrupt, as cancel(true) may cause, ends the work with null rather than an
                // echo.
                return null;
            }
            return "echo " + getUrlString();
        }

        @Override
        public void setDataAfterLoading(String result) {
            // False unless delivery runs on the main looper; the timeout test expects it to stay
            // false.
            deliveredOnMain = Looper.myLooper() == Looper.getMainLooper();
            steps.add(result);
        }

        @Override
        public void cancel(boolean mayInterruptIfRunning) {
            // Flag set before delegating, so the test can see that startSync's timeout went
            // through this override.
            cancelCalled = true;
            super.cancel(mayInterruptIfRunning);
        }
    }

    @Test
    public void asyncResultReachesSetDataAfterLoadingOnTheMainThread() throws Exception {
        EchoTask task = new EchoTask(new CountDownLatch(0));
        task.startAsync("https://host/a");
        assertEquals("before", task.steps.get(0));
        // Up to 500 rounds 10 ms apart, about 5 seconds, idling the paused main looper each time
        // so a result posted from the worker runs; it stops once the result is in.
        for (int i = 0; i < 500 && task.steps.size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("before", "echo https://host/a"), task.steps);
        assertTrue(task.deliveredOnMain);
        assertTrue(task.worker != Thread.currentThread());
    }

    @Test
    public void syncCallFromTheMainThreadReturnsFirstAndDeliversThroughTheLooperAfterTheCaller() {
        EchoTask task = new EchoTask(new CountDownLatch(0));
        assertEquals("echo https://host/b", task.startSync("https://host/b", 5000));
        // Added after startSync returned but before the looper is idled, so the expected order
        // shows the result is posted to the looper, not delivered inside startSync.
        task.steps.add("caller");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("before", "caller", "echo https://host/b"), task.steps);
        assertTrue(task.deliveredOnMain);
        assertTrue(task.worker != Thread.currentThread());
    }

    @Test
    public void syncCallThatTimesOutIsCancelledAndDeliversNothing() {
        EchoTask task = new EchoTask(new CountDownLatch(1));
        // The latch of 1 is never released, so the 100 ms limit passes first and null is the
        // answer.
        assertNull(task.startSync("https://host/c", 100));
        assertTrue(task.cancelCalled);
        assertTrue(task.isCancelled());
        assertEquals(List.of("before"), task.steps);
        assertFalse(task.deliveredOnMain);
    }
}
