/*
 * Runs on the intent service's worker thread. When PushService reports the user opted in, it
 * registers the device for push messages with the sender id from resources; otherwise it deletes
 * that token. It then passes the new token, or null after deletion, back to PushService.
 */
package com.cyviren.travelbrochures.push;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;

import java.io.IOException;

import javax.inject.Inject;

/**
 * In the background, registers the device for push messages while the user is opted in and
 * unregisters it otherwise, and tells PushService the outcome.
 */
public class RegistrationIntentService extends IntentService {
    @Inject PushService _pushService;

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Injection happens here, before any intent is handled, because the system creates the
        // service through the no-argument constructor.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        InstanceID instanceID = InstanceID.getInstance(this);
        String senderId = getString(R.string.gcm_defaultSenderId);
        try {
            if (_pushService.isUserOptedIn()) {
                String token = instanceID.getToken(senderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
                DpsLog.d(DpsLogCategory.SETTINGS, "Registered for push messages");
                _pushService.onRegistrationChanged(token);
            } else {
                instanceID.deleteToken(senderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
                DpsLog.d(DpsLogCategory.SETTINGS, "Unregistered from push messages");
                _pushService.onRegistrationChanged(null);
            }
        } catch (IOException e) {
            // On an I/O failure PushService is not told, so no token change reaches it.
            DpsLog.e(DpsLogCategory.SETTINGS, e, "Push registration change failed");
        }
    }
}
