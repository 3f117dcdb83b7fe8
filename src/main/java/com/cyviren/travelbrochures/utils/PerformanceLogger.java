package com.cyviren.travelbrochures.utils;

import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Times labelled spans for the performance menu. startTimeStamp and endTimeStamp with the same tag
 * and label make one metric "tag, label, milliseconds". Nothing is recorded while
 * isPerformanceLogEnabled is false. Labels built with URL or ENTITY_ID describe network requests;
 * their metrics also go to the network log.
 */
public final class PerformanceLogger {

    /** Separator placed before a request URL in a label. */
    public static final String URL = " URL: ";

    /** Separator placed before an entity id in a label. */
    public static final String ENTITY_ID = " EntityId: ";

    static final String METRIC_FILE_NAME = "performance_metrics.csv";
    static final String NETWORK_LOG_FILE_NAME = "network_log.csv";

    public static volatile boolean isPerformanceLogEnabled = false;

    private static final Map<String, Long> _startTimes = new HashMap<String, Long>();
    private static final List<String> _metrics = new ArrayList<String>();
    private static final List<String> _networkLog = new ArrayList<String>();

    private PerformanceLogger() {
    }

    public static void startTimeStamp(String tag, String label) {
        if (!isPerformanceLogEnabled) {
            return;
        }
        synchronized (_startTimes) {
            _startTimes.put(key(tag, label), System.currentTimeMillis());
        }
    }

    /**
     * Ends the span started with the same tag and label. An end without a start is ignored.
     */
    public static void endTimeStamp(String tag, String label) {
        if (!isPerformanceLogEnabled) {
            return;
        }
        Long start;
        synchronized (_startTimes) {
            start = _startTimes.remove(key(tag, label));
        }
        if (start == null) {
            return;
        }
        long duration = System.currentTimeMillis() - start;
        String line = String.format(Locale.US, "%s,\"%s\",%d", tag, label, duration);
        DpsLog.i(DpsLogCategory.PERFORMANCE, "%s", line);
        synchronized (_metrics) {
            _metrics.add(line);
            if (label != null && (label.contains(URL) || label.contains(ENTITY_ID))) {
                _networkLog.add(line);
            }
        }
    }

    /**
     * Appends the metrics recorded since the last write to the metric file and forgets them.
     */
    public static void writePerformanceMetricToFile() {
        synchronized (_metrics) {
            if (append(getMetricFile(), _metrics)) {
                _metrics.clear();
            }
        }
    }

    public static void deletePerformanceMetricFile() {
        File file = getMetricFile();
        if (file.exists() && !file.delete()) {
            DpsLog.w(DpsLogCategory.PERFORMANCE, "Failed to delete %s", file);
        }
    }

    /**
     * Appends the network request metrics recorded since the last write to the network log file.
     */
    public static void writeNetworkLog() {
        synchronized (_metrics) {
            if (append(getNetworkLogFile(), _networkLog)) {
                _networkLog.clear();
            }
        }
    }

    static File getMetricFile() {
        return new File(getDirectory(), METRIC_FILE_NAME);
    }

    static File getNetworkLogFile() {
        return new File(getDirectory(), NETWORK_LOG_FILE_NAME);
    }

    // Android points java.io.tmpdir at the app's cache directory.
    private static File getDirectory() {
        return new File(System.getProperty("java.io.tmpdir"));
    }

    private static boolean append(File file, List<String> lines) {
        Writer writer = null;
        try {
            writer = new FileWriter(file, true);
            for (String line : lines) {
                writer.write(line);
                writer.write('\n');
            }
            return true;
        } catch (IOException e) {
            DpsLog.e(DpsLogCategory.PERFORMANCE, e, "Failed to write %s", file);
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    DpsLog.w(DpsLogCategory.PERFORMANCE, e, "Failed to close %s", file);
                }
            }
        }
    }

    private static String key(String tag, String label) {
        return tag + '\u0000' + label;
    }
}
