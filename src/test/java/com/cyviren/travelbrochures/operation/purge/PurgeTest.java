package com.cyviren.travelbrochures.operation.purge;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.collectionview.CollectionActivity;
import com.cyviren.travelbrochures.collectionview.CollectionContext;
import com.cyviren.travelbrochures.model.Article;
import com.cyviren.travelbrochures.model.ContentElement;
import com.cyviren.travelbrochures.model.SharedResource;
import com.cyviren.travelbrochures.model.joins.UnversionedReference;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationState;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloaded content is purged from disk once nothing uses it, and kept while something does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurgeTest {
    /**
     * A fresh folder for each test, removed after it; write() puts files under it for the server
     * to find.
     */
    @Rule
    public TemporaryFolder _data = new TemporaryFolder();

    /**
     * Set by open(), and driven by the tests through its lifecycle (pause, stop, destroy) or
     * through the activity it holds.
     */
    private ActivityController<CollectionActivity> _controller;

    @Before
    public void setUp() throws Exception {
        // Inserted at index 0 of the data-roots list the shared server reads.
        StandInServer.shared().getDataRoots().add(0, _data.getRoot());
        StandInServer.shared().connectApp();
    }

    @After
    public void tearDown() throws Exception {
        // The server instance is shared across tests, so the folder is taken out again to keep one
        // test's files away from the next.
        StandInServer.shared().getDataRoots().remove(_data.getRoot());
    }

    @Test
    public void contentInUseIsKeptAndPurgedOnceLeft() throws Exception {
        // open() returns only once the article in focus is installed, so paris.pdf is expected to
        // be on disk already.
        Article paris = open("paris");
        File root = paris.getRoot();
        assertTrue(new File(root, "paris.pdf").isFile());
        PurgeManager purgeManager = purgeManager();

        // The open collection still uses it: nothing is deleted.
        assertTrue(purgeManager.isPurgeBlocked(paris));
        // A blocked purge returns null instead of an operation, and the file check below confirms
        // nothing was touched.
        assertNull(purgeManager.purge(paris));
        assertTrue(new File(root, "paris.pdf").isFile());
        assertTrue(paris.isInstalled());

        // Leaving the collection releases it; then its files go and it is no longer installed.
        _controller.pause().stop().destroy();
        // Destroying the activity queues main-thread work; idling runs it so the release is done
        // before isPurgeBlocked is asked again.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(purgeManager.isPurgeBlocked(paris));
        // Once unblocked, purge hands back an Operation that runs on its own; waitForCompletion
        // blocks until it reaches a final state.
        Operation<?> purge = purgeManager.purge(paris);
        assertNotNull(purge);
        purge.waitForCompletion();
        assertEquals(OperationState.COMPLETED, purge.getState());
        // The whole article root is removed, not only paris.pdf inside it.
        assertFalse(root.exists());
        assertFalse(paris.isInstalled());
    }

    @Test
    public void aRefreshBringsTheNewSharedResourceVersionAndPurgesTheOldOne() throws Exception {
        final Article rome = open("rome");
        // The manifest is parsed and its shared resource installed after the article itself, so
        // the test waits for both before reading styles.
        runUntil(new StartedApp.Condition() {
            @Override
            public boolean holds(View root) {
                return rome.getManifestJson() != null && styles(rome).getCurrent() != null && styles(rome).getCurrent().isInstalled();
            }
        });
        final UnversionedReference<SharedResource> styles = styles(rome);
        // Kept to compare ids with the later current version and to check that its root folder is
        // deleted.
        final SharedResource v1 = styles.getCurrent();

        // The server gets version 2 of the styles; the refresh of the collection brings it in.
        write("sharedResource/styles/latest.json", "{\"version\": \"v2\", \"lastModified\": \"Wed, 16 Dec 2026 10:00:00 GMT\"}");
        write("sharedResource/styles/v2/style.css", "body { color: navy; }\n");
        // The length 22 is the byte count of the style.css text above: "body { color: navy; }" is
        // 21 characters plus the newline.
        write("sharedResource/styles/v2/manifest.json", "{\"resources\": [{\"href\":"
                + " \"/publication/travelbrochures/sharedResource/styles/v2/style.css\", \"length\": 22}]}");
        _controller.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The refresh menu item is clicked on the activity after the back press has been processed
        // by idling the looper.
        shadowOf(_controller.get()).clickMenuItem(R.id.refresh_button);
        runUntil(new StartedApp.Condition() {
            @Override
            public boolean holds(View root) {
                // Re-read from the database on every poll so each check sees the reference row as
                // the refresh left it.
                SharedResource current = stored(styles).getCurrent();
                // Three things must all hold: the current id differs from v1's, the new version is
                // installed and v1's folder no longer exists.
                return !current.getId().equals(v1.getId()) && current.isInstalled() && !v1.getRoot().exists();
            }
        });
        // Rome's files now use version 2, which stays.
        assertTrue(stored(styles).getCurrent().getRoot().exists());
    }

    private Article open(final String name) throws Exception {
        _controller = Robolectric.buildActivity(CollectionActivity.class,
                new Intent("dps.action.NAVTO", Uri.parse("navto://" + name))).setup();
        // A one-element array lets the anonymous condition store its result, since it can only
        // capture final locals.
        final Article[] article = new Article[1];
        // The article view downloads the article in focus.
        runUntil(new StartedApp.Condition() {
            @Override
            public boolean holds(View root) {
                // The fragment, its context and the element in focus may each still be null while
                // the activity loads, so every step is null-checked.
                CollectionContext context = _controller.get().getFocusCollectionFragment() == null ? null
                        : _controller.get().getFocusCollectionFragment().getCollectionContext();
                ContentElement<?> content = context == null || context.getCollectionElementInFocus() == null ? null
                        : context.getCollectionElementInFocus().getContentElement();
                // The element found under the given name is cast to Article; it is taken only once
                // installed.
                if (content != null && name.equals(content.getName()) && ((Article) content).isInstalled()) {
                    article[0] = (Article) content;
                }
                return article[0] != null;
            }
        });
        return article[0];
    }

    private static UnversionedReference<SharedResource> styles(Article article) {
        // Takes the first entry of sharedResourcesMap; an empty map throws NoSuchElementException,
        // and with several entries the map's iteration order picks one.
        return article.getManifestJson().sharedResourcesMap.values().iterator().next().getSharedResource();
    }

    /** The reference as the database now holds it. */
    @SuppressWarnings("unchecked")
    private static UnversionedReference<SharedResource> stored(UnversionedReference<SharedResource> reference) {
        try {
            return UnversionedReference.getDao().queryForId(reference.getEntityId());
        } catch (java.sql.SQLException e) {
            // The checked SQLException is wrapped so the helper can be called inside holds(),
            // which declares none.
            throw new AssertionError(e);
        }
    }

    private static PurgeManager purgeManager() {
        // The same PurgeManager instance the app uses, taken from the application graph.
        return MainApplication.getApplication().getApplicationGraph().get(PurgeManager.class);
    }

    private void write(String path, String content) throws Exception {
        // Paths are relative to publication/travelbrochures/, so
        // "sharedResource/styles/v2/style.css" lands at
        // <root>/publication/travelbrochures/sharedResource/styles/v2/style.css.
        File file = new File(_data.getRoot(), "publication/travelbrochures/" + path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    private void runUntil(StartedApp.Condition condition) throws Exception {
        // The deadline is wall-clock time, because downloads run on real threads outside the
        // looper's clock.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds(_controller.get().getWindow().getDecorView())) {
            // On timeout the message lists the server's requests, showing how far the downloads
            // got.
            assertTrue("timed out; requests: " + StandInServer.shared().getRequests(), System.currentTimeMillis() < end);
            // Sleeping gives background threads time to progress; the idle then runs whatever they
            // posted to the main thread.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
