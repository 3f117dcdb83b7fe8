package com.cyviren.travelbrochures.push;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.collectionview.controller.CollectionViewUtils;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.utils.NotificationHelper;

import javax.inject.Inject;

/**
 * Receives push messages and shows each as a notification. Its "message" is the text; its
 * optional "navTo" link is the target: opening the notification brings the collection screen
 * forward at that target, with INTENT_SOURCE = PUSH among the extras.
 */
public class DpsGcmListenerService extends GcmListenerService {
    public static final String INTENT_SOURCE = "intentSource";
    public static final String PUSH = "push";

    static final int NOTIFICATION_ID = 1;

    @Inject NotificationHelper _notificationHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("message");
        if (message == null) {
            DpsLog.d(DpsLogCategory.SETTINGS, "Ignoring a push message without text from %s", from);
            return;
        }

        Intent intent = CollectionViewUtils.createNavToIntent(data.getString(CollectionViewUtils.EXTRA_NAVTO));
        intent.putExtra(INTENT_SOURCE, PUSH);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        _notificationHelper.showNotification(NOTIFICATION_ID, getString(R.string.app_name), message, contentIntent);
    }
}
