/*
 * Purges one shared resource's files through AbstractPurgeOperation; clearDownloadState only
 * resets its downloaded record, and nothing is released after success.
 */
package com.cyviren.travelbrochures.operation.purge;

import com.cyviren.travelbrochures.model.SharedResource;

public class SharedResourcePurgeOperation extends AbstractPurgeOperation {

    private final SharedResource _sharedResource;

    public SharedResourcePurgeOperation(SharedResource sharedResource) {
        super(sharedResource);
        _sharedResource = sharedResource;
    }

    @Override
    protected void clearDownloadState() {
        _sharedResource.clearDownloaded(_key);
    }
}
