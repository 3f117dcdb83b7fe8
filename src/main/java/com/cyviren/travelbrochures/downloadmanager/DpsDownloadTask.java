package com.cyviren.travelbrochures.downloadmanager;

import com.cyviren.travelbrochures.utils.NameValuePair;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * One file to fetch over HTTP: the URL, the request headers, the file the body is written to (next
 * to its temp file first, then renamed to it before the task SUCCEEDED) and the md5 the body must
 * have (null for no check). DpsDownloadManager runs it; the listener hears of every status change
 * and of the bytes written, on the thread that does the work.
 *
 * A paused task can be started again; it then starts from the first byte. Each start gets a new
 * generation, so a runnable of an earlier start that is still winding down changes nothing.
 */
public class DpsDownloadTask {

    public interface Listener {
        void onStatusChanged(DpsDownloadTask task);

        void onBytesDownloaded(DpsDownloadTask task, long bytes);
    }

    private final String _url;
    private final List<NameValuePair> _headers;
    private final File _tempFile;
    private final File _file;
    private final String _md5;
    private final Listener _listener;

    private DpsDownloadTaskStatus _status = DpsDownloadTaskStatus.PENDING;
    private int _generation = 0;
    private Throwable _throwable;
    private volatile long _bytesDownloaded = 0;

    DpsDownloadTask(String url, List<NameValuePair> headers, File tempFile, File file, String md5, Listener listener) {
        _url = url;
        _headers = headers == null ? Collections.<NameValuePair>emptyList() : headers;
        _tempFile = tempFile;
        _file = file;
        _md5 = md5;
        _listener = listener;
    }

    public String getUrl() {
        return _url;
    }

    public List<NameValuePair> getHeaders() {
        return _headers;
    }

    /**
     * Where the body is written while it downloads (a part file of each run beside it).
     */
    public File getTempFile() {
        return _tempFile;
    }

    /**
     * Where the body is once the task SUCCEEDED.
     */
    public File getFile() {
        return _file;
    }

    public String getMd5() {
        return _md5;
    }

    public synchronized DpsDownloadTaskStatus getStatus() {
        return _status;
    }

    /**
     * Why the task FAILED, or null.
     */
    public synchronized Throwable getThrowable() {
        return _throwable;
    }

    public long getBytesDownloaded() {
        return _bytesDownloaded;
    }

    // Makes the task ready for a new run and returns that run's generation; null if it is done.
    synchronized Integer prepareStart() {
        if (_status.isDone() || _status == DpsDownloadTaskStatus.RUNNING) {
            return null;
        }
        _status = DpsDownloadTaskStatus.PENDING;
        _bytesDownloaded = 0;
        return ++_generation;
    }

    synchronized boolean markRunning(int generation) {
        if (generation != _generation || _status != DpsDownloadTaskStatus.PENDING) {
            return false;
        }
        _status = DpsDownloadTaskStatus.RUNNING;
        return true;
    }

    /**
     * False once the run of this generation was paused or cancelled.
     */
    synchronized boolean isCurrentRun(int generation) {
        return generation == _generation && _status == DpsDownloadTaskStatus.RUNNING;
    }

    synchronized boolean finish(int generation, DpsDownloadTaskStatus status, Throwable throwable) {
        if (!isCurrentRun(generation)) {
            return false;
        }
        _status = status;
        _throwable = throwable;
        return true;
    }

    // Ends the task without a run, e.g. when its file is already in place.
    synchronized boolean finishWithoutRun(DpsDownloadTaskStatus status) {
        if (_status.isDone()) {
            return false;
        }
        _generation++;
        _status = status;
        return true;
    }

    synchronized boolean pause() {
        if (_status != DpsDownloadTaskStatus.PENDING && _status != DpsDownloadTaskStatus.RUNNING) {
            return false;
        }
        _generation++;
        _status = DpsDownloadTaskStatus.PAUSED;
        return true;
    }

    synchronized boolean cancel() {
        if (_status.isDone()) {
            return false;
        }
        _generation++;
        _status = DpsDownloadTaskStatus.CANCELLED;
        return true;
    }

    void addBytesDownloaded(long bytes) {
        _bytesDownloaded += bytes;
        if (_listener != null) {
            _listener.onBytesDownloaded(this, bytes);
        }
    }

    void dispatchStatusChanged() {
        if (_listener != null) {
            _listener.onStatusChanged(this);
        }
    }

    @Override
    public String toString() {
        return "DpsDownloadTask[" + _url + " -> " + _file + ", " + getStatus() + "]";
    }
}
