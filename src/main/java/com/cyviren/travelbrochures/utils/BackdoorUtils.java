package com.cyviren.travelbrochures.utils;

import android.content.Context;

import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Developer backdoor: a file put in the app's external files folder that overrides settings on a
 * test device. Without the file nothing changes.
 */
@Singleton
public class BackdoorUtils {
    static final String BACKDOOR_FILE_NAME = "backdoor.xml";

    @Inject Context _context;

    @Inject
    public BackdoorUtils() {
    }

    public void loadBackdoorFile() {
        File folder = _context.getExternalFilesDir(null);
        File backdoorFile = folder == null ? null : new File(folder, BACKDOOR_FILE_NAME);
        if (backdoorFile == null || !backdoorFile.isFile()) {
            DpsLog.d(DpsLogCategory.SETTINGS, "No backdoor file");
            return;
        }
        throw new UnsupportedOperationException("Not yet: developer screens (backdoor file " + backdoorFile + ")");
    }
}
