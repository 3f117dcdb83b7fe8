/*
 * Starts DpsGcmListenerService with an intent carrying the message extras, then reads the posted
 * notifications back from the shadow NotificationManager. The first test follows the
 * notification's PendingIntent into a CollectionActivity and polls until its focused collection
 * element is "paris", which needs StandInServer running. The second test checks only the saved
 * intent of a message without a target, and that a message without text posts nothing. The fixed
 * 360 by 640 dp, medium-density screen keeps the layout of the opened activity the same on every
 * run.
 */
package com.cyviren.travelbrochures.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.collectionview.CollectionActivity;
import com.cyviren.travelbrochures.collectionview.CollectionFragment;
import com.cyviren.travelbrochures.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.BindException;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push message, delivered as Play services delivers it, becomes a notification that opens its target. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class PushMessageTest {

    @Test
    public void aPushMessagePostsANotificationWhoseIntentOpensItsTarget() throws Exception {
        receive(new Intent().putExtra("from", "100000000001")
                .putExtra("message", "New in Paris: the spring guide").putExtra("navTo", "navto://paris"));

        List<Notification> notifications = notifications();
        // Exactly one notification, so the message was neither dropped nor posted twice.
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals("New in Paris: the spring guide", shadowOf(notification).getContentText().toString());

        assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
        // The saved intent is what the system would start when the notification is tapped.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(CollectionActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("navto://paris", opened.getStringExtra("navTo"));
        // The intent is marked as coming from a push message.
        assertEquals(DpsGcmListenerService.PUSH, opened.getStringExtra(DpsGcmListenerService.INTENT_SOURCE));

        // The user taps it: the system starts what it holds, and the app opens at the target.
        startServer();
        notification.contentIntent.send();
        // send() starts the activity through the application, whose shadow records it.
        Intent started = shadowOf(MainApplication.getApplication()).getNextStartedActivity();
        final ActivityController<CollectionActivity> app = Robolectric.buildActivity(CollectionActivity.class, started).setup();
        // Opening at a deep target can take a while, so the loop allows sixty seconds.
        long end = System.currentTimeMillis() + 60000;
        while (!"paris".equals(focusName(app.get()))) {
            // The failure message names where the app opened instead, or null if no focus yet.
            assertTrue("the app did not open at paris but at " + focusName(app.get()), System.currentTimeMillis() < end);
            // Idling before sleeping runs the posted work; the sleep lets background loading
            // continue.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static String focusName(CollectionActivity activity) {
        CollectionFragment fragment = activity.getFocusCollectionFragment();
        // Null until the fragment and its focus controller exist, so the loop can poll while the
        // collection is still loading.
        if (fragment == null || fragment.getFocusController() == null) {
            return null;
        }
        return fragment.getFocusController().getCollectionElement().getContentElement().getName();
    }

    @Test
    public void aMessageWithoutTargetOpensTheAppAndOneWithoutTextIsDropped() {
        receive(new Intent().putExtra("message", "Hello"));
        Intent opened = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(CollectionActivity.class.getName(), opened.getComponent().getClassName());
        // Without navTo, the notification still opens the app, just with no target.
        assertEquals(null, opened.getStringExtra("navTo"));

        // Cleared so the next check sees only the second message's result.
        manager().cancelAll();
        // The message has a target but no text, and nothing is posted.
        receive(new Intent().putExtra("navTo", "navto://paris"));
        assertTrue(notifications().isEmpty());
    }

    private static void receive(Intent message) {
        // Aimed at the service class, so the intent reaches it as a delivered message would.
        message.setClass(MainApplication.getAppContext(), DpsGcmListenerService.class);
        // create() runs first, then startCommand with flags 0 and start id 1, the way the system
        // starts a service.
        Robolectric.buildService(DpsGcmListenerService.class, message).create().startCommand(0, 1);
    }

    private static NotificationManager manager() {
        return (NotificationManager) MainApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static List<Notification> notifications() {
        return shadowOf(manager()).getAllNotifications();
    }

    private static void startServer() throws Exception {
        // Retries once a second for up to three minutes while shared() throws BindException; past
        // the deadline that exception is rethrown, and any other exception ends the loop at once.
        long end = System.currentTimeMillis() + 180000;
        while (true) {
            try {
                StandInServer.shared();
                return;
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }
}
