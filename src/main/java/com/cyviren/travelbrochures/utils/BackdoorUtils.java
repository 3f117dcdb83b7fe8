package com.cyviren.travelbrochures.utils;

import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Developer backdoor. Nothing in the app reads developer overrides: the settings screen always
 * removes the service endpoint and publication pickers they would feed. So there is nothing to
 * load, and the settings screen's call only notes that.
 */
@Singleton
public class BackdoorUtils {
    @Inject
    public BackdoorUtils() {
    }

    public void loadBackdoorFile() {
        DpsLog.d(DpsLogCategory.SETTINGS, "No developer overrides to load");
    }
}
