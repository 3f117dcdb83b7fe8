package com.cyviren.travelbrochures.utils;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Inject;
import javax.inject.Singleton;

/** The user's choices and the viewer's own saved values, kept in one shared preference file. */
@Singleton
public class PreferencesService {
    public static final String ANALYTICS_USAGE_TRACKING_STATUS = "AnalyticsUsageTrackingStatus";
    public static final String PUSH_ENABLED_STATUS = "PushEnabledStatus";

    static final String PREFERENCES_NAME = "ViewerPreferences";

    private final SharedPreferences _preferences;

    @Inject
    public PreferencesService(SharedPreferencesFactory sharedPreferencesFactory) {
        _preferences = sharedPreferencesFactory.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /** The saved value, or null if none was saved. */
    public Boolean getBoolean(String key) {
        return _preferences.contains(key) ? _preferences.getBoolean(key, false) : null;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return _preferences.getBoolean(key, defaultValue);
    }

    public void setBoolean(String key, boolean value) {
        _preferences.edit().putBoolean(key, value).apply();
    }

    /** The saved value, or null if none was saved. */
    public String getString(String key) {
        return _preferences.getString(key, null);
    }

    /** Saves the value; null removes the key. */
    public void setString(String key, String value) {
        if (value == null) {
            _preferences.edit().remove(key).apply();
        } else {
            _preferences.edit().putString(key, value).apply();
        }
    }
}
