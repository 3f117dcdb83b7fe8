package com.cyviren.travelbrochures.utils.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The shared executor for work off the main thread. Tasks run on it may block waiting for other
 * tasks run on it (operations wait for their sub-operations), so the pool is not bounded: each
 * task gets an idle thread or a new one.
 */
@Singleton
public class BackgroundExecutor implements Executor {

    private final ExecutorService _executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
            30, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
            ThreadUtils.getNamedThreadFactory("BackgroundExecutor"));

    @Inject
    public BackgroundExecutor() {
    }

    @Override
    public void execute(Runnable runnable) {
        _executor.execute(runnable);
    }
}
