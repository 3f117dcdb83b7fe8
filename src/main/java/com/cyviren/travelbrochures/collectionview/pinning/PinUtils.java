package com.cyviren.travelbrochures.collectionview.pinning;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.ViewerExceptionCode;
import com.cyviren.travelbrochures.model.FilteredCollection;
import com.cyviren.travelbrochures.operation.exceptions.DistributionException;
import com.cyviren.travelbrochures.utils.NotificationHelper;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Notifications about saving collections offline, and the rule for which download failures are
 * worth retrying.
 */
@Singleton
public class PinUtils {

    @Inject Context _context;
    @Inject NotificationHelper _notificationHelper;

    @Inject
    public PinUtils() {
    }

    public void showDownloadCompletedNotification(FilteredCollection collection) {
        showNotification(collection, R.string.pin_notification_completed);
    }

    public void showDownloadFailedNoInternetNotification(FilteredCollection collection) {
        showNotification(collection, R.string.pin_notification_failed_no_internet);
    }

    public void showDownloadFailedContentNotFoundNotification(FilteredCollection collection) {
        showNotification(collection, R.string.pin_notification_failed_content_not_found);
    }

    /**
     * A failure is recoverable when the network was missing or the server failed (5xx, or no
     * answer at all); a refused or missing file (4xx) stays an error until re-pinned.
     */
    public boolean isRecoverableException(DistributionException exception) {
        if (exception.getErrorCode() == ViewerExceptionCode.NETWORK_UNAVAILABLE) {
            return true;
        }
        int responseCode = exception.getResponseCode();
        return responseCode <= 0 || responseCode >= 500;
    }

    /**
     * One notification per collection; a tap opens the app.
     */
    private void showNotification(FilteredCollection collection, int messageResId) {
        String title = collection.getTitle();
        Intent launchIntent = _context.getPackageManager().getLaunchIntentForPackage(_context.getPackageName());
        PendingIntent contentIntent = launchIntent == null ? null
                : PendingIntent.getActivity(_context, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        _notificationHelper.showNotification(getNotificationId(collection), _context.getString(R.string.app_name),
                _context.getString(messageResId, title), contentIntent);
    }

    static int getNotificationId(FilteredCollection collection) {
        return ("pin:" + collection.getEntityId()).hashCode();
    }
}
