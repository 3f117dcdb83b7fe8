package com.cyviren.travelbrochures.operation.update;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.browseview.view.ImageCardView;
import com.cyviren.travelbrochures.browseview.view.UpdatePill;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A newer version of the shown collection on the server brings the update pill; a tap opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdatePillTest {
    @Rule
    public TemporaryFolder _data = new TemporaryFolder();

    private ActivityController<CollectionActivity> _controller;

    @Before
    public void setUp() throws Exception {
        // Inserted at index 0 of the shared server's data roots, and removed again in tearDown.
        StandInServer.shared().getDataRoots().add(0, _data.getRoot());
        StandInServer.shared().connectApp();
        // The sample opens on its top-level collection "home", whose element in focus is the
        // collection "top": the refresh button checks that one for a newer version.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() drives the activity through create, start and resume so its views exist.
        _controller = Robolectric.buildActivity(CollectionActivity.class, intent).setup();
        runUntil(new StartedApp.Condition() {
            @Override
            public boolean holds(View root) {
                // The first card views mark the end of the initial load; every test starts from
                // that point.
                return !cardNames(root).isEmpty();
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        StandInServer.shared().getDataRoots().remove(_data.getRoot());
    }

    @Test
    public void aNewerCollectionVersionShowsThePillAndATapOpensIt() throws Exception {
        assertNull(pill());
        // The server still has version 1: the check finds nothing newer (the collection, first known
        // by an unversioned reference, is that same version).
        final int checks = topRequests();
        // The request count taken just before this click lets the wait below detect that the check
        // reached the server.
        shadowOf(_controller.get()).clickMenuItem(R.id.refresh_button);
        runUntil(new StartedApp.Condition() {
            @Override
            public boolean holds(View root) {
                return topRequests() > checks;
            }
        });
        // After the request is seen, the looper is idled for another second, so a pill created
        // from the response would have appeared before the assertion.
        long settled = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < settled) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(pill());

        // Version 2 of the top collection lists two other elements.
        write("travelbrochures/view/top.json", "{\"entityType\": \"view\", \"entityName\": \"top\", \"version\": \"2\","
                + " \"publicationId\": \"travelbrochures\", \"title\": \"Destinations\", \"openTo\": \"browsePage\","
                + " \"_links\": {\"self\": {\"href\": \"/publication/travelbrochures/view/top;version=2\"},"
                + " \"latestVersion\": {\"href\": \"/publication/travelbrochures/view/top\"},"
                + " \"layout\": {\"href\": \"/publication/travelbrochures/layout/grid;version=1\"},"
                + " \"contentElements\": {\"href\": \"/publication/travelbrochures/view/top/elements;version=2\"}}}");
        // totalNumberOfItems is 2, matching the two items built by item().
        write("travelbrochures/view/top/elements@version=2.json", "{\"totalNumberOfItems\": 2, \"startIndex\": 0, \"items\": ["
                + item("article/vienna;version=1") + ", " + item("article/oslo;version=1") + "], \"_links\": {}}");

        shadowOf(_controller.get()).clickMenuItem(R.id.refresh_button);
        // The refresh fetches the top view again and finds version 2, which brings the pill.
        runUntil(new StartedApp.Condition() {
            @Override
            public boolean holds(View root) {
                return pill() != null;
            }
        });
        // The shown version stays until the reader asks for the new one.
        assertTrue(cardNames(getRoot()).contains("paris"));

        // A tap where the reader sees the pill, below the app bar.
        View appBar = _controller.get().findViewById(R.id.app_bar_layout);
        // getLocationInWindow fills [x, y] of each view's top-left corner.
        int[] location = new int[2];
        int[] bar = new int[2];
        pill().getLocationInWindow(location);
        appBar.getLocationInWindow(bar);
        // The pill's top must be at or below the bar's bottom: with the bar at y 24 and height 56,
        // the pill needs y of 80 or more.
        assertTrue(location[1] >= bar[1] + appBar.getHeight());
        // Both events share this time as down time and event time, forming a tap with no delay
        // between press and release.
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The tap lands 10 pixels right of and below the pill's corner and is sent through the
            // activity, so normal touch dispatch picks the view.
            _controller.get().dispatchTouchEvent(MotionEvent.obtain(down, down, action, location[0] + 10, location[1] + 10, 0));
        }
        runUntil(new StartedApp.Condition() {
            @Override
            public boolean holds(View root) {
                // Exactly two names, vienna and oslo, so any card of the old version such as paris
                // must be gone.
                List<String> names = cardNames(root);
                return names.size() == 2 && names.contains("vienna") && names.contains("oslo");
            }
        });
        assertNull(pill());
    }

    /**
     * Counts only exact matches of this request line; a GET with any other path or a query string
     * is not counted.
     */
    private static int topRequests() {
        int count = 0;
        try {
            for (String request : StandInServer.shared().getRequests()) {
                count += request.equals("GET /publication/travelbrochures/view/top") ? 1 : 0;
            }
        } catch (java.io.IOException e) {
            // getRequests declares IOException; it is rethrown unchecked so conditions can call
            // this helper.
            throw new AssertionError(e);
        }
        return count;
    }

    /**
     * Builds the JSON of one element that uses the image card template; the name is the path after
     * /publication/travelbrochures/, such as "article/vienna;version=1".
     */
    private static String item(String name) {
        return "{\"href\": \"/publication/travelbrochures/" + name + "\", \"_links\": {\"cardTemplate\":"
                + " {\"href\": \"/publication/travelbrochures/cardTemplate/image;version=1\"}}}";
    }

    private void write(String path, String content) throws Exception {
        // Paths are relative to publication/, so "travelbrochures/view/top.json" becomes
        // <root>/publication/travelbrochures/view/top.json.
        File file = new File(_data.getRoot(), "publication/" + path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    private UpdatePill pill() {
        // Returns the first UpdatePill that findViews collects under the decor view, or null if
        // there is none.
        List<UpdatePill> pills = StartedApp.findViews(getRoot(), UpdatePill.class, new ArrayList<UpdatePill>());
        return pills.isEmpty() ? null : pills.get(0);
    }

    private static List<String> cardNames(View root) {
        List<String> names = new ArrayList<>();
        for (ImageCardView card : StartedApp.findViews(root, ImageCardView.class, new ArrayList<ImageCardView>())) {
            // Cards with no card bound or no content element are skipped, so the list can be
            // shorter than the number of card views.
            if (card.getCard() != null && card.getCard().getCollectionElement().getContentElement() != null) {
                names.add(card.getCard().getCollectionElement().getContentElement().getName());
            }
        }
        return names;
    }

    private View getRoot() {
        return _controller.get().getWindow().getDecorView();
    }

    /**
     * Each check sees the current decor view; between checks, sleeping lets background work
     * progress and idling runs what it posted.
     */
    private void runUntil(StartedApp.Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds(getRoot())) {
            assertTrue("timed out; requests: " + StandInServer.shared().getRequests(), System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
