/*
 * Checks ThreadUtils' main-thread test and its two ways of running work on the UI thread under
 * Robolectric, where the test method runs on the main looper's thread. Code that must run
 * elsewhere goes through onBackgroundThread. Posted runnables run only when the test drains the
 * main looper with shadowOf(...).idle() or idleFor(). The assertions before and after those calls
 * therefore show what ran at once and what was queued. record tags each run with @main or @other,
 * so a test can see which thread ran it.
 */
package com.cyviren.travelbrochures.utils.concurrent;

import android.app.Application;
import android.os.Looper;

import com.cyviren.travelbrochures.utils.performance.DpsUIThreadCatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// A plain Application: these tests need Android classes, not the app's start-up.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThreadUtilsTest {

    private final ThreadUtils _threadUtils = new ThreadUtils();
    private final List<String> _runs = new ArrayList<String>();

    private <T> T onBackgroundThread(Callable<T> callable) throws Exception {
        // A fresh single-thread executor per call gives a thread that is never the main looper's
        // thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            // get rethrows a failure of the callable as ExecutionException and gives up with
            // TimeoutException after five seconds; either one fails the test.
            return executor.submit(callable).get(5, TimeUnit.SECONDS);
        } finally {
            // Lets the executor's thread end once its one task is done, so no executor outlives
            // the call.
            executor.shutdown();
        }
    }

    private Runnable record(final String name) {
        return new Runnable() {
            @Override
            public void run() {
                // Compares the current thread's Looper with the main Looper; a plain executor
                // thread has no Looper, so it gets "@other".
                _runs.add(name + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : "@other"));
            }
        };
    }

    @Test
    public void isMainThreadOnlyOnTheMainThread() throws Exception {
        assertTrue(_threadUtils.isMainThread());
        assertFalse(onBackgroundThread(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return _threadUtils.isMainThread();
            }
        }));
    }

    @Test
    public void runOnUiThreadRunsAtOnceOnMainAndPostsFromOtherThreads() throws Exception {
        // Called on the main thread, the runnable runs before runOnUiThread returns.
        _threadUtils.runOnUiThread(record("direct"));
        assertEquals(List.of("direct@main"), _runs);

        onBackgroundThread(new Callable<Void>() {
            @Override
            public Void call() {
                _threadUtils.runOnUiThread(record("posted"));
                return null;
            }
        });
        // From the background thread the runnable was only posted, so it has not run yet.
        assertEquals(1, _runs.size());

        // Draining the main looper runs the posted runnable on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("direct@main", "posted@main"), _runs);
    }

    @Test
    public void postOnUiThreadWaitsForTheDelayOrGoesFirst() {
        _threadUtils.postOnUiThread(record("delayed"), 100, false);
        _threadUtils.postOnUiThread(record("queued"), 0, false);
        _threadUtils.postOnUiThread(record("front"), 0, true);
        // Even with a zero delay, postOnUiThread only queues; nothing runs until the looper is
        // drained.
        assertTrue(_runs.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        // "front" was posted last but with the front flag, so it runs ahead of "queued". "delayed"
        // is not yet due, and idle() leaves it waiting.
        assertEquals(List.of("front@main", "queued@main"), _runs);

        // Moving the looper's clock forward 100 ms makes "delayed" due.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertEquals(List.of("front@main", "queued@main", "delayed@main"), _runs);
    }

    @Test
    public void uiThreadCatcherReportsOnlyTheMainThread() throws Exception {
        assertTrue(DpsUIThreadCatcher.catchMeIfYouCan());
        // The same check from the executor thread is expected to report false.
        assertFalse(onBackgroundThread(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DpsUIThreadCatcher.catchMeIfYouCan();
            }
        }));
    }
}
