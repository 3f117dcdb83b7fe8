/*
 * Purges one dynamic content's files and, once that succeeds, drops the content's blocks on the
 * shared resources it used, so those can be purged when nothing else blocks them.
 */
package com.cyviren.travelbrochures.operation.purge;

import com.cyviren.travelbrochures.model.DynamicContent;

public class DynamicContentPurgeOperation extends AbstractPurgeOperation {

    private final DynamicContent _dynamicContent;

    public DynamicContentPurgeOperation(DynamicContent dynamicContent) {
        super(dynamicContent);
        _dynamicContent = dynamicContent;
    }

    @Override
    protected void clearDownloadState() {
        _dynamicContent.clearDownloaded(_key, this);
    }

    @Override
    protected void onOperationSuccess() {
        _purgeManager.releaseSharedResourcePurgeBlockers(_dynamicContent);
    }
}
