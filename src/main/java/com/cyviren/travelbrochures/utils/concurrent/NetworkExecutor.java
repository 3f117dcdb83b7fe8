package com.cyviren.travelbrochures.utils.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The executor for network requests. A fixed pool keeps the number of parallel connections small;
 * further requests wait in its queue.
 */
@Singleton
public class NetworkExecutor implements Executor {

    private static final int THREAD_COUNT = 4;

    private final ExecutorService _executor = Executors.newFixedThreadPool(THREAD_COUNT,
            ThreadUtils.getNamedThreadFactory("NetworkExecutor"));

    @Inject
    public NetworkExecutor() {
    }

    @Override
    public void execute(Runnable runnable) {
        _executor.execute(runnable);
    }
}
