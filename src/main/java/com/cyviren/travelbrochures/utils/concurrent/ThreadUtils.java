package com.cyviren.travelbrochures.utils.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Main-thread helpers and thread naming.
 */
@Singleton
public class ThreadUtils {

    private Handler _mainHandler;

    @Inject
    public ThreadUtils() {
    }

    /**
     * A factory whose threads are named "name-1", "name-2", ...
     */
    public static ThreadFactory getNamedThreadFactory(final String name) {
        return new ThreadFactory() {
            private final AtomicInteger _count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable runnable) {
                return new Thread(runnable, name + "-" + _count.incrementAndGet());
            }
        };
    }

    public boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Runs the runnable now when called on the main thread, otherwise posts it to the main thread.
     */
    public void runOnUiThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }

    /**
     * Always posts, even from the main thread. With atFrontOfQueue the runnable goes ahead of
     * everything already queued and the delay is ignored.
     */
    public void postOnUiThread(Runnable runnable, long delayMillis, boolean atFrontOfQueue) {
        if (atFrontOfQueue) {
            getMainHandler().postAtFrontOfQueue(runnable);
        } else {
            getMainHandler().postDelayed(runnable, delayMillis);
        }
    }

    private synchronized Handler getMainHandler() {
        if (_mainHandler == null) {
            _mainHandler = new Handler(Looper.getMainLooper());
        }
        return _mainHandler;
    }
}
