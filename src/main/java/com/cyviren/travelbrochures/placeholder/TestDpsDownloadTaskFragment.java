/*
 * A developer screen that starts a download from a typed URL and shows its progress. The button
 * passes the field's text to startDownload, which creates a task through the injected download
 * manager and starts it. Both listener callbacks go through showStatus, which posts the text
 * update to the UI thread, so a callback can arrive from any thread.
 */
package com.cyviren.travelbrochures.placeholder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.downloadmanager.DpsDownloadManager;
import com.cyviren.travelbrochures.downloadmanager.DpsDownloadTask;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;

import java.io.File;

import javax.inject.Inject;

/**
 * Developer screen: downloads a URL into the cache directory through the download manager and
 * shows its status and byte count.
 */
public class TestDpsDownloadTaskFragment extends Fragment {

    @Inject ThreadUtils _threadUtils;
    @Inject DpsDownloadManager _downloadManager;

    private TextView _statusView;

    /**
     * Injection runs in the constructor, so both injected fields are set before onCreateView. A
     * fragment recreated by the system also goes through this no-arg constructor.
     */
    public TestDpsDownloadTaskFragment() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test_download, container, false);
        final EditText urlView = (EditText) view.findViewById(R.id.test_download_url);
        _statusView = (TextView) view.findViewById(R.id.test_download_status);
        Button startButton = (Button) view.findViewById(R.id.test_download_start);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload(urlView.getText().toString());
            }
        });
        return view;
    }

    private void startDownload(String url) {
        // An empty field does nothing; any other text is passed on exactly as typed.
        if (url.isEmpty()) {
            return;
        }
        // Every run targets the same file in the app cache directory, so each download reuses the
        // previous one's path.
        File file = new File(getActivity().getCacheDir(), "test-download");
        // The same file is given for both file arguments, and the listener is the only way status
        // reaches this screen.
        DpsDownloadTask task = _downloadManager.createTask(url, file, file, null, null, new DpsDownloadTask.Listener() {
            @Override
            public void onStatusChanged(DpsDownloadTask task) {
                showStatus(task);
            }

            @Override
            public void onBytesDownloaded(DpsDownloadTask task, long bytes) {
                showStatus(task);
            }
        });
        _downloadManager.start(task, true);
    }

    private void showStatus(final DpsDownloadTask task) {
        _threadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This guards a callback that arrives before onCreateView has set the view. For a
                // task with 2048 bytes and no throwable, the text is the status followed by ":
                // 2048 bytes". A throwable adds its message in parentheses.
                if (_statusView != null) {
                    _statusView.setText(task.getStatus() + ": " + task.getBytesDownloaded() + " bytes"
                            + (task.getThrowable() != null ? " (" + task.getThrowable().getMessage() + ")" : ""));
                }
            }
        });
    }
}
