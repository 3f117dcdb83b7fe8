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

/** Registers the device for push messages in the background and hands the token to PushService. */
public class RegistrationIntentService extends IntentService {
    @Inject PushService _pushService;

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            DpsLog.d(DpsLogCategory.SETTINGS, "Registered for push messages");
            _pushService.onRegistrationToken(token);
        } catch (IOException e) {
            DpsLog.e(DpsLogCategory.SETTINGS, e, "Push registration failed");
        }
    }
}
