package com.cyviren.travelbrochures.utils;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The storage locations content can be kept in. A location is named by a volume id: the internal
 * storage has its own id, an external volume is named by the path of the app's directory on it.
 * The selected id is kept in the preferences; internal storage is the default.
 */
@Singleton
public class StorageUtils {

    public static final String INTERNAL_VOLUME_ID = "internal";

    private static final String SELECTED_VOLUME_ID_KEY = "SelectedStorageVolumeId";

    @Inject
    Context _context;

    @Inject
    PreferencesService _preferencesService;

    @Inject
    StorageLocationFactory _storageLocationFactory;

    @Inject
    public StorageUtils() {
    }

    public String getSelectedLocationVolumeId() {
        String volumeId = _preferencesService.getString(SELECTED_VOLUME_ID_KEY);
        return volumeId == null ? INTERNAL_VOLUME_ID : volumeId;
    }

    /**
     * The location of a volume id. An external volume that is no longer there gives a location
     * that cannot be written.
     */
    public StorageLocation getLocation(String volumeId) {
        if (volumeId == null || INTERNAL_VOLUME_ID.equals(volumeId)) {
            return _storageLocationFactory.createInternal(INTERNAL_VOLUME_ID, _context.getFilesDir());
        }
        for (File directory : getExternalStorageDirs(null)) {
            if (directory != null && directory.getAbsolutePath().equals(volumeId)) {
                return _storageLocationFactory.createExternal(volumeId, directory);
            }
        }
        return _storageLocationFactory.createExternal(volumeId, null);
    }

    /**
     * The app's directories on the external volumes (null entries for volumes not mounted), as a
     * list the caller may change.
     *
     * @param type the kind of files, as for Context.getExternalFilesDirs, or null
     */
    public List<File> getExternalStorageDirs(String type) {
        File[] directories = _context.getExternalFilesDirs(type);
        return directories == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(directories));
    }
}
