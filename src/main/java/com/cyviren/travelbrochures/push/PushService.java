package com.cyviren.travelbrochures.push;

import android.content.Context;
import android.content.Intent;

import com.cyviren.travelbrochures.analytics.AnalyticsTracker;
import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.utils.PreferencesService;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Push notifications: the user's opt-in and the device registration. When the app is built for
 * push (SettingsService.isPushEnabled) and not in preview, an opted-in user's device registers and
 * its token goes to the analytics library, which the push messages are targeted through; opting
 * out withdraws the token.
 */
@Singleton
public class PushService {
    @Inject Context _context;
    @Inject PreferencesService _preferencesService;
    @Inject SettingsService _settingsService;
    @Inject AnalyticsTracker _analyticsTracker;

    @Inject
    public PushService() {
    }

    /** The saved choice; a user who never chose is opted in. */
    public boolean isUserOptedIn() {
        return _preferencesService.getBoolean(PreferencesService.PUSH_ENABLED_STATUS, true);
    }

    /**
     * Saves and applies the user's choice. Null (no choice saved yet) applies the current choice
     * without saving anything.
     */
    public void setUserPushOptIn(Boolean optIn) {
        if (optIn != null) {
            _preferencesService.setBoolean(PreferencesService.PUSH_ENABLED_STATUS, optIn);
        }
        if (!_settingsService.isPushEnabled() || _settingsService.isPreview()) {
            return;
        }
        if (optIn != null ? optIn : isUserOptedIn()) {
            _context.startService(new Intent(_context, RegistrationIntentService.class));
        } else {
            DpsLog.d(DpsLogCategory.SETTINGS, "Push opted out, withdrawing the push token");
            _analyticsTracker.setPushIdentifier(null);
        }
    }

    /** Called by RegistrationIntentService with the device's push token. */
    void onRegistrationToken(String token) {
        if (isUserOptedIn()) {
            _analyticsTracker.setPushIdentifier(token);
        }
    }
}
