/*
 * Builds and posts notifications through NotificationManager, creating the app's single channel on
 * first use on Android 8.0 and later, where every notification needs a channel.
 */
package com.cyviren.travelbrochures.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.cyviren.travelbrochures.R;

import javax.inject.Inject;
import javax.inject.Singleton;

/** Posts the app's notifications on its one notification channel. */
@Singleton
public class NotificationHelper {
    static final String CHANNEL_ID = "viewer";

    @Inject Context _context;

    @Inject
    public NotificationHelper() {
    }

    /** Shows (or replaces) notification id; a tap sends contentIntent and dismisses it. */
    public void showNotification(int id, String title, String message, PendingIntent contentIntent) {
        NotificationManager manager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Created only if missing, so later calls reuse the existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    _context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(_context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // Posting with an id already shown replaces that notification instead of adding another.
        manager.notify(id, builder.build());
    }
}
