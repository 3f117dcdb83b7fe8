package com.cyviren.travelbrochures.placeholder;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.collectionview.CollectionActivity;
import com.cyviren.travelbrochures.standin.StandInServer;
import com.cyviren.travelbrochures.standin.StartedApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.BindException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The developer screens of a debuggable build: the test screen opened from the drawer, its
 * settings list, download test (against the stand-in server) and SD card browser.
 */
@RunWith(RobolectricTestRunner.class)
public class DeveloperScreensTest {
    /**
     * A new folder is made under this rule in each setUp and registered as a server data root.
     */
    @Rule public TemporaryFolder _tmp = new TemporaryFolder();
    private File _data;
    /**
     * The application info flags as they were before the test; the tests change them and tearDown
     * puts them back.
     */
    private int _flags;

    @Before
    public void setUp() throws Exception {
        // Retries while the port is busy: a failure when i is above 300 is rethrown, so up to 302
        // attempts with one-second sleeps, about five minutes in all.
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
        _data = _tmp.newFolder();
        StandInServer.shared().getDataRoots().add(0, _data);
        // Saved after the server is ready and before any test changes the flags.
        _flags = RuntimeEnvironment.getApplication().getApplicationInfo().flags;
    }

    @After
    public void tearDown() throws Exception {
        StandInServer.shared().getDataRoots().remove(_data);
        RuntimeEnvironment.getApplication().getApplicationInfo().flags = _flags;
    }

    @Test
    public void testScreenOpensFromTheDrawerAndItsDownloadTestFetchesAFile() throws Exception {
        // 24 bytes: "developer download test" is 23 characters plus the newline; the success
        // status below must name that count.
        byte[] content = "developer download test\n".getBytes("UTF-8");
        new File(_data, "developer").mkdirs();
        // Written at developer/download-test.txt under the data root, the same path the URL below
        // asks for.
        Files.write(new File(_data, "developer/download-test.txt").toPath(), content);
        // The flag is set before launch() so the activity sees a debuggable build from the start.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;

        CollectionActivity collection = launch();
        openDrawer(collection);
        // the row, not its title, takes the tap
        ((View) waitForText(collection, "Test").getParent()).performClick();

        // Robolectric records the started intent instead of starting it, so the test builds
        // TestActivity itself from that intent.
        Intent intent = shadowOf(collection).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), intent.getComponent().getClassName());
        TestActivity screen = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
        // the settings list comes first; clicks on its rows are ignored
        ListView settings = (ListView) currentFragment(screen).getView();
        assertTrue(settings.getAdapter().getItem(0).toString().startsWith("Memory class: "));
        // After a click on row 0, the container still holds TestSettingsFragment.
        settings.performItemClick(settings.getChildAt(0), 0, 0);
        assertTrue(currentFragment(screen) instanceof TestSettingsFragment);

        shadowOf(screen).clickMenuItem(R.id.test_menu_download);
        // Idling runs the fragment switch posted by the menu click before the container is read.
        shadowOf(Looper.getMainLooper()).idle();
        View download = currentFragment(screen).getView();
        EditText url = (EditText) download.findViewById(R.id.test_download_url);
        url.setText(StandInServer.shared().getBaseUrl() + "/developer/download-test.txt");
        download.findViewById(R.id.test_download_start).performClick();
        waitForText(screen, "SUCCEEDED: " + content.length + " bytes");
        // The downloaded bytes are stored in the cache directory as test-download and must equal
        // the written content byte for byte.
        assertArrayEquals(content, Files.readAllBytes(new File(screen.getCacheDir(), "test-download").toPath()));

        // a file the server does not have fails the download, and the status says so
        url.setText(StandInServer.shared().getBaseUrl() + "/developer/missing.txt");
        download.findViewById(R.id.test_download_start).performClick();
        // The status must start with "FAILED: 0 bytes (" and must also contain 404, the code the
        // server answered.
        assertTrue(waitForTextStarting(screen, "FAILED: 0 bytes (").getText().toString().contains("404"));

        shadowOf(screen).clickMenuItem(R.id.test_menu_sdcard);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(currentFragment(screen) instanceof SdcardBrowserFragment);
    }

    @Test
    public void aBuildThatIsNotDebuggableHasNoTestEntryInTheDrawer() throws Exception {
        // Clears only the debuggable bit and leaves the other flags as saved.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        CollectionActivity collection = launch();
        openDrawer(collection);
        // Waiting for the settings entry shows the drawer's rows have been shown, so the absence
        // check below cannot pass on an empty drawer.
        waitForText(collection, collection.getString(R.string.drawer_settings));
        assertFalse(texts(collection).contains("Test"));
    }

    /**
     * Launches the collection activity from a launcher intent and drives it through setup() before
     * returning it.
     */
    private static CollectionActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(CollectionActivity.class, intent).setup().get();
    }

    private static void openDrawer(CollectionActivity collection) {
        // The drawer view's parent is cast to DrawerLayout and opened without animation.
        View drawer = collection.findViewById(R.id.drawer);
        ((DrawerLayout) drawer.getParent()).openDrawer(drawer, false);
    }

    private static Fragment currentFragment(TestActivity screen) {
        // The fragment in test_container is the screen currently shown; a null fails the test at
        // once.
        Fragment fragment = screen.getSupportFragmentManager().findFragmentById(R.id.test_container);
        assertNotNull(fragment);
        return fragment;
    }

    private static TextView waitForText(Activity activity, String text) throws InterruptedException {
        return waitFor(activity, text, false);
    }

    private static TextView waitForTextStarting(Activity activity, String prefix) throws InterruptedException {
        return waitFor(activity, prefix, true);
    }

    /**
     * Matches the whole text, or only its start when prefix is true, and returns the first
     * matching view that findViews collects; it gives up after 20 seconds.
     */
    private static TextView waitFor(Activity activity, String text, boolean prefix) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // the drawer slides open as the clock moves on
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (TextView view : StartedApp.findViews(activity.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) {
                String shown = view.getText().toString();
                if (prefix ? shown.startsWith(text) : shown.equals(text)) {
                    return view;
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("No text \"" + text + "\" among " + texts(activity));
            }
            // Real time also passes so background work such as the download can finish between
            // scans.
            Thread.sleep(50);
        }
    }

    /**
     * Collects the text of every TextView under the decor view; it feeds the timeout message and
     * the absence check.
     */
    private static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        for (TextView view : StartedApp.findViews(activity.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) {
            texts.add(view.getText().toString());
        }
        return texts;
    }
}
