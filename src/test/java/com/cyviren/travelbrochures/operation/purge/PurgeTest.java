package com.cyviren.travelbrochures.operation.purge;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.browseview.view.ImageCardView;
import com.cyviren.travelbrochures.collectionview.CollectionActivity;
import com.cyviren.travelbrochures.model.Article;
import com.cyviren.travelbrochures.model.ContentElement;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationState;
import com.cyviren.travelbrochures.standin.StandInServer;
import com.cyviren.travelbrochures.standin.StartedApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: downloaded content is purged from disk once nothing uses it, and kept while something does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurgeTest {
    private ActivityController<CollectionActivity> _controller;

    @Test
    public void contentInUseIsKeptAndPurgedOnceLeft() throws Exception {
        StandInServer.shared().connectApp();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        _controller = Robolectric.buildActivity(CollectionActivity.class, intent).setup();
        final Article[] paris = new Article[1];
        // The browse page downloads the articles near its focus, first of all paris.
        runUntil(new StartedApp.Condition() {
            @Override
            public boolean holds(View root) {
                for (ImageCardView card : StartedApp.findViews(root, ImageCardView.class, new ArrayList<ImageCardView>())) {
                    ContentElement<?> content = card.getCard().getCollectionElement().getContentElement();
                    if (content != null && "paris".equals(content.getName()) && ((Article) content).isInstalled()) {
                        paris[0] = (Article) content;
                    }
                }
                return paris[0] != null;
            }
        });
        File root = paris[0].getRoot();
        assertTrue(new File(root, "paris.pdf").isFile());
        PurgeManager purgeManager = MainApplication.getApplication().getApplicationGraph().get(PurgeManager.class);

        // The open collection still uses it: nothing is deleted.
        assertTrue(purgeManager.isPurgeBlocked(paris[0]));
        assertNull(purgeManager.purge(paris[0]));
        assertTrue(new File(root, "paris.pdf").isFile());
        assertTrue(paris[0].isInstalled());

        // Leaving the collection releases it; then its files go and it is no longer installed.
        _controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(purgeManager.isPurgeBlocked(paris[0]));
        Operation<?> purge = purgeManager.purge(paris[0]);
        assertNotNull(purge);
        purge.waitForCompletion();
        assertEquals(OperationState.COMPLETED, purge.getState());
        assertFalse(root.exists());
        assertFalse(paris[0].isInstalled());
    }

    private void runUntil(StartedApp.Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds(_controller.get().getWindow().getDecorView())) {
            assertTrue("timed out; requests: " + StandInServer.shared().getRequests(), System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
