/*
 * Robolectric tests that launch CollectionActivity against the shared StandInServer and check what
 * the app fetches, stores and shows. Most tests start through StartedApp.launch and then poll with
 * StartedApp.runUntil until a condition on the view tree holds; the others build the activity
 * themselves and idle the main looper in their own timed loops. Several tests add interceptors to
 * the app's shared HTTP client that hold a request on a CountDownLatch or make it fail, so the app
 * can be checked while a download is pending or impossible. Data roots a test adds are trimmed
 * after each test, and the server is stopped once after the class.
 */
package com.cyviren.travelbrochures.collectionview;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.browseview.view.BrowseView;
import com.cyviren.travelbrochures.browseview.view.HtmlCardView;
import com.cyviren.travelbrochures.model.Collection;
import com.cyviren.travelbrochures.model.DynamicContent;
import com.cyviren.travelbrochures.model.Publication;
import com.cyviren.travelbrochures.model.joins.UnversionedReference;
import com.cyviren.travelbrochures.signal.collection.ISignalingPagedChunk;
import com.cyviren.travelbrochures.standin.StandInApplication;
import com.cyviren.travelbrochures.standin.StandInServer;
import com.cyviren.travelbrochures.standin.StartedApp;
import com.cyviren.travelbrochures.utils.HttpUtils;
import com.google.common.util.concurrent.Uninterruptibles;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ConnectException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Launched as the launcher does, the app loads the publication from the stand-in server,
 * stores it and shows its top collection's cards, a dynamic banner among them (offline, it says
 * why it cannot); more elements load on demand; a refresh stores a newer version.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    /**
     * Holds the newer publication document written by the refresh test; JUnit deletes the folder
     * after each test.
     */
    @Rule public TemporaryFolder _folder = new TemporaryFolder();

    @After
    public void removeOverlays() throws Exception {
        // retainAll keeps only StandInServer.DATA, dropping any root a test put in front of it, so
        // the next test sees the base sample data alone.
        StandInServer.shared().getDataRoots().retainAll(java.util.Collections.singletonList(StandInServer.DATA));
    }

    @AfterClass
    public static void stopServer() {
        // The server is shared by all tests of the class and stopped only once, after the last of
        // them.
        StandInServer.stopShared();
    }

    private static Collection topCollection(StartedApp app) {
        // After launch this is the top collection, whose leading chunk holds the first page of
        // cards; the cast fails if the element in focus is not a Collection.
        return (Collection) app.getActivity().getFocusCollectionFragment().getCollectionContext().getCollectionElementInFocus().getContentElement();
    }

    @Test
    public void startShowsTheTopCollectionsCards() throws Exception {
        StartedApp app = StartedApp.launch();
        UnversionedReference<Publication> publication = MainApplication.getPublication();
        assertEquals("Travel Brochures", publication.getCurrent().getTitle());
        // Stored: the database gives the same publication back.
        assertEquals("Travel Brochures", Publication.getDao().queryForId(publication.getCurrent().getId()).getTitle());
        ISignalingPagedChunk chunk = topCollection(app).getLeadingChunk();
        // The request log is the failure message, so a wrong count shows what the app fetched; 5
        // is the size of the first page, as the scroll test also relies on.
        assertEquals(StandInServer.shared().getRequests().toString(), 5, chunk.currentSize());
        assertEquals("Paris", chunk.getViewableElement(0).getContentElement().getTitle());
        // Only a lower bound is checked, since how many cards are laid out depends on the layout.
        assertTrue(app.getCardCount() >= 2);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void theBrowsePageShowsTheDynamicBannerAmongTheArticles() throws Exception {
        StartedApp app = StartedApp.launch();
        // Shown: the banner's card holds its web view once the banner is downloaded.
        app.runUntil(root -> {
            java.util.List<HtmlCardView> banners = StartedApp.findViews(root, HtmlCardView.class, new java.util.ArrayList<HtmlCardView>());
            // A child inside the HtmlCardView is the sign that the banner's web view has been
            // attached to its card.
            return !banners.isEmpty() && banners.get(0).getChildCount() > 0;
        });
        BrowseView page = StartedApp.findViews(app.getRoot(), BrowseView.class, new java.util.ArrayList<BrowseView>()).get(0);
        // Index 2 of the browse page's cards is the banner named spring; every later check reaches
        // the banner through this index.
        assertEquals("spring", page.getCards().get(2).getContentElement().getName());
        // The banner's HTML hears that it is in view while its card is on screen, and when it leaves.
        assertTrue(page.getCachedWebview(page.getCards().get(2)).getLifecycleDelegate().isInView());
        RecyclerView cards = StartedApp.findViews(page, RecyclerView.class, new java.util.ArrayList<RecyclerView>()).get(0);
        // The next page of cards arrives with the banner still on screen: its card keeps its web view.
        int[] detached = {0};
        page.getCachedWebview(page.getCards().get(2)).getView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                detached[0]++;
            }
        });
        // A 400-pixel scroll, small enough that the banner stays in view according to the
        // assertions below.
        cards.scrollBy(0, 400);
        // Nine cards means the second page has been added to the browse page.
        app.runUntil(root -> page.getCards().size() == 9);
        // No detach means that adding the page did not take the banner's web view off the window.
        assertEquals(0, detached[0]);
        assertTrue(page.getCachedWebview(page.getCards().get(2)).getLifecycleDelegate().isInView());
        // A scroll far past the end moves the banner's card off screen; isInView must turn false
        // without further looper idling.
        cards.scrollBy(0, 10000);
        assertFalse(page.getCachedWebview(page.getCards().get(2)).getLifecycleDelegate().isInView());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void theBannerDownloadWaitsForTheCardImagesOnScreen() throws Exception {
        // The banner's download is a low-priority operation: it waits while the images of the cards on screen load.
        StandInServer.shared().connectApp();
        // Counted down only after the first wait window, so until then each .png request blocks
        // the thread that makes it.
        CountDownLatch images = new CountDownLatch(1);
        // The client comes from the application graph, so the interceptor applies to every later
        // request of this app, including the launch below.
        MainApplication.getApplication().getApplicationGraph().get(HttpUtils.class).getHttpClient().interceptors().add(chain -> {
            if (chain.request().urlString().endsWith(".png")) {
                Uninterruptibles.awaitUninterruptibly(images);
            }
            return chain.proceed(chain.request());
        });
        java.util.List<String> requests = StandInServer.shared().getRequests();
        // Clears the log so the checks below see only the requests of this launch.
        requests.clear();
        Robolectric.buildActivity(CollectionActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // Idles the main looper for a fixed 3 seconds, time in which the banner would be fetched
        // if its download did not wait for the blocked images.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(requests.toString(), requests.toString().contains("content/spring/index.html"));
        // Releasing the images lets the low-priority banner download go ahead.
        images.countDown();
        // Polls for up to 30 seconds and stops as soon as the banner's index.html shows in the
        // log.
        for (long end = System.currentTimeMillis() + 30000; !requests.toString().contains("content/spring/index.html") && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(requests.toString().contains("content/spring/index.html"));
    }

    @Test
    public void aFirstStartOfflineSaysSo() throws Exception {
        // With no active network the connectivity service reports the device offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Any request made anyway fails as an unreachable network, so nothing can come from the
        // server.
        MainApplication.getApplication().getApplicationGraph().get(HttpUtils.class).getHttpClient().interceptors().add(chain -> {
            throw new ConnectException("Network is unreachable");
        });
        Robolectric.buildActivity(CollectionActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // Waits up to 30 seconds for the first toast; the loop has no update clause, and sleeping
        // and idling happen in its body.
        for (long end = System.currentTimeMillis() + 30000; ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCardsPrefetchTheManifestsOfTheirArticles() throws Exception {
        StartedApp app = StartedApp.launch();
        // The first card of the leading chunk, the paris article, cast to DynamicContent so its
        // download parts can be checked.
        final DynamicContent<?> paris = (DynamicContent<?>) topCollection(app).getLeadingChunk().getViewableElement(0).getContentElement();
        // Waits for the manifest XML to be downloaded and its JSON form to be available.
        app.runUntil(root -> paris.isDownloaded(DynamicContent.DownloadPart.MANIFEST_XML) && paris.getManifestJson() != null);
        // Only the manifests: the content itself loads when the article is opened.
        assertFalse(paris.isInstalled());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        final StartedApp app = StartedApp.launch();
        final ISignalingPagedChunk chunk = topCollection(app).getLeadingChunk();
        // The first page is all that has loaded, so the chunk is not complete yet.
        assertFalse(chunk.isComplete());
        RecyclerView cards = StartedApp.findViews(app.getRoot(), RecyclerView.class, new java.util.ArrayList<RecyclerView>()).get(0);
        assertEquals(5, chunk.currentSize());
        // The loading card shows after the last one until the page arrives.
        CountDownLatch page = new CountDownLatch(1);
        // Holds the page=2 request until the test has seen the loading card.
        MainApplication.getApplication().getApplicationGraph().get(HttpUtils.class).getHttpClient().interceptors().add(chain -> {
            if (chain.request().urlString().contains("page=2")) {
                Uninterruptibles.awaitUninterruptibly(page);
            }
            return chain.proceed(chain.request());
        });
        // Two scrolls with an idle between: the idle lets the app react to reaching the end, and
        // the second scroll goes to the end of the list as it then stands.
        cards.scrollBy(0, 10000);
        shadowOf(Looper.getMainLooper()).idle();
        cards.scrollBy(0, 10000);
        // Exactly one ProgressBar, the loading card, while the second page is held back.
        assertEquals(1, StartedApp.findViews(cards, ProgressBar.class, new java.util.ArrayList<ProgressBar>()).size());
        page.countDown();
        // Complete and without a ProgressBar means the second page arrived and the loading card
        // was taken away.
        app.runUntil(root -> chunk.isComplete() && StartedApp.findViews(cards, ProgressBar.class, new java.util.ArrayList<ProgressBar>()).isEmpty());
        assertEquals(chunk.totalSize(), chunk.currentSize());
        // Index 5 is the first element of the second page, right after the five of the first.
        assertEquals("Prague", chunk.getViewableElement(5).getContentElement().getTitle());
    }

    @Test
    public void aRefreshStoresTheNewerVersion() throws Exception {
        StartedApp.launch();
        // The same relative path as the served document, so the server finds it in the added root
        // before DATA.
        File newer = new File(_folder.getRoot(), "publication/travelbrochures.json");
        newer.getParentFile().mkdirs();
        // Copies the served document with version 1 bumped to 2 and the title changed, so the two
        // versions can be told apart.
        String document = new String(Files.readAllBytes(new File(StandInServer.DATA, "publication/travelbrochures.json").toPath()),
                StandardCharsets.UTF_8).replace("\"version\": \"1\"", "\"version\": \"2\"").replace("Travel Brochures", "Spring Brochures");
        Files.write(newer.toPath(), document.getBytes(StandardCharsets.UTF_8));
        // Index 0 puts the temporary root ahead of DATA; removeOverlays drops it after the test.
        StandInServer.shared().getDataRoots().add(0, _folder.getRoot());

        UnversionedReference<Publication> publication = MainApplication.getPublication();
        // Waits until the update check has finished before the latest version is read.
        publication.checkForUpdate().waitForCompletion();
        Publication latest = publication.getLatest();
        assertEquals("2", latest.getVersion());
        // The newer version is stored in the database before it becomes current.
        assertNotNull(Publication.getDao().queryForId(latest.getId()));
        // Checking does not switch versions: the current one is still version 1.
        assertEquals("Travel Brochures", publication.getCurrent().getTitle());
        // update returns true here and makes the newer version current.
        assertTrue(publication.update(false));
        assertEquals("Spring Brochures", publication.getCurrent().getTitle());
    }
}
