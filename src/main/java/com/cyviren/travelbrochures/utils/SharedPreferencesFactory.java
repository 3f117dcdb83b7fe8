package com.cyviren.travelbrochures.utils;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Inject;
import javax.inject.Singleton;

/** Opens the application's shared preference files, so that callers need no Context. */
@Singleton
public class SharedPreferencesFactory {
    @Inject Context _context;

    @Inject
    public SharedPreferencesFactory() {
    }

    public SharedPreferences getSharedPreferences(String name, int mode) {
        return _context.getSharedPreferences(name, mode);
    }
}
