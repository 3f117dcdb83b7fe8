package com.cyviren.travelbrochures.operation;

import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.downloadmanager.DpsDownloadManager;
import com.cyviren.travelbrochures.downloadmanager.DpsDownloadTask;
import com.cyviren.travelbrochures.downloadmanager.DpsDownloadTaskStatus;
import com.cyviren.travelbrochures.model.Purgeable;
import com.cyviren.travelbrochures.operation.purge.PurgeManager;
import com.cyviren.travelbrochures.utils.FileUtils;
import com.cyviren.travelbrochures.utils.NameValuePair;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Downloads a list of files of one purgeable. Subclasses start the downloads in startDownloads
 * through prepareAndStartDownload; each file is written under the temp root and moved to the same
 * relative path under the root as soon as it is complete, before its task reports SUCCEEDED (so a
 * finished file can be read while the others still download). doWork returns when every file is in
 * place, and fails with the first failed download's throwable.
 *
 * Task results are handled on the doWork thread, after startDownloads has returned, so
 * onDownloadTaskSuccess always runs there. A file whose md5 is given and which is already in the
 * root with that md5 is not downloaded again.
 *
 * Pausing the operation pauses its downloads (they start again from the first byte on resume);
 * cancelling it cancels them.
 */
public abstract class FileListDownloadOperation extends Operation<OperationProgress> {

    /**
     * Hears of the byte progress of download operations, e.g. to sum up the progress of several.
     */
    public interface DownloadTaskProgressListener {
        /**
         * The operation found that it has this many more bytes to download.
         */
        void onDownloadSizeAdded(FileListDownloadOperation operation, long bytes);

        /**
         * The operation downloaded this many more bytes.
         */
        void onBytesDownloaded(FileListDownloadOperation operation, long bytes);
    }

    private static final long EVENT_POLL_MILLIS = 250;

    @Inject
    FileUtils _fileUtils;

    @Inject
    PurgeManager _purgeManager;

    protected final SettingsService _settingsService;

    /**
     * The destination (relative path) each started task was given.
     */
    protected final Map<DpsDownloadTask, String> _taskToSourceMap = new ConcurrentHashMap<>();

    private final File _tempRoot;
    private final File _root;
    private final DownloadTaskProgressListener _progressListener;
    private final DpsDownloadManager _downloadManager;

    // Tasks of this run not yet in place, by final file. Guarded by itself.
    private final LinkedHashMap<File, DpsDownloadTask> _pendingTasks = new LinkedHashMap<>();
    private final LinkedBlockingQueue<DpsDownloadTask> _finishedTasks = new LinkedBlockingQueue<>();

    private final Object _progressLock = new Object();
    private FileListDownloadProgress _downloadProgress = null;
    private long _bytesDownloaded = 0;
    private volatile boolean _downloadedAnything = false;

    private final DpsDownloadTask.Listener _taskListener = new DpsDownloadTask.Listener() {
        @Override
        public void onStatusChanged(DpsDownloadTask task) {
            if (task.getStatus().isDone()) {
                _finishedTasks.add(task);
            }
        }

        @Override
        public void onBytesDownloaded(DpsDownloadTask task, long bytes) {
            _downloadedAnything = true;
            addBytesDownloaded(bytes);
        }
    };

    /**
     * @param executor may be null
     * @throws IOException if the temp root or the root cannot be created
     */
    public FileListDownloadOperation(boolean foregroundThread, File tempRoot, File root,
                                     DownloadTaskProgressListener progressListener,
                                     DpsDownloadManager downloadManager, ThreadUtils threadUtils,
                                     BackgroundExecutor executor, SettingsService settingsService)
            throws IOException {
        super(foregroundThread);
        _isCancelable = true;
        _isPausable = true;
        _tempRoot = tempRoot;
        _root = root;
        _progressListener = progressListener;
        _downloadManager = downloadManager;
        _settingsService = settingsService;
        createDirectory(tempRoot);
        createDirectory(root);
    }

    /**
     * The purgeable whose files are downloaded: kept from purging while the downloads run.
     */
    protected abstract Purgeable getPurgeable();

    /**
     * Starts the downloads, with prepareAndStartDownload.
     */
    protected abstract void startDownloads() throws Exception;

    /**
     * Whether a file given by its path relative to the root URL is to be downloaded.
     */
    protected abstract boolean shouldDownload(String dst);

    /**
     * The progress to report for the given tasks (by final file), or null to report none. Called
     * once, after startDownloads; its current progress then grows with the bytes downloaded.
     */
    protected abstract OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads);

    /**
     * Called on the doWork thread once a task's file is in place under the root.
     */
    protected void onDownloadTaskSuccess(DpsDownloadTask task) {
    }

    /**
     * Downloads rootUrl resolved against source (as a browser resolves a link) to source under
     * the operation's roots, unless shouldDownload(source) is false (then returns null).
     */
    protected DpsDownloadTask prepareAndStartDownload(String rootUrl, String source, String md5, boolean async)
            throws IOException {
        if (!shouldDownload(source)) {
            DpsLog.v(DpsLogCategory.CONTENT_DOWNLOAD, "Skipping %s: not to be downloaded", source);
            return null;
        }
        String url = new URL(new URL(rootUrl), source).toString();
        return prepareAndStartDownload(url, _tempRoot, _root, source, md5, null, async);
    }

    /**
     * Downloads url to dst under tempRoot, to be moved to dst under root once complete.
     *
     * @param md5     the md5 the file must have, or null
     * @param headers request headers, or null
     * @param async   false to download on the calling thread
     */
    protected DpsDownloadTask prepareAndStartDownload(String url, File tempRoot, File root, String dst, String md5,
                                                      List<NameValuePair> headers, boolean async) throws IOException {
        File finalFile = new File(root, dst);
        DpsDownloadTask task;
        synchronized (_pendingTasks) {
            DpsDownloadTask existing = _pendingTasks.get(finalFile);
            if (existing != null) {
                return existing;
            }
            task = _downloadManager.createTask(url, new File(tempRoot, dst), finalFile, md5, headers, _taskListener);
            _pendingTasks.put(finalFile, task);
        }
        _taskToSourceMap.put(task, dst);

        if (md5 != null && finalFile.isFile() && _fileUtils.isMd5Match(_fileUtils.getMd5(finalFile), md5)) {
            DpsLog.v(DpsLogCategory.CONTENT_DOWNLOAD, "Already in place: %s", finalFile);
            _downloadManager.succeedWithoutDownload(task);
        } else if (getState() == OperationState.PAUSED) {
            // Started on resume.
            _downloadManager.pause(task);
        } else {
            _downloadManager.start(task, async);
        }
        return task;
    }

    @Override
    protected void doWork() throws Throwable {
        checkForInterruption();
        Purgeable purgeable = getPurgeable();
        if (purgeable != null) {
            _purgeManager.registerPurgeBlocker(purgeable, this, false);
        }
        try {
            try {
                startDownloads();
                initProgress();
                waitForDownloads();
            } catch (Throwable t) {
                cancelPendingTasks();
                throw t;
            }
            if (_downloadedAnything && purgeable != null) {
                _purgeManager.updatePurgeableSize(purgeable);
            }
        } finally {
            if (purgeable != null) {
                _purgeManager.unregisterPurgeBlocker(purgeable, this, false, false);
            }
        }
    }

    private void initProgress() {
        HashMap<File, DpsDownloadTask> tasks;
        synchronized (_pendingTasks) {
            tasks = new HashMap<>();
            for (DpsDownloadTask task : _taskToSourceMap.keySet()) {
                tasks.put(task.getFile(), task);
            }
        }
        OperationProgress progress = getOperationProgress(tasks);
        if (progress == null) {
            return;
        }
        FileListDownloadProgress downloadProgress;
        synchronized (_progressLock) {
            downloadProgress = progress instanceof FileListDownloadProgress
                    ? (FileListDownloadProgress) progress : new FileListDownloadProgress(progress.getMaxProgress());
            downloadProgress.addCurrentProgress(_bytesDownloaded);
            _downloadProgress = downloadProgress;
        }
        if (_progressListener != null) {
            _progressListener.onDownloadSizeAdded(this, downloadProgress.getMaxProgress());
            _progressListener.onBytesDownloaded(this, downloadProgress.getCurrentProgress());
        }
        updateProgress(downloadProgress);
    }

    private void addBytesDownloaded(long bytes) {
        FileListDownloadProgress progress;
        synchronized (_progressLock) {
            _bytesDownloaded += bytes;
            progress = _downloadProgress;
            if (progress != null) {
                progress.addCurrentProgress(bytes);
            }
        }
        if (progress != null) {
            if (_progressListener != null) {
                _progressListener.onBytesDownloaded(this, bytes);
            }
            updateProgress(progress);
        }
    }

    private void waitForDownloads() throws Throwable {
        while (true) {
            synchronized (_pendingTasks) {
                if (_pendingTasks.isEmpty()) {
                    return;
                }
            }
            checkForInterruption();
            DpsDownloadTask task = _finishedTasks.poll(EVENT_POLL_MILLIS, TimeUnit.MILLISECONDS);
            if (task == null) {
                continue;
            }
            File finalFile = task.getFile();
            synchronized (_pendingTasks) {
                if (_pendingTasks.get(finalFile) != task) {
                    continue;
                }
            }
            DpsDownloadTaskStatus status = task.getStatus();
            if (status == DpsDownloadTaskStatus.SUCCEEDED) {
                synchronized (_pendingTasks) {
                    _pendingTasks.remove(finalFile);
                }
                onDownloadTaskSuccess(task);
            } else if (status == DpsDownloadTaskStatus.FAILED) {
                Throwable throwable = task.getThrowable();
                throw throwable != null ? throwable : new IOException("Download failed: " + task.getUrl());
            } else if (status == DpsDownloadTaskStatus.CANCELLED) {
                checkForInterruption();
                throw new IOException("Download was cancelled: " + task.getUrl());
            }
        }
    }

    private List<DpsDownloadTask> getPendingTasks() {
        synchronized (_pendingTasks) {
            return new ArrayList<>(_pendingTasks.values());
        }
    }

    private void cancelPendingTasks() {
        for (DpsDownloadTask task : getPendingTasks()) {
            _downloadManager.cancel(task);
        }
    }

    @Override
    public boolean pause() {
        boolean paused = super.pause();
        if (paused) {
            for (DpsDownloadTask task : getPendingTasks()) {
                _downloadManager.pause(task);
            }
        }
        return paused;
    }

    @Override
    public boolean resume() {
        boolean resumed = super.resume();
        if (resumed) {
            for (DpsDownloadTask task : getPendingTasks()) {
                if (task.getStatus() == DpsDownloadTaskStatus.PAUSED) {
                    // The task starts again from the first byte.
                    long counted = task.getBytesDownloaded();
                    if (_downloadManager.start(task, true) && counted > 0) {
                        addBytesDownloaded(-counted);
                    }
                }
            }
        }
        return resumed;
    }

    @Override
    public boolean cancel() {
        boolean cancelled = super.cancel();
        if (cancelled) {
            cancelPendingTasks();
        }
        return cancelled;
    }

    private static void createDirectory(File directory) throws IOException {
        if (directory != null && !directory.isDirectory() && !directory.mkdirs() && !directory.isDirectory()) {
            throw new IOException("Could not create the directory " + directory);
        }
    }
}
