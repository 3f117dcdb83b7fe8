package com.cyviren.travelbrochures.utils;

import java.io.File;

/**
 * A place where content can be stored: the app's internal storage or an external volume.
 */
public class StorageLocation {

    private final File _directory;
    private final boolean _isInternal;

    public StorageLocation(String volumeId, File directory, boolean isInternal) {
        _directory = directory;
        _isInternal = isInternal;
    }

    /**
     * The directory content is stored under, or null for a volume that is gone.
     */
    public File getDirectory() {
        return _directory;
    }

    public boolean isInternal() {
        return _isInternal;
    }

    /**
     * False for a volume that is removed or read only.
     */
    public boolean canWrite() {
        if (_directory == null) {
            return false;
        }
        return _directory.isDirectory() && _directory.canWrite();
    }

    /**
     * The size of the volume in bytes, 0 if it is not there.
     */
    public long getTotalBytes() {
        return _directory == null ? 0 : _directory.getTotalSpace();
    }
}
