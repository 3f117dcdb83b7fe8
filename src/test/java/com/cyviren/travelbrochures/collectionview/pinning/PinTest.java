/*
 * Drives the app under Robolectric against StandInServer and checks the offline-saving ("pin")
 * flow from end to end. Each test launches CollectionActivity and taps the pin button. It then
 * waits on the PinManager's PinCollectionOperationList and checks pin states, installed articles,
 * progress and notifications. Tests make the network fail in two ways. The static _offline flag is
 * read by an OkHttp interceptor added in startServer, so while it is set every request throws
 * ConnectException. The shadow ConnectivityManager is switched, with a connectivity broadcast, in
 * setNetworkConnected. Every wait goes through runUntil, which pumps the main looper and polls a
 * condition for up to 30 seconds.
 */
package com.cyviren.travelbrochures.collectionview.pinning;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.view.MotionEvent;
import android.widget.TextView;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.analytics.CollectionEvents;
import com.cyviren.travelbrochures.browseview.view.ImageCardView;
import com.cyviren.travelbrochures.collectionview.CollectionActivity;
import com.cyviren.travelbrochures.content.PdfAssetView;
import com.cyviren.travelbrochures.model.Article;
import com.cyviren.travelbrochures.model.FilteredCollection;
import com.cyviren.travelbrochures.model.enums.EntityType;
import com.cyviren.travelbrochures.model.factory.EntityFactory;
import com.cyviren.travelbrochures.model.joins.CollectionElement;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationFactory;
import com.cyviren.travelbrochures.operation.OperationProgress;
import com.cyviren.travelbrochures.operation.OperationState;
import com.cyviren.travelbrochures.operation.pinning.PinCollectionOperationList;
import com.cyviren.travelbrochures.operation.purge.PurgeManager;
import com.cyviren.travelbrochures.signal.Signal;
import com.cyviren.travelbrochures.signal.SignalFactory;
import com.cyviren.travelbrochures.signal.collection.ISignalingPagedChunk;
import com.cyviren.travelbrochures.standin.StandInServer;
import com.cyviren.travelbrochures.standin.StartedApp;
import com.cyviren.travelbrochures.utils.ActivityLifecycleService;
import com.cyviren.travelbrochures.utils.DatabaseUtils;
import com.cyviren.travelbrochures.utils.ExceptionUtils;
import com.cyviren.travelbrochures.utils.NetworkUtils;
import com.cyviren.travelbrochures.utils.PreferencesService;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;

import com.cyviren.travelbrochures.utils.HttpUtils;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import dagger.ObjectGraph;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Saving the sample publication's top collection offline with its pin button, as a reader does,
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PinTest {
    /**
     * Volatile because the test thread writes it while the interceptor reads it on whichever
     * thread runs the request. It is static, so it persists between tests in the same JVM until
     * cleanUp resets it.
     */
    private static volatile boolean _offline = false;
    /**
     * Stays null in tests that never call launch, such as
     * pinningANewVersionUnpinsTheOldOneAndCompletes; cleanUp checks for that.
     */
    private ActivityController<CollectionActivity> _controller;
    private CollectionActivity _activity;
    @Rule public TemporaryFolder _tmp = new TemporaryFolder();

    @Before
    public void startServer() throws Exception {
        StandInServer.shared().connectApp();
        // The network as the app sees it: while _offline, no connection can be made.
        MainApplication.getApplication().getApplicationGraph().get(HttpUtils.class).getHttpClient().interceptors().add(
                new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // A ConnectException raised inside the client looks to the app like an
                        // unreachable network.
                        // aPinThatFailedWithTheServerUnreachableSaysSoInItsStatusDialog expects
                        // the no-internet text from this alone, while the connectivity manager
                        // still reports a connection.
                        if (_offline) {
                            throw new ConnectException("Network is unreachable");
                        }
                        // When online, the request passes through unchanged.
                        return chain.proceed(chain.request());
                    }
                });
        StandInServer.shared();
    }

    @After
    public void cleanUp() throws Exception {
        // Reset first, so the next test starts online even if this one stopped midway while
        // offline.
        _offline = false;
        if (_controller != null) {
            // Runs the activity lifecycle down in reverse order, so its views and listeners are
            // gone before the next test builds a new activity.
            _controller.pause().stop().destroy();
        }
        // The database outlives a test's application: leave nothing pinned or downloaded.
        DatabaseUtils databaseUtils = MainApplication.getApplication().getApplicationGraph().get(DatabaseUtils.class);
        // Asks for the collections whose pin state is not PinState.NONE. Pins that failed or were
        // left in progress by the failure tests are therefore cleared as well.
        for (FilteredCollection collection : databaseUtils.getCollectionsWithoutPinState(FilteredCollection.PinState.NONE, "lastAccessedTime", true)) {
            // Blocks on each unpin, so the next test never sees one half done.
            pinManager().unpinCollection(collection).waitForCompletion();
        }
    }

    @Test
    public void pinningTheTopCollectionDownloadsEveryArticleWithProgress() throws Exception {
        final FilteredCollection top = pinTopCollection();
        // The operation that the tap started; pinTopCollection returns only after the tap has
        // registered it.
        PinCollectionOperationList operation = pinManager().getPinOperation(top);
        final List<Double> progress = new ArrayList<>();
        // Records every progress dispatch. The list is guarded by a lock because dispatches may
        // arrive on another thread than the one running the assertions below.
        operation.getProgressSignal().add(new Signal.Handler<Operation<OperationProgress>>() {
            @Override
            public void onDispatch(Operation<OperationProgress> op) {
                synchronized (progress) {
                    progress.add(op.getProgress().getProgressPercent());
                }
            }
        });
        // Returns once the operation is done, whether it succeeded or failed; the state is checked
        // next.
        waitUntilDone(operation);

        assertEquals(OperationState.COMPLETED, operation.getState());
        assertTrue(top.isPinStateSet(FilteredCollection.PinState.PINNED));
        assertTrue(top.isDownloaded(FilteredCollection.DownloadPart.BROWSE_PAGE));
        List<Article> articles = articles(top);
        // More than one article, so the loop covers a collection whose pin is made of several
        // downloads.
        assertTrue(articles.size() > 1);
        for (Article article : articles) {
            assertTrue(article.getId(), article.isInstalled());
            // Files must actually exist under the article's root, not just the installed flag.
            assertTrue(article.getId(), article.getRoot().list().length > 0);
        }
        synchronized (progress) {
            // The first updates may come before the handler is added.
            assertTrue(progress.toString(), progress.size() > 1);
            // Progress never goes backwards: [0.2, 0.5, 1.0] passes, while [0.5, 0.4, 1.0] fails
            // at index 1.
            for (int i = 1; i < progress.size(); i++) {
                assertTrue(progress.toString(), progress.get(i) >= progress.get(i - 1));
            }
            // The last update must be exactly 1.0, with zero tolerance.
            assertEquals(1.0, progress.get(progress.size() - 1), 0.0);
        }
        // The completion notification names the collection; the ongoing one is gone.
        List<Notification> notifications = shadowOf(notificationManager()).getAllNotifications();
        // Exactly one notification remains: the ongoing one from PinNotificationService has been
        // removed and only the completion notice is left.
        assertEquals(1, notifications.size());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pin_notification_completed, top.getTitle()),
                shadowOf(notifications.get(0)).getContentText().toString());
        // A completed pin leaves nothing on the pending stack to retry.
        assertTrue(pinManager().getPendingCollectionsClone().isEmpty());
    }

    @Test
    public void unpinRemovesTheSavedFiles() throws Exception {
        final FilteredCollection top = pinTopCollection();
        waitUntilDone(pinManager().getPinOperation(top));
        List<Article> articles = articles(top);
        // Before unpinning, the collection's own folder has content, so its removal below proves
        // something.
        assertTrue(top.getRoot().list().length > 0);

        // The pin button of a saved collection asks whether to remove it.
        pinView().performClick();
        // Lets the dialog fragment's transaction commit, so the lookup by tag finds it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) _activity.getFragmentManager().findFragmentByTag("PinCollectionDialog");
        TextView message = (TextView) dialog.getDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString(), message.getText().toString().contains(top.getTitle()));
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // All three must hold together: pin state NONE, the collection folder deleted and the
        // browse page no longer downloaded.
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return top.isPinStateSet(FilteredCollection.PinState.NONE) && !top.getRoot().exists()
                        && !top.isDownloaded(FilteredCollection.DownloadPart.BROWSE_PAGE);
            }
        });
        // Articles shown on screen are in use and kept; the others go.
        int removed = 0;
        for (final Article article : articles) {
            // Only articles the PurgeManager does not block are required to disappear; blocked
            // ones are skipped.
            if (!purgeManager().isPurgeBlocked(article)) {
                runUntil(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return !article.getRoot().exists() && !article.isInstalled();
                    }
                });
                removed++;
            }
        }
        // At most one article may be kept: with 5 articles, at least 4 must have been removed.
        assertTrue(removed >= articles.size() - 1);
    }

    @Test
    public void savedArticlesStillOpenWithTheServerStopped() throws Exception {
        FilteredCollection top = pinTopCollection();
        waitUntilDone(pinManager().getPinOperation(top));
        assertTrue(top.isPinStateSet(FilteredCollection.PinState.PINNED));
        // Both the server is stopped and every client request fails, so the article can only come
        // from saved files.
        StandInServer.stopShared();
        _offline = true;

        List<ImageCardView> cards = cards();
        // The first card is expected to be the article named "paris", which is the one tapped
        // below.
        assertEquals("paris", cards.get(0).getCard().getCollectionElement().getContentElement().getName());
        // Calls the card's single-tap handler directly, with a null event, instead of simulating
        // touches.
        cards.get(0).getOnGestureListener().onSingleTapConfirmed(null);
        // Passes once a PdfAssetView appears anywhere in the window, that is, once the saved
        // article is on screen.
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !StartedApp.findViews(_activity.getWindow().getDecorView(), PdfAssetView.class,
                        new ArrayList<PdfAssetView>()).isEmpty();
            }
        });
    }

    @Test
    public void aPinThatFailedOfflineIsRetriedWhenTheNetworkReturns() throws Exception {
        launch();
        // Both makes requests fail and tells the app, through the connectivity broadcast, that it
        // has no network.
        setNetworkConnected(false);
        FilteredCollection top = tapPinButton();
        final PinCollectionOperationList failed = pinManager().getPinOperation(top);
        waitUntilDone(failed);
        assertEquals(OperationState.FAILED, failed.getState());
        // Kept in progress, on the stack, for a retry; the reader is told there is no connection.
        assertTrue(top.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS));
        assertEquals(1, pinManager().getPendingCollectionsClone().size());
        assertNotificationText(string(R.string.pin_notification_failed_no_internet, top.getTitle()), top);
        // After the failure the ongoing progress notification is gone; only the per-collection
        // failure notice remains.
        assertNull(shadowOf(notificationManager()).getNotification(PinNotificationService.NOTIFICATION_ID));

        // No retry is called by the test: restoring the network and its broadcast is what must set
        // the retry going.
        setNetworkConnected(true);
        final FilteredCollection collection = top;
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return collection.isPinStateSet(FilteredCollection.PinState.PINNED) && pinManager().getPendingCollectionsClone().isEmpty();
            }
        });
        assertNotificationText(string(R.string.pin_notification_completed, top.getTitle()), top);
    }

    @Test
    public void aPinThatFailedWithTheServerUnreachableSaysSoInItsStatusDialog() throws Exception {
        launch();
        // Only requests fail here; the connectivity manager still reports a connection.
        _offline = true;
        FilteredCollection top = tapPinButton();
        waitUntilDone(pinManager().getPinOperation(top));
        assertNotificationText(string(R.string.pin_notification_failed_no_internet, top.getTitle()), top);
        // Html.fromHtml(...).toString() strips the markup, so the string resource can be compared
        // with the dialog's plain text.
        assertEquals(Html.fromHtml(string(R.string.repin_failed_collection_no_internet)).toString(), pinDialogMessage());
    }

    @Test
    public void aPinLeftInProgressResumesAtStartUp() throws Exception {
        launch();
        // The pin fails and stays stored as PIN_IN_PROGRESS, which is the state a restart should
        // find.
        _offline = true;
        FilteredCollection top = tapPinButton();
        waitUntilDone(pinManager().getPinOperation(top));
        assertEquals(OperationState.FAILED, pinManager().getPinOperation(top).getState());
        assertTrue(top.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS));
        // Back online before the new manager is built, so the resumed pin can finish.
        _offline = false;

        // The next start: a new PinManager finds the stored in-progress pin and resumes it.
        ObjectGraph graph = MainApplication.getApplication().getApplicationGraph();
        // Built by hand from the graph's dependencies, as at start-up. No method is called on it
        // before the wait, so the resume must start from construction alone.
        final PinManager restarted = new PinManager(graph.get(OperationFactory.class), graph.get(BackgroundExecutor.class),
                graph.get(SignalFactory.class), graph.get(NetworkUtils.class), graph.get(ActivityLifecycleService.class),
                graph.get(DatabaseUtils.class), graph.get(PreferencesService.class), graph.get(CollectionEvents.class),
                graph.get(ExceptionUtils.class), graph.get(PinUtils.class));
        final FilteredCollection collection = top;
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return collection.isPinStateSet(FilteredCollection.PinState.PINNED) && restarted.getPendingCollectionsClone().isEmpty();
            }
        });
        // The first manager still holds its failed pin: the new one did the work.
        assertEquals(OperationState.FAILED, pinManager().getPinOperation(top).getState());
        FilteredCollection resumed = top;
        // Every article of the collection must be installed by the resumed pin.
        for (Article article : articles(resumed)) {
            assertTrue(article.getId(), article.isInstalled());
        }
    }

    @Test
    public void aPinWithNoRoomEndsWithItsError() throws Exception {
        launch();
        // The content files of one article (the card's prefetch fetched only its manifests) are
        // written to a full device.
        Article prague = null;
        // Picks the article named "prague" from the top collection's articles.
        for (Article article : articles(top())) {
            if ("prague".equals(article.getName())) {
                prague = article;
            }
        }
        File tempRoot = prague.getTempRoot();
        tempRoot.mkdirs();
        for (String name : new String[] {"article.xml", "prague.pdf"}) {
            // Each path links to /dev/full, where every write fails with "no space left on
            // device". The test puts them where the first partial file of article.xml and
            // prague.pdf is expected, so those downloads hit a full disk.
            Files.createSymbolicLink(new File(tempRoot, name + ".part1").toPath(), new File("/dev/full").toPath());
        }
        FilteredCollection top = tapPinButton();
        PinCollectionOperationList operation = pinManager().getPinOperation(top);
        waitUntilDone(operation);

        assertEquals(OperationState.FAILED, operation.getState());
        // The failure cause is classified as FULL_DISK by ExceptionUtils.
        assertEquals(ExceptionUtils.DownloadFailureType.FULL_DISK,
                new ExceptionUtils().getDownloadFailureType(operation.getThrowable()));
        assertFalse(prague.isInstalled());
        // The notification uses the content-not-found text even though the cause was a full disk.
        assertNotificationText(string(R.string.pin_notification_failed_content_not_found, top.getTitle()), top);
    }

    @Test
    public void aPinOfMissingContentEndsPinnedWithErrorAndOffersARepin() throws Exception {
        // One article lists a file that the server does not have (404): not worth retrying.
        File front = _tmp.newFolder();
        File manifest = new File(front, "publication/travelbrochures/content/prague/manifest.xml");
        manifest.getParentFile().mkdirs();
        String xml = new String(Files.readAllBytes(new File(StandInServer.DATA,
                "publication/travelbrochures/content/prague/manifest.xml").toPath()), StandardCharsets.UTF_8);
        // Adds one resource, gone.png with length 10, just before the closing tag. The server has
        // no such file, so the request gets a 404.
        Files.write(manifest.toPath(), xml.replace("</resources>", "  <resource href=\"gone.png\" length=\"10\"/>\n  </resources>")
                .getBytes(StandardCharsets.UTF_8));
        StandInServer.shared().getDataRoots().add(0, front);
        try {
            launch();
            FilteredCollection top = tapPinButton();
            PinCollectionOperationList operation = pinManager().getPinOperation(top);
            waitUntilDone(operation);
            assertEquals(OperationState.FAILED, operation.getState());
            // Unlike the no-network case, the collection ends as PINNED_WITH_ERROR and leaves the
            // pending stack, so nothing retries it.
            assertTrue(top.isPinStateSet(FilteredCollection.PinState.PINNED_WITH_ERROR));
            assertTrue(pinManager().getPendingCollectionsClone().isEmpty());
            assertNotificationText(string(R.string.pin_notification_failed_content_not_found, top.getTitle()), top);

            assertEquals(Html.fromHtml(string(R.string.repin_failed_collection_content_not_found)).toString(), pinDialogMessage());
        } finally {
            // Removes the override even if an assertion failed, so later tests see the original
            // data.
            StandInServer.shared().getDataRoots().remove(front);
        }
    }

    @Test
    public void pinningANewVersionUnpinsTheOldOneAndCompletes() throws Exception {
        File front = _tmp.newFolder();
        File v1File = new File(StandInServer.DATA, "publication/travelbrochures/view/insider@version=1.json");
        File v2File = new File(front, "publication/travelbrochures/view/insider@version=2.json");
        v2File.getParentFile().mkdirs();
        String v1Json = new String(Files.readAllBytes(v1File.toPath()), StandardCharsets.UTF_8);
        // Version 2 is version 1's JSON with both version markers rewritten. The unversioned
        // insider.json below is a copy of version 1.
        Files.write(v2File.toPath(), v1Json.replace("\"version\": \"1\"", "\"version\": \"2\"")
                .replace("insider;version=1", "insider;version=2").getBytes(StandardCharsets.UTF_8));
        Files.copy(v1File.toPath(), new File(front, "publication/travelbrochures/view/insider.json").toPath());
        StandInServer.shared().getDataRoots().add(0, front);
        try {
            FilteredCollection v1 = loadCollection("/publication/travelbrochures/view/insider;version=1");
            FilteredCollection v2 = loadCollection("/publication/travelbrochures/view/insider;version=2");
            // Both versions resolve to one entity id, which is what makes pinning v2 replace v1.
            assertEquals(v1.getEntityId(), v2.getEntityId());
            // The pin manager's start-up pass (which unpins collections not entitled) looks first.
            pinManager();
            runUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Dps.PINNING")) {
                        if (item.msg.startsWith("Found ")) {
                            return true;
                        }
                    }
                    return false;
                }
            });
            Operation pinV1 = pinManager().pinCollection(null, v1, true);
            waitUntilDone(pinV1);
            assertTrue(pinV1.getState() + " " + pinV1.getThrowable(), v1.isPinStateSet(FilteredCollection.PinState.PINNED));
            assertTrue(v1.isDownloaded(FilteredCollection.DownloadPart.BROWSE_PAGE));

            Operation pinV2 = pinManager().pinCollection(null, v2, true);
            waitUntilDone(pinV2);
            // The old version is unpinned after the new one is pinned, without cancelling the new pin.
            assertEquals(OperationState.COMPLETED, pinV2.getState());
            assertTrue(v2.isPinStateSet(FilteredCollection.PinState.PINNED));
            DatabaseUtils databaseUtils = MainApplication.getApplication().getApplicationGraph().get(DatabaseUtils.class);
            // Reads v1 back from the database by its id to check its stored pin state.
            final FilteredCollection old = databaseUtils.getFilteredCollection(v1.getId());
            assertTrue(old.isPinStateSet(FilteredCollection.PinState.NONE));
            // Once done, no pin operation stays registered for v2.
            assertNull(pinManager().getPinOperation(v2));
            // Unpinned, not just cleared: its saved browse page goes.
            runUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !old.isDownloaded(FilteredCollection.DownloadPart.BROWSE_PAGE);
                }
            });
        } finally {
            StandInServer.shared().getDataRoots().remove(front);
        }
    }

    @AfterClass
    public static void stopServer() {
        // Runs once after all tests of the class, so the shared server lives across them.
        StandInServer.stopShared();
    }

    // Helpers

    private FilteredCollection _top;

    private FilteredCollection top() {
        // Set by launch; null before the first launch in a test.
        return _top;
    }

    /** Launches the app and taps the top collection's pin button; the collection being pinned. */
    private FilteredCollection pinTopCollection() throws Exception {
        launch();
        return tapPinButton();
    }

    /** Launches the app and waits for the top collection's browse page with its pin button. */
    private void launch() throws InterruptedException {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start and resume, and later views appear as
        // the looper is pumped.
        _controller = Robolectric.buildActivity(CollectionActivity.class, intent).setup();
        _activity = _controller.get();
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pinView() != null && !cards().isEmpty();
            }
        });
        // The top collection is the one that holds the first card's element.
        _top = (FilteredCollection) cards().get(0).getCard().getCollectionElement().getCollection();
    }

    /** A tap where the reader sees the pin button: with the bars hidden, over the first card. */
    private FilteredCollection tapPinButton() {
        // Hides the bars, as the doc comment says, so the touch lands on the pin button over the
        // first card.
        _activity.getHudViewController().hide();
        shadowOf(Looper.getMainLooper()).idle();
        int[] location = new int[2];
        pinView().getLocationInWindow(location);
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up share one timestamp and one point, 24 px in from the button's top-left
            // in window coordinates: a button at (100, 300) is tapped at (124, 324).
            _activity.dispatchTouchEvent(MotionEvent.obtain(down, down, action, location[0] + 24, location[1] + 24, 0));
        }
        // The tap is the button's alone: once a single tap is confirmed, no card has opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // An empty back stack shows that no card opened a fragment.
        assertEquals(0, _activity.getSupportFragmentManager().getBackStackEntryCount());
        PinManager.CollectionToPin pinned = pinManager().getTopPinCollection();
        assertNotNull(pinned);
        assertEquals(_top, pinned.collection);
        // Right after the tap the pin is still running, so the collection is not yet PINNED.
        assertFalse(_top.isPinStateSet(FilteredCollection.PinState.PINNED));
        return _top;
    }

    private PinView pinView() {
        List<PinView> pinViews = StartedApp.findViews(_activity.getWindow().getDecorView(), PinView.class, new ArrayList<PinView>());
        // Null when no PinView exists yet; launch polls on this.
        return pinViews.isEmpty() ? null : pinViews.get(0);
    }

    /** Taps the pin button again and reads the pin status dialog that it opens. */
    private String pinDialogMessage() {
        pinView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) _activity.getFragmentManager().findFragmentByTag("PinCollectionDialog");
        return ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private List<ImageCardView> cards() {
        return StartedApp.findViews(_activity.getWindow().getDecorView(), ImageCardView.class, new ArrayList<ImageCardView>());
    }

    private void setNetworkConnected(boolean connected) {
        _offline = !connected;
        // Sets the shadow's active network to Wi-Fi in the matching state, so app code that asks
        // the ConnectivityManager sees the same state as the interceptor.
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // The broadcast lets receivers react to the change; idling the main looper delivers it
        // before this method returns.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the collection's own notification (completed or failed), shown by the pin manager once the pin is over, has this text. */
    private static void assertNotificationText(final String expected, FilteredCollection collection) throws InterruptedException {
        // Each collection has its own notification id from PinUtils, so a completion or failure
        // notice for one collection is found by that id.
        final int id = PinUtils.getNotificationId(collection);
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Notification notification = shadowOf(notificationManager()).getNotification(id);
                // Polls until the notification exists and its text matches; a missing notification
                // or other text keeps waiting until the timeout.
                return notification != null && expected.equals(shadowOf(notification).getContentText().toString());
            }
        });
    }

    private static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    private static FilteredCollection loadCollection(String href) throws Exception {
        EntityFactory entityFactory = MainApplication.getApplication().getApplicationGraph().get(EntityFactory.class);
        // Reuses the entity if the factory already holds one for this href, then refreshes it from
        // the server.
        FilteredCollection collection = (FilteredCollection) entityFactory.getOrCreateEntity(
                EntityFactory.createReference(href, EntityType.VIEW));
        waitUntilDone(collection.refresh());
        // A shell is an entity whose document has not loaded; after refresh it must be loaded.
        assertFalse(collection.isShell());
        return collection;
    }

    static List<Article> articles(FilteredCollection collection) {
        List<Article> articles = new ArrayList<>();
        // Walks every loaded chunk in order and keeps only elements whose content is an Article,
        // skipping other content types.
        for (ISignalingPagedChunk chunk : collection.getChunks().getChunks()) {
            for (CollectionElement element : chunk.getElementsClone()) {
                if (element.getContentElement() instanceof Article) {
                    articles.add((Article) element.getContentElement());
                }
            }
        }
        return articles;
    }

    static void waitUntilDone(final Operation operation) throws InterruptedException {
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Done covers both completed and failed operations; callers check the state
                // themselves.
                return operation.isDone();
            }
        });
    }

    static PinManager pinManager() {
        return MainApplication.getApplication().getApplicationGraph().get(PinManager.class);
    }

    static PurgeManager purgeManager() {
        return MainApplication.getApplication().getApplicationGraph().get(PurgeManager.class);
    }

    static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Runs the main looper (background work posts its results there) until the condition holds. */
    static void runUntil(Callable<Boolean> condition) throws InterruptedException {
        // The deadline is wall-clock time. Each round idles the main looper first, so results
        // posted by background threads run before the check.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.call()) {
                    return;
                }
            } catch (Exception e) {
                // An exception thrown by the condition is rethrown as an AssertionError, so it
                // fails the test at once rather than being retried.
                throw new AssertionError(e);
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Condition not met within 30 s");
            }
            // The 50 ms sleep gives background threads time between checks; a condition true on
            // the third round returns after about 100 ms of sleeping.
            Thread.sleep(50);
        }
    }
}
