/*
 * Creates each DpsDownloadRunnable with its task and generation, then fills its injected fields
 * from the application graph, so the runnable has its HTTP and file helpers before it runs.
 */
package com.cyviren.travelbrochures.downloadmanager;

import dagger.ObjectGraph;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Makes the runnables of DpsDownloadManager, injected through the application graph.
 */
@Singleton
public class DpsDownloadRunnableFactory {

    @Inject
    ObjectGraph _applicationGraph;

    @Inject
    public DpsDownloadRunnableFactory() {
    }

    public DpsDownloadRunnable create(DpsDownloadTask task, int generation) {
        DpsDownloadRunnable runnable = new DpsDownloadRunnable(task, generation);
        _applicationGraph.inject(runnable);
        return runnable;
    }
}
