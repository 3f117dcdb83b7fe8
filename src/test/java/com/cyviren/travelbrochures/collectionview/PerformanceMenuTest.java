package com.cyviren.travelbrochures.collectionview;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.standin.StandInServer;
import com.cyviren.travelbrochures.utils.PerformanceLogger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.BindException;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The performance menu of the collection screen, in performance mode (system property
 * travelbrochures.performance) and out of it.
 */
@RunWith(RobolectricTestRunner.class)
public class PerformanceMenuTest {
    // Android points java.io.tmpdir at the app's cache directory; PerformanceLogger writes there.
    private final File _metricFile = new File(System.getProperty("java.io.tmpdir"), "performance_metrics.csv");

    @Before
    public void setUp() throws Exception {
        // Retries once a second while binding fails: the check rethrows on the failure where i is
        // 301, so there are at most 302 attempts and about five minutes of waiting.
        for (int i = 0; ; i++) {
            try {
                StandInServer.shared();
                break;
            } catch (BindException e) {
                // another build holds the port for a while
                if (i > 300) throw e;
                Thread.sleep(1000);
            }
        }
    }

    @After
    public void tearDown() {
        // Both are process-wide static state that outlives the test, so without this reset a later
        // test would start with performance mode or logging still on.
        System.clearProperty(MainApplication.PERFORMANCE_PROPERTY);
        PerformanceLogger.isPerformanceLogEnabled = false;
    }

    @Test
    public void inPerformanceModeTheMenuSwitchesAndWritesThePerformanceLog() throws Exception {
        // Set before launch(), so the activity is already in performance mode when it is created.
        System.setProperty(MainApplication.PERFORMANCE_PROPERTY, "true");
        CollectionActivity activity = launch();
        Menu menu = menu(activity);
        String[] titles = { "Enable Performance Log", "Disable Performance Log", "Write Performance Log",
                "Delete Performance Log", "Write Network Log", "Write Code Coverage Data" };
        // Item id n carries titles[n - 1]; for example, id 3 must read "Write Performance Log".
        for (int id = 1; id <= titles.length; id++) {
            assertEquals(titles[id - 1], menu.findItem(id).getTitle().toString());
        }

        // The order matters: logging is enabled before the write, the write must leave the file
        // before the delete can be seen to remove it, and disable comes last.
        menu.performIdentifierAction(1, 0);
        assertTrue(PerformanceLogger.isPerformanceLogEnabled);
        menu.performIdentifierAction(3, 0);
        assertTrue(_metricFile.exists());
        menu.performIdentifierAction(4, 0);
        assertFalse(_metricFile.exists());
        menu.performIdentifierAction(2, 0);
        assertFalse(PerformanceLogger.isPerformanceLogEnabled);

        // this build runs without the coverage agent: nothing is written, and the app goes on
        menu.performIdentifierAction(6, 0);
        // The coverage item is checked only by the absence of its file: firing it must not throw,
        // and it must write nothing.
        assertFalse(new File(activity.getExternalFilesDir(null), "coverage.ec").exists());
    }

    @Test
    public void outOfPerformanceModeTheMenuHasNoPerformanceItems() throws Exception {
        System.clearProperty(MainApplication.PERFORMANCE_PROPERTY);
        Menu menu = menu(launch());
        // The menu must still have items, so an empty menu cannot pass; ids 1 and 6, the first and
        // last performance items, must be absent.
        assertTrue(menu.size() > 0);
        assertNull(menu.findItem(1));
        assertNull(menu.findItem(6));
    }

    private static CollectionActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() drives the activity through create, start and resume; idling the main looper
        // then runs whatever work was posted during that, before the activity is returned.
        CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The toolbar's menu, whose overflow the user picks the items from. */
    private static Menu menu(CollectionActivity activity) {
        // The cast assumes R.id.toolbar is a support Toolbar.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }
}
