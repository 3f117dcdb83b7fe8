/*
 * Checks how DpsLog builds its messages and hands them to the platform log, reading them back
 * through Robolectric's ShadowLog. The tests cover the tag made of "Dps." and the category name,
 * the log level, format arguments, the fallback when formatting fails, and appended stack traces.
 * Each test clears the log first and then expects exactly one entry.
 */
package com.cyviren.travelbrochures.debug.log;

import android.app.Application;
import android.util.Log;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// A plain Application: these tests need Android classes, not the app's start-up.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DpsLogTest {

    /**
     * ShadowLog keeps entries across tests unless cleared, and onlyItem counts on seeing only this
     * test's output.
     */
    @Before
    public void clearLog() {
        ShadowLog.clear();
    }

    private ShadowLog.LogItem onlyItem() {
        List<ShadowLog.LogItem> items = ShadowLog.getLogs();
        // Exactly one entry: a second write, such as the stack trace logged on its own, would fail
        // here.
        assertEquals(1, items.size());
        return items.get(0);
    }

    @Test
    public void messageIsFormattedAndTaggedWithTheCategory() {
        DpsLog.d(DpsLogCategory.PINNING, "Pinned %s of %d", "a", 3);

        ShadowLog.LogItem item = onlyItem();
        assertEquals(Log.DEBUG, item.type);
        assertEquals("Dps.PINNING", item.tag);
        assertEquals("Pinned a of 3", item.msg);
    }

    @Test
    public void textWithoutArgumentsOrWithABadPatternIsLoggedAsIs() {
        // With no arguments the text is not run through the formatter, so the "%" needs no
        // escaping.
        DpsLog.w(DpsLogCategory.WEBVIEW, "100% done");
        assertEquals("100% done", onlyItem().msg);

        ShadowLog.clear();
        // "%d" cannot format a String, so the text stays as written and the arguments are appended
        // in brackets.
        DpsLog.e(DpsLogCategory.WEBVIEW, "%d items", "many");
        assertEquals("%d items [many]", onlyItem().msg);
    }

    @Test
    public void throwableAddsItsStackTrace() {
        // A throwable passed before the message is not a format argument: the formatted message is
        // followed by a newline and the throwable's stack trace.
        DpsLog.e(DpsLogCategory.DATABASE, new IllegalStateException("boom"), "Failed %s", "x");

        ShadowLog.LogItem item = onlyItem();
        assertEquals(Log.ERROR, item.type);
        assertTrue(item.msg.startsWith("Failed x\n"));
        assertTrue(item.msg.contains("IllegalStateException: boom"));
    }

    @Test
    public void throwableAfterTheMessageIsAlsoAFormatArgument() {
        // A throwable after the message fills "%s" with its toString and also has its stack trace
        // appended; the "\tat " check finds a stack frame.
        DpsLog.e(DpsLogCategory.SETTINGS, "Error: %s", new IllegalStateException("bad"));

        ShadowLog.LogItem item = onlyItem();
        assertTrue(item.msg.startsWith("Error: java.lang.IllegalStateException: bad\n"));
        assertTrue(item.msg.contains("\tat "));
    }
}
