package com.cyviren.travelbrochures.downloadmanager;

import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.utils.NameValuePair;
import com.cyviren.travelbrochures.utils.concurrent.NetworkExecutor;
import com.google.common.collect.Interner;
import com.google.common.collect.Interners;

import java.io.File;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Runs file downloads over HTTP. A task is made with createTask and run with start, either on the
 * calling thread or on the network executor (a few at a time). Paused tasks can be started again.
 */
@Singleton
public class DpsDownloadManager {

    private static final Interner<String> FILE_LOCKS = Interners.newWeakInterner();

    @Inject
    DpsDownloadRunnableFactory _runnableFactory;

    @Inject
    NetworkExecutor _networkExecutor;

    @Inject
    public DpsDownloadManager() {
    }

    /**
     * The lock of a download's file. Two operations may fetch the same file at once: their runs
     * (which share the part file and the finished file) take turns under it.
     */
    public static Object getFileLock(File file) {
        return FILE_LOCKS.intern(file.getPath());
    }

    /**
     * @param url      what to GET
     * @param tempFile where the body is written while it downloads
     * @param file     where the body goes once complete; its directory is created when needed
     * @param md5      the md5 the body must have, or null
     * @param headers  request headers, or null
     * @param listener told of status changes and progress, or null
     */
    public DpsDownloadTask createTask(String url, File tempFile, File file, String md5, List<NameValuePair> headers,
                                      DpsDownloadTask.Listener listener) {
        return new DpsDownloadTask(url, headers, tempFile, file, md5, listener);
    }

    /**
     * Starts a new or paused task. With async false the download runs on the calling thread and is
     * over when this returns. Returns false if the task was running or done already.
     */
    public boolean start(DpsDownloadTask task, boolean async) {
        Integer generation = task.prepareStart();
        if (generation == null) {
            return false;
        }
        DpsLog.v(DpsLogCategory.CONTENT_DOWNLOAD, "Starting download %s", task);
        DpsDownloadRunnable runnable = _runnableFactory.create(task, generation);
        if (async) {
            _networkExecutor.execute(runnable);
        } else {
            runnable.run();
        }
        return true;
    }

    /**
     * Marks a task SUCCEEDED without downloading it, for a file that is already in place.
     */
    public boolean succeedWithoutDownload(DpsDownloadTask task) {
        if (task.finishWithoutRun(DpsDownloadTaskStatus.SUCCEEDED)) {
            task.dispatchStatusChanged();
            return true;
        }
        return false;
    }

    /**
     * Stops a pending or running task so that it can be started again later.
     */
    public boolean pause(DpsDownloadTask task) {
        if (task.pause()) {
            task.dispatchStatusChanged();
            return true;
        }
        return false;
    }

    /**
     * Stops a task for good.
     */
    public boolean cancel(DpsDownloadTask task) {
        if (task.cancel()) {
            task.dispatchStatusChanged();
            return true;
        }
        return false;
    }
}
