/*
 * Carries out one started run of a DpsDownloadTask, under the generation handed out by
 * prepareStart. run first claims the task with markRunning, then downloads while holding the lock
 * for the task's target file, so that runs for the same file path take turns. download checks
 * isCurrentRun around each write, and pause or cancel bump the generation, which stops the run.
 * finish records SUCCEEDED or FAILED only if the run is still current, and status changes are
 * dispatched on this thread.
 */
package com.cyviren.travelbrochures.downloadmanager;

import com.cyviren.travelbrochures.ViewerExceptionCode;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.operation.exceptions.DistributionException;
import com.cyviren.travelbrochures.utils.FileUtils;
import com.cyviren.travelbrochures.utils.HttpUtils;
import com.cyviren.travelbrochures.utils.NameValuePair;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.inject.Inject;

/**
 * One run of a DpsDownloadTask: GET the URL with the task's headers and write the body to the
 * task's file, checking the md5 when the task has one. A non-2xx answer fails the task with a
 * DistributionException. The body goes to a part file of this run beside the task's temp file
 * first and is renamed to the task's file (replacing it in one step) before the task SUCCEEDED,
 * so a paused or cancelled run (it stops between two reads) removes only its own partial file.
 */
public class DpsDownloadRunnable implements Runnable {

    private static final int BUFFER_SIZE = 16 * 1024;

    @Inject
    HttpUtils _httpUtils;

    @Inject
    FileUtils _fileUtils;

    private final DpsDownloadTask _task;
    private final int _generation;

    public DpsDownloadRunnable(DpsDownloadTask task, int generation) {
        _task = task;
        _generation = generation;
    }

    @Override
    public void run() {
        // Fails if the task was paused, cancelled or restarted after this runnable was made. For
        // example, start gave generation 2 but a pause moved the task to 3, or the status is no
        // longer PENDING; in that case nothing is dispatched.
        if (!_task.markRunning(_generation)) {
            return;
        }
        _task.dispatchStatusChanged();

        DpsDownloadTaskStatus result;
        Throwable throwable = null;
        // The lock is the interned path string, so any two tasks naming the same file path share
        // it, whichever File instance each one holds.
        synchronized (DpsDownloadManager.getFileLock(_task.getFile())) {
            try {
                result = download() ? DpsDownloadTaskStatus.SUCCEEDED : null;
            } catch (Throwable t) {
                result = DpsDownloadTaskStatus.FAILED;
                throwable = t;
            }
            // Runs on every outcome and inside the lock. After a successful rename the part file
            // is already gone and this does nothing; after a failure or a stop it removes this
            // generation's leftovers.
            deletePartFile();
        }
        if (result == null) {
            // Paused or cancelled while running; whoever did it has set the status.
            return;
        }
        // finish can still refuse if a pause or cancel arrived after download returned. In that
        // case the caller's status stands, and nothing is logged or dispatched here.
        if (_task.finish(_generation, result, throwable)) {
            if (throwable != null) {
                DpsLog.w(DpsLogCategory.CONTENT_DOWNLOAD, throwable, "Download failed: %s", _task.getUrl());
            }
            _task.dispatchStatusChanged();
        }
    }

    // Returns false when the run stopped because it is no longer current.
    private boolean download() throws IOException, DistributionException {
        Request.Builder builder = _httpUtils.createRequestBuilder().url(_task.getUrl());
        // getHeaders is never null, because the task replaces a null list with an empty one.
        for (NameValuePair header : _task.getHeaders()) {
            builder.addHeader(header.getName(), header.getValue());
        }
        Request request = builder.build();
        Response response = _httpUtils.execute(_httpUtils.getHttpClient().newCall(request), request);
        ResponseBody body = response.body();
        try {
            // The outer finally still closes the body when this throws.
            if (!response.isSuccessful()) {
                throw new DistributionException(codeFor(response.code()), "Download failed. ", null,
                        new URL(_task.getUrl()), response.code());
            }

            File file = getPartFile();
            FileUtils.createParentDirectory(file);

            MessageDigest digest = createDigest();
            InputStream input = body.byteStream();
            OutputStream output = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    // Checked both before and after writing, so a stop noticed partway through a
                    // chunk keeps that chunk out of the byte count and the listener's progress.
                    if (!_task.isCurrentRun(_generation)) {
                        return false;
                    }
                    output.write(buffer, 0, read);
                    digest.update(buffer, 0, read);
                    if (!_task.isCurrentRun(_generation)) {
                        return false;
                    }
                    _task.addBytesDownloaded(read);
                }
            } finally {
                output.close();
            }

            String expectedMd5 = _task.getMd5();
            // An empty md5 string skips the check, just as null does.
            if (expectedMd5 != null && !expectedMd5.isEmpty() && !_fileUtils.isMd5Match(digest.digest(), expectedMd5)) {
                throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "The md5 of the download does not match. ",
                        null, new URL(_task.getUrl()), response.code());
            }
            // A final check before the rename, so a run stopped after the body was read does not
            // replace the target file.
            if (!_task.isCurrentRun(_generation)) {
                return false;
            }
            File target = _task.getFile();
            FileUtils.createParentDirectory(target);
            // A failed rename becomes FAILED in run, and the part file is then deleted.
            if (!file.renameTo(target)) {
                throw new IOException("Could not rename " + file + " to " + target);
            }
            return true;
        } finally {
            if (body != null) {
                body.close();
            }
        }
    }

    /**
     * Maps 404 and 410 to NOT_FOUND, 401 and 403 to INVALID_TICKET, and any other unsuccessful
     * code, e.g. 500, to BAD_RESPONSE.
     */
    private static ViewerExceptionCode codeFor(int httpCode) {
        switch (httpCode) {
            case HttpURLConnection.HTTP_NOT_FOUND:
            case HttpURLConnection.HTTP_GONE:
                return ViewerExceptionCode.NOT_FOUND;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
            case HttpURLConnection.HTTP_FORBIDDEN:
                return ViewerExceptionCode.INVALID_TICKET;
            default:
                return ViewerExceptionCode.BAD_RESPONSE;
        }
    }

    private static MessageDigest createDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }

    private File getPartFile() {
        File file = _task.getTempFile();
        // For example, temp file a.zip.tmp with generation 3 gives a.zip.tmp.part3 in the same
        // directory, so two runs of one task never write the same part file.
        return new File(file.getParentFile(), file.getName() + ".part" + _generation);
    }

    private void deletePartFile() {
        File file = getPartFile();
        if (file.exists() && !file.delete()) {
            DpsLog.w(DpsLogCategory.CONTENT_DOWNLOAD, "Could not delete the partial download %s", file);
        }
    }
}
