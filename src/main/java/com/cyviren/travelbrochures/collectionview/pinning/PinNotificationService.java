/*
 * Keeps a single ongoing notification in step with the collection at the top of the pin manager's
 * queue. updateNotificationDisplay either shows it and starts this service, or cancels it and
 * stops the service; updateNotificationProgress only redraws the progress while a notification is
 * due. Both read the top collection anew on each call and use the statically injected context and
 * pin manager provider, which must be set before either is called.
 */
package com.cyviren.travelbrochures.collectionview.pinning;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationProgress;
import com.cyviren.travelbrochures.operation.OperationState;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Shows the ongoing "saving content" notification while a collection is pinned (not silently),
 * with its progress. The service runs while that notification is shown.
 */
public class PinNotificationService extends Service {

    /**
     * All updates use this one id, so each notify replaces the shown notification instead of
     * adding another.
     */
    static final int NOTIFICATION_ID = 0x50494e;
    /**
     * Id of the low-importance channel that is created on Android O and later.
     */
    static final String CHANNEL_ID = "pinning";

    @Inject static Context _context;
    @Inject static Provider<PinManager> _pinManager;

    /**
     * Shows the notification for the collection now being pinned, or removes it when none is (a
     * failed pin waiting for its retry is not being pinned: its failure has a notification of its
     * own).
     */
    public static void updateNotificationDisplay() {
        // The provider is asked on each call rather than held.
        PinManager.CollectionToPin top = _pinManager.get().getTopPinCollection();
        Intent intent = new Intent(_context, PinNotificationService.class);
        if (top != null && !isFailed(top)) {
            showNotification(top);
            _context.startService(intent);
        } else {
            getNotificationManager().cancel(NOTIFICATION_ID);
            _context.stopService(intent);
        }
    }

    /**
     * Refreshes the progress of the shown notification.
     */
    public static void updateNotificationProgress() {
        PinManager.CollectionToPin top = _pinManager.get().getTopPinCollection();
        // Unlike updateNotificationDisplay, this never starts, stops or cancels anything.
        if (top != null && !isFailed(top)) {
            showNotification(top);
        }
    }

    private static boolean isFailed(PinManager.CollectionToPin collectionToPin) {
        Operation<OperationProgress> operation = collectionToPin.getOperation();
        // A pin with no operation yet counts as not failed.
        return operation != null && operation.getState() == OperationState.FAILED;
    }

    private static void showNotification(PinManager.CollectionToPin collectionToPin) {
        int percent = -1;
        Operation<OperationProgress> operation = collectionToPin.getOperation();
        if (operation != null && operation.getProgress() != null) {
            // Progress comes as a fraction: 0.425 gives 42.5, rounded to 43. Without an operation
            // or a progress, percent stays -1 and the bar is drawn as indeterminate.
            percent = (int) Math.round(operation.getProgress().getProgressPercent() * 100.0);
        }
        NotificationManager manager = getNotificationManager();
        // Channels exist only from Android O on; the channel is created once and reused
        // afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    _context.getString(R.string.pin_notification_title), NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(_context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(collectionToPin.collection.getTitle())
                .setOngoing(true)
                .setOnlyAlertOnce(true);
        if (percent >= 0) {
            builder.setContentText(_context.getString(R.string.pin_notification_progress, percent));
            builder.setProgress(100, percent, false);
        } else {
            builder.setContentText(_context.getString(R.string.pin_notification_title));
            builder.setProgress(0, 0, true);
        }
        DpsLog.v(DpsLogCategory.PINNING, "Pin notification at %d%%", percent);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    private static NotificationManager getNotificationManager() {
        return (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the system kills the service it is not recreated; updateNotificationDisplay starts it
        // again when a pin needs it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service offers no binding.
        return null;
    }
}
