/*
 * Builds StorageLocation objects: createInternal marks the location as internal, createExternal as
 * external.
 */
package com.cyviren.travelbrochures.utils;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class StorageLocationFactory {

    @Inject
    public StorageLocationFactory() {
    }

    public StorageLocation createInternal(String volumeId, File directory) {
        return new StorageLocation(volumeId, directory, true);
    }

    /**
     * A null directory gives a location that reports it cannot be written and has 0 total bytes.
     */
    public StorageLocation createExternal(String volumeId, File directory) {
        return new StorageLocation(volumeId, directory, false);
    }
}
