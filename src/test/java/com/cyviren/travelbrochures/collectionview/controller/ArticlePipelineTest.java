package com.cyviren.travelbrochures.collectionview.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebResourceResponse;

import com.adobe.mupdf.LinkInfo;
import com.adobe.mupdf.LinkInfoExternal;
import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.articlemodel.PdfAsset;
import com.cyviren.travelbrochures.articlemodel.RasterAsset;
import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.browseview.view.ImageCardView;
import com.cyviren.travelbrochures.collectionview.CollectionActivity;
import com.cyviren.travelbrochures.collectionview.view.ArticleView;
import com.cyviren.travelbrochures.content.AssetView;
import com.cyviren.travelbrochures.content.PdfAssetView;
import com.cyviren.travelbrochures.model.Article;
import com.cyviren.travelbrochures.model.Collection;
import com.cyviren.travelbrochures.model.DynamicContent;
import com.cyviren.travelbrochures.model.SharedResource;
import com.cyviren.travelbrochures.model.joins.CollectionElement;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationFactory;
import com.cyviren.travelbrochures.operation.OperationState;
import com.cyviren.travelbrochures.standin.LoggingHandler;
import com.cyviren.travelbrochures.standin.StandInApplication;
import com.cyviren.travelbrochures.standin.StandInServer;
import com.cyviren.travelbrochures.standin.StartedApp;
import com.cyviren.travelbrochures.utils.DatabaseUtils;
import com.cyviren.travelbrochures.webview.DpsSystemWebView;
import com.google.common.io.ByteStreams;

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
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tapping an article's card in the running app opens the article, downloaded from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi", application = StandInApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArticlePipelineTest {
    /**
     * The URL the rome page asks for its stylesheet; load() passes it to the web view client, and
     * its last path segment names the file inside a shared resource's root.
     */
    private static final String STYLE_CSS = "file:///publication/travelbrochures/sharedResource/styles/style.css";

    @Rule
    public TemporaryFolder _data = new TemporaryFolder();

    /**
     * Set by launch() and null before it; getRoot(), tapCard() and goBackToBrowsePage() all read
     * it.
     */
    private ActivityController<CollectionActivity> _controller;

    @Before
    public void setUp() throws Exception {
        // The folder is inserted at index 0, ahead of the other data roots, before the app
        // connects, so anything the test writes is already in place when the first request comes
        // in.
        StandInServer.shared().getDataRoots().add(0, _data.getRoot());
        StandInServer.shared().connectApp();
    }

    /** Starts the app; the browse page's cards prefetch their articles' manifests at once. */
    private void launch() throws InterruptedException {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        _controller = Robolectric.buildActivity(CollectionActivity.class, intent).setup();
        // Launch counts as done once at least one ImageCardView is in the view tree.
        runUntil(new StartedApp.Condition() {
            @Override
            public boolean holds(View root) {
                return !StartedApp.findViews(root, ImageCardView.class, new ArrayList<ImageCardView>()).isEmpty();
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // The server is shared across tests, so the folder must be taken out of its roots, or it
        // would keep serving this test's files.
        StandInServer.shared().getDataRoots().remove(_data.getRoot());
    }

    @Test
    public void pdfAndImageArticlesOpenAndTheirPagesAreRendered() throws Exception {
        launch();
        tapCard("paris");
        // Waits until both pages of the PDF article are laid out and each has a bitmap.
        runUntil(new StartedApp.Condition() {
            @Override
            public boolean holds(View root) {
                List<PdfAssetView> pages = StartedApp.findViews(root, PdfAssetView.class, new ArrayList<PdfAssetView>());
                return pages.size() == 2 && pages.get(0).hasBitmap() && pages.get(1).hasBitmap();
            }
        });
        List<PdfAssetView> pages = StartedApp.findViews(getRoot(), PdfAssetView.class, new ArrayList<PdfAssetView>());
        // Fit to the width of the screen (360 px for a page 320 units wide), one page below the other.
        assertEquals(360, pages.get(0).getWidth());
        // A width of 360 px for 320 units is a scale of 1.125, so a height of 540 px stands for a
        // page 480 units tall.
        assertEquals(540, pages.get(0).getHeight());
        // The second page's top equals the first page's height, so the pages are stacked with no
        // gap between them.
        assertEquals(540, pages.get(1).getTop());
        Bitmap shown = Bitmap.createBitmap(360, 540, Bitmap.Config.ARGB_8888);
        pages.get(0).draw(new Canvas(shown));
        // The pixel at (10, 10) must be the page's own colour, which shows that draw() paints the
        // rendered bitmap and not a blank view.
        assertEquals(Color.rgb(0x2a, 0x6f, 0xdb), shown.getPixel(10, 10));
        // The link annotations come from the PDF itself; the test expects exactly one, an external
        // link.
        LinkInfo[] links = ((PdfAsset) pages.get(0).getAsset()).hyperLinks;
        assertEquals(1, links.length);
        assertEquals("https://paris.example.com/", ((LinkInfoExternal) links[0]).url);

        // A fixed-layout article: its image fits the screen.
        goBackToBrowsePage();
        // The second half of the test starts from the browse page again, so it needs the
        // goBackToBrowsePage() above.
        tapCard("lisbon");
        runUntil(new StartedApp.Condition() {
            @Override
            public boolean holds(View root) {
                List<AssetView> tiles = StartedApp.findViews(root, AssetView.class, new ArrayList<AssetView>());
                return tiles.size() == 1 && tiles.get(0).hasBitmap();
            }
        });
        AssetView image = StartedApp.findViews(getRoot(), AssetView.class, new ArrayList<AssetView>()).get(0);
        assertTrue(image.getAsset() instanceof RasterAsset);
        // The image fills the same 360 by 540 px area as a PDF page.
        assertEquals(360, image.getWidth());
        assertEquals(540, image.getHeight());
        shown = Bitmap.createBitmap(360, 540, Bitmap.Config.ARGB_8888);
        image.draw(new Canvas(shown));
        // The colour is sampled at the centre of the view, (180, 270).
        assertEquals(Color.rgb(0x1f, 0x9e, 0x89), shown.getPixel(180, 270));
    }

    @Test
    public void anHtmlArticleAndItsSharedResourceLandOnDiskAndLoad() throws Exception {
        launch();
        // The Article is taken from the card before the article is opened, so its root directory
        // can be checked afterwards.
        Article rome = (Article) waitForCard("rome").getCard().getCollectionElement().getContentElement();
        DpsSystemWebView webView = openHtmlArticle("rome");

        File index = new File(rome.getRoot(), "index.html");
        // index.html must be on disk byte for byte as the server holds it, and the web view must
        // have loaded its file URI and not a server URL.
        assertArrayEquals(serverFile("content/rome/index.html"), Files.readAllBytes(index.toPath()));
        assertEquals(Uri.fromFile(index).toString(), shadowOf(webView).getLastLoadedUrl());
        // The page's stylesheet is the shared resource's file, installed on disk.
        assertArrayEquals(serverFile("sharedResource/styles/v1/style.css"), load(webView, STYLE_CSS));
    }

    @Test
    public void aFileAlreadyHeldByAnotherVersionIsReused() throws Exception {
        launch();
        // Opening rome installs v1 of the styles shared resource, which the later v2 can reuse.
        openHtmlArticle("rome");
        // A new version of the shared resource lists the same style.css, which the server does not hold.
        byte[] css = serverFile("sharedResource/styles/v1/style.css");
        // Written after launch, so only the refresh below can see the new version. The md5 and
        // length are computed from the v1 file, so they match the copy already installed under v1
        // exactly.
        write("sharedResource/styles/latest.json", "{\"version\": \"v2\", \"lastModified\": \"Wed, 02 Dec 2026 10:00:00 GMT\"}");
        write("sharedResource/styles/v2/manifest.json", "{\"resources\": [{\"href\": \"/publication/travelbrochures/sharedResource/styles/v2/style.css\", "
                + "\"md5\": \"" + md5(css) + "\", \"length\": " + css.length + "}]}");
        goBackToBrowsePage();
        // The refresh finds the new version (the cards' prefetch read the shared resource before).
        shadowOf(_controller.get()).clickMenuItem(R.id.refresh_button);
        // Polls the database until a shared resource whose manifest href ends in /styles/v2/ is
        // installed. A SQLException becomes an AssertionError, so it fails the test instead of
        // counting as "not yet".
        runUntil(new StartedApp.Condition() {
            @Override
            public boolean holds(View root) {
                try {
                    for (SharedResource sharedResource : SharedResource.getDao().queryForAll()) {
                        if (sharedResource.getManifestJsonHref().endsWith("/styles/v2/") && sharedResource.isInstalled()) {
                            return true;
                        }
                    }
                    return false;
                } catch (java.sql.SQLException e) {
                    throw new AssertionError(e);
                }
            }
        });

        // Vienna is opened only after v2 is installed.
        DpsSystemWebView webView = openHtmlArticle("vienna");
        Uri style = Uri.parse(STYLE_CSS);
        SharedResource v2 = null;
        // The loop leaves v2 holding the last value the map yields; the next line then checks that
        // it is the v2 version. If the map is empty, v2 stays null and the check ends in a
        // NullPointerException.
        for (SharedResource sharedResource : webView.getWebViewContext().getContentContext().getSharedResources().values()) {
            v2 = sharedResource;
        }
        assertTrue(v2.getManifestJsonHref(), v2.getManifestJsonHref().endsWith("/styles/v2/"));
        // The v2 root holds style.css with exactly the v1 bytes, although the server has no such
        // file under v2.
        assertArrayEquals(css, Files.readAllBytes(new File(v2.getRoot(), style.getLastPathSegment()).toPath()));
        assertArrayEquals(css, load(webView, STYLE_CSS));
    }

    @Test
    public void anArticleWithABadManifestOrAMissingFileIsNotShown() throws Exception {
        // Written before launch(), so the cards' prefetch already sees these files. Oslo's
        // manifest stops after an unclosed resources tag, so it cannot be parsed.
        write("content/oslo/manifest.xml", "<manifest><index type=\"xml\" href=\"article.xml\"/><resources>");
        String manifest = new String(serverFile("content/prague/manifest.xml"), StandardCharsets.UTF_8);
        // Prague's real manifest gets one more resource, missing.png, which none of the data roots
        // hold.
        write("content/prague/manifest.xml", manifest.replace("</resources>",
                "<resource href=\"missing.png\" length=\"10\" md5=\"0123456789abcdef0123456789abcdef\"/></resources>"));
        launch();

        // name is final because the anonymous Condition classes below read it.
        for (final String name : new String[] {"oslo", "prague"}) {
            Article article = (Article) waitForCard(name).getCard().getCollectionElement().getContentElement();
            tapCard(name);
            runUntil(new StartedApp.Condition() {
                @Override
                public boolean holds(View root) {
                    // Waits for the view controller's log message saying that this article could
                    // not be opened.
                    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Dps.VIEW_CONTROLLER")) {
                        if (item.msg.equals("Article " + name + " could not be opened: its download did not complete")) {
                            return true;
                        }
                    }
                    return false;
                }
            });
            // A failed download must leave the article uninstalled and the article view with no
            // children.
            assertFalse(name, article.isInstalled());
            ArticleView articleView = StartedApp.findViews(getRoot(), ArticleView.class, new ArrayList<ArticleView>()).get(0);
            assertEquals(name, 0, articleView.getChildCount());
            if (name.equals("prague")) {
                assertFalse(new File(article.getRoot(), "missing.png").exists());
                // The failure is reported to the logging service.
                final String id = article.getId();
                // getHandler returns the server's logging handler; the test polls its recorded
                // events until one mentions ArticleDownloadError together with this article's id.
                final LoggingHandler logging = StandInServer.shared().getHandler(LoggingHandler.class);
                runUntil(new StartedApp.Condition() {
                    @Override
                    public boolean holds(View root) {
                        for (String event : logging.getEvents()) {
                            if (event.contains("ArticleDownloadError") && event.contains(id)) {
                                return true;
                            }
                        }
                        return false;
                    }
                });
            } else {
                // The unparsable manifest leaves getManifest() null. Going back is needed only
                // here because oslo comes first; prague is the last name, so nothing is tapped
                // after it.
                assertNull(article.getManifest());
                goBackToBrowsePage();
            }
        }
    }

    @Test
    public void twoDownloadsOfTheSameArticlesAtOnceBothComplete() throws Exception {
        launch();
        // As when a card is opened while its prefetch, or a pin, fetches the same files.
        Collection top = waitForCard("paris").getCard().getCollectionElement().getCollection();
        // The factory comes from the app's own object graph, so these downloads go through the
        // same code paths the cards use.
        OperationFactory factory = MainApplication.getApplication().getApplicationGraph().get(OperationFactory.class);
        List<Operation<?>> downloads = new ArrayList<>();
        // i / 2 gives elements 0, 0, 1, 1, 2, 2, 3, 3, so each of the first four viewable elements
        // gets two download operations; for example, i = 5 maps to element 2.
        for (int i = 0; i < 8; i++) {
            CollectionElement element = top.getLeadingChunk().getViewableElement(i / 2);
            downloads.add(factory.createDynamicContentUpdateAndDownloadOperationList(top, element,
                    (DynamicContent<?>) element.getContentElement(), false));
        }
        // All eight are started before any is awaited, so the two downloads of each element
        // overlap.
        for (Operation<?> download : downloads) {
            download.start();
        }
        for (Operation<?> download : downloads) {
            download.waitForCompletion();
            // The assertion message is the operation's throwable, so a failure shows its cause.
            assertEquals(String.valueOf(download.getThrowable()), OperationState.COMPLETED, download.getState());
        }
    }

    /**
     * A version is saved while another thread looks up its other versions (holding the shared
     * resources' database lock) and a third waits to change it: all three go on.
     */
    @Test
    public void aSharedResourceSavedWhileItsOtherVersionsAreLookedUpDoesNotDeadlock() throws Exception {
        launch();
        // Waits until the launch has stored at least one shared resource row.
        runUntil(root -> {
            try {
                return !SharedResource.getDao().queryForAll().isEmpty();
            } catch (java.sql.SQLException e) {
                throw new AssertionError(e);
            }
        });
        final SharedResource resource = SharedResource.getDao().queryForAll().get(0);
        final DatabaseUtils databaseUtils = MainApplication.getApplication().getApplicationGraph().get(DatabaseUtils.class);
        resource.setLastAccessedTime(resource.getLastAccessedTime() + 1);
        final Thread saver = new Thread(() -> {
            try {
                resource.persist();
            } catch (java.sql.SQLException e) {
                throw new AssertionError(e);
            }
        });
        final Thread writer = new Thread(() -> resource.operationComplete(null));
        // While holding DATABASE_LOCK, lookup starts saver and waits until it is BLOCKED on a
        // monitor. It then starts writer and waits until writer is WAITING or has finished, and
        // only then runs the lookup itself. Leaving the synchronized block releases the lock to
        // the blocked saver.
        Thread lookup = new Thread(() -> {
            synchronized (SharedResource.DATABASE_LOCK) {
                saver.start();
                awaitState(saver, Thread.State.BLOCKED);
                writer.start();
                awaitState(writer, Thread.State.WAITING, Thread.State.TERMINATED);
                databaseUtils.getOtherVersionSharedResources(resource);
            }
        });
        // Daemon threads cannot keep the JVM alive if they stay stuck.
        for (Thread thread : new Thread[] {saver, writer, lookup}) {
            thread.setDaemon(true);
        }
        lookup.start();
        // Each thread gets up to 10 s to finish; one still alive fails the test with its state as
        // the message.
        for (Thread thread : new Thread[] {lookup, saver, writer}) {
            thread.join(10000);
            assertFalse(thread.getState().toString(), thread.isAlive());
        }
    }

    private static void awaitState(Thread thread, Thread.State... states) {
        // Spins with yield() and has no time limit of its own; it returns once the thread is in
        // any of the given states.
        while (!java.util.Arrays.asList(states).contains(thread.getState())) {
            Thread.yield();
        }
    }

    private DpsSystemWebView openHtmlArticle(String name) throws InterruptedException {
        tapCard(name);
        runUntil(new StartedApp.Condition() {
            @Override
            public boolean holds(View root) {
                return !StartedApp.findViews(root, DpsSystemWebView.class, new ArrayList<DpsSystemWebView>()).isEmpty();
            }
        });
        return StartedApp.findViews(getRoot(), DpsSystemWebView.class, new ArrayList<DpsSystemWebView>()).get(0);
    }

    /** What the web view gets for a URL the page asks for. */
    private static byte[] load(DpsSystemWebView webView, String url) throws IOException {
        // Calls the client's interception hook directly, as the web view would for this URL; a
        // null response fails the test with the URL as the message.
        WebResourceResponse response = webView.getDpsWebViewClient().shouldInterceptRequest(webView, url);
        assertNotNull(url, response);
        try (InputStream in = response.getData()) {
            return ByteStreams.toByteArray(in);
        }
    }

    private void goBackToBrowsePage() throws InterruptedException {
        // The back press counts as done once no ArticleView is left and at least one card shows.
        _controller.get().onBackPressed();
        runUntil(new StartedApp.Condition() {
            @Override
            public boolean holds(View root) {
                return StartedApp.findViews(root, ArticleView.class, new ArrayList<ArticleView>()).isEmpty()
                        && !StartedApp.findViews(root, ImageCardView.class, new ArrayList<ImageCardView>()).isEmpty();
            }
        });
    }

    private static byte[] serverFile(String path) throws IOException {
        // Reads from StandInServer.DATA and not from the temporary folder, so files written with
        // write() never change the expected bytes.
        return Files.readAllBytes(new File(StandInServer.DATA, "publication/travelbrochures/" + path).toPath());
    }

    /** A file of the sample publication as this test's server data has it. */
    private void write(String path, String content) throws IOException {
        File file = new File(_data.getRoot(), "publication/travelbrochures/" + path);
        // Creates any missing folders, such as sharedResource/styles/v2, before the file is
        // written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Each digest byte becomes two lowercase hex digits; %x on a byte prints its unsigned
        // value, so -1 becomes "ff" and the result is always 32 characters.
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private View getRoot() {
        return _controller.get().getWindow().getDecorView();
    }

    /** The article's card on the browse page, scrolled into view as a finger does. */
    private ImageCardView findCard(String articleName) {
        RecyclerView cards = StartedApp.findViews(getRoot(), RecyclerView.class, new ArrayList<RecyclerView>()).get(0);
        // The loop runs up to itemCount inclusive: it checks the cards already shown first and
        // checks again after each scroll. The last pass only checks, without scrolling. A card
        // counts only when it lies fully within the list's height; if none does, the result is
        // null.
        for (int position = 0; position <= cards.getAdapter().getItemCount(); position++) {
            for (ImageCardView view : StartedApp.findViews(getRoot(), ImageCardView.class, new ArrayList<ImageCardView>())) {
                if (view.getCard() != null && articleName.equals(view.getCard().getCollectionElement().getContentElement().getName())
                        && view.getTop() >= 0 && view.getBottom() <= cards.getHeight()) {
                    return view;
                }
            }
            if (position < cards.getAdapter().getItemCount()) {
                cards.scrollToPosition(position);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        return null;
    }

    /** The article's card once it shows (a card of the next page shows once that page has loaded). */
    private ImageCardView waitForCard(String articleName) throws InterruptedException {
        // findCard runs again after the wait because the condition does not hand the view back.
        runUntil(root -> findCard(articleName) != null);
        return findCard(articleName);
    }

    /** Runs the main looper (background work posts its results there) until the condition holds. */
    private void runUntil(StartedApp.Condition condition) throws InterruptedException {
        // Deadline of 30 s. The condition is tested before any sleep, so a condition that already
        // holds returns at once; otherwise each pass sleeps 50 ms and then runs the main looper's
        // pending work.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds(getRoot())) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Taps the article's card as a finger does; a first tap that only hides the bars (HUD) is
     * followed by a second one.
     */
    private void tapCard(String articleName) throws InterruptedException {
        // Stops as soon as an ArticleView appears or after two taps; each tap looks the card up
        // again, since the first tap may have changed the screen.
        for (int attempt = 0; attempt < 2 && StartedApp.findViews(getRoot(), ArticleView.class, new ArrayList<ArticleView>()).isEmpty(); attempt++) {
            StartedApp.tap(_controller.get(), waitForCard(articleName));
        }
    }
}
