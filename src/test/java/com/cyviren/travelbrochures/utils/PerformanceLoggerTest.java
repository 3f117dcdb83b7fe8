/*
 * Checks the static PerformanceLogger: spans are kept only while isPerformanceLogEnabled is true,
 * a span is written when a matching end follows a start, and the written lines land in the metric
 * file and the network log. The files are deleted before and after each test, and the flag is
 * reset afterwards, since this static state outlives a single test.
 */
package com.cyviren.travelbrochures.utils;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// A plain Application: these tests need Android classes, not the app's start-up.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PerformanceLoggerTest {

    @Before
    public void clean() {
        PerformanceLogger.deletePerformanceMetricFile();
        // The network log has no delete method of its own, so its file is deleted directly.
        PerformanceLogger.getNetworkLogFile().delete();
    }

    @After
    public void disable() {
        // The flag is static, so it is turned off again before the next test.
        PerformanceLogger.isPerformanceLogEnabled = false;
        clean();
    }

    private static List<String> lines(File file) throws Exception {
        return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    }

    @Test
    public void spansAreRecordedOnlyWhileEnabled() throws Exception {
        // With logging off, the start and end below leave nothing.
        PerformanceLogger.isPerformanceLogEnabled = false;
        PerformanceLogger.startTimeStamp("backButton", "back button pressed");
        PerformanceLogger.endTimeStamp("backButton", "back button pressed");

        PerformanceLogger.isPerformanceLogEnabled = true;
        // An end with no start leaves no line, even while enabled.
        PerformanceLogger.endTimeStamp("orphan", "never started");
        PerformanceLogger.startTimeStamp("CONFIG_REQUEST", "Configuration request" + PerformanceLogger.URL + "http://host/");
        PerformanceLogger.endTimeStamp("CONFIG_REQUEST", "Configuration request" + PerformanceLogger.URL + "http://host/");
        PerformanceLogger.startTimeStamp("backButton", "back button pressed");
        PerformanceLogger.endTimeStamp("backButton", "back button pressed");
        PerformanceLogger.writePerformanceMetricToFile();
        PerformanceLogger.writeNetworkLog();

        List<String> metrics = lines(PerformanceLogger.getMetricFile());
        // Two lines, in the order the spans ended: the orphan end and the disabled span wrote
        // nothing.
        assertEquals(2, metrics.size());
        // Each line starts with the name, then the quoted label, then further fields.
        assertTrue(metrics.get(0).startsWith("CONFIG_REQUEST,\"Configuration request URL: http://host/\","));
        assertTrue(metrics.get(1).startsWith("backButton,\"back button pressed\","));
        List<String> network = lines(PerformanceLogger.getNetworkLogFile());
        // Only the CONFIG_REQUEST span reaches the network log, not backButton.
        assertEquals(1, network.size());
        assertTrue(network.get(0).startsWith("CONFIG_REQUEST,"));
    }

    @Test
    public void deleteRemovesTheMetricFile() {
        PerformanceLogger.isPerformanceLogEnabled = true;
        PerformanceLogger.startTimeStamp("t", "l");
        PerformanceLogger.endTimeStamp("t", "l");
        PerformanceLogger.writePerformanceMetricToFile();
        // The file exists after the write, so the delete below has something to remove.
        assertTrue(PerformanceLogger.getMetricFile().exists());

        PerformanceLogger.deletePerformanceMetricFile();

        assertFalse(PerformanceLogger.getMetricFile().exists());
    }
}
