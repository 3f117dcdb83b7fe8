package com.cyviren.travelbrochures.operation;

/**
 * Byte progress of file downloads: the bytes to download and the bytes downloaded so far. Both
 * may grow while the downloads run, e.g. when a bucket adds the sizes its operations report.
 */
public class FileListDownloadProgress implements OperationProgress {

    private long _maxProgress;
    private long _currentProgress = 0;

    public FileListDownloadProgress(long maxProgress) {
        _maxProgress = maxProgress;
    }

    @Override
    public synchronized long getMaxProgress() {
        return _maxProgress;
    }

    @Override
    public synchronized long getCurrentProgress() {
        return _currentProgress;
    }

    /**
     * 0 while nothing is known to be downloaded, at most 1.
     */
    @Override
    public synchronized double getProgressPercent() {
        if (_maxProgress <= 0) {
            return 0;
        }
        return Math.min(1.0, (double) _currentProgress / _maxProgress);
    }

    public synchronized void addMaxProgress(long bytes) {
        _maxProgress += bytes;
    }

    public synchronized void addCurrentProgress(long bytes) {
        _currentProgress += bytes;
    }

    @Override
    public synchronized String toString() {
        return "FileListDownloadProgress[" + _currentProgress + "/" + _maxProgress + "]";
    }
}
