package com.cyviren.travelbrochures.push;

import android.content.Context;
import android.content.Intent;

import com.cyviren.travelbrochures.analytics.AnalyticsTracker;
import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.utils.PreferencesService;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Push notifications: the user's opt-in and the device registration. When the app is built for
 * push (SettingsService.isPushEnabled) and not in preview, RegistrationIntentService registers an
 * opted-in device and unregisters one that opted out; the token of a registered device goes to the
 * analytics library, which the push messages are targeted through, and is withdrawn on opt-out.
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
     * Saves the user's choice and brings the registration in line with it. Null (no choice saved
     * yet) applies the current choice without saving anything.
     */
    public void setUserPushOptIn(Boolean optIn) {
        if (optIn != null) {
            _preferencesService.setBoolean(PreferencesService.PUSH_ENABLED_STATUS, optIn);
        }
        if (_settingsService.isPushEnabled() && !_settingsService.isPreview()) {
            _context.startService(new Intent(_context, RegistrationIntentService.class));
        }
    }

    /** Called by RegistrationIntentService: the token of the registered device, or null once unregistered. */
    void onRegistrationChanged(String token) {
        _analyticsTracker.setPushIdentifier(token);
    }
}
