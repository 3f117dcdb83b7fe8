/*
 * Copies the shared resources listed in a dynamic content's parsed manifest onto that content, at
 * most once. doWork skips everything when the SHARED_RESOURCE_OBJECTS part is already marked
 * downloaded; otherwise it stores the manifest's shared-resource values, sets that flag and
 * persists the content, so a rerun after success does nothing.
 */
package com.cyviren.travelbrochures.operation.download;

import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.DynamicContent;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationProgress;

import java.util.ArrayList;

public class SetSharedResourcesOperation extends Operation<OperationProgress> {

    private final DynamicContent _dynamicContent;

    public SetSharedResourcesOperation(DynamicContent dynamicContent) {
        super(true);

        // Unlike the shared resource file download, this step may be cancelled.
        _isCancelable = true;
        _dynamicContent = dynamicContent;
    }

    @Override
    public void doWork() throws Throwable {
        if (!_dynamicContent.isDownloaded(DynamicContent.DownloadPart.SHARED_RESOURCE_OBJECTS)) {
              DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning set shared resource operation for content %s", _dynamicContent.getId());
              // The ArrayList copies the map's values, so the list handed over does not follow
              // later changes to the manifest's map.
              _dynamicContent.setSharedResources(_key, new ArrayList<>(_dynamicContent.getManifestJson().sharedResourcesMap.values()));
              _dynamicContent.setDownloaded(_key, this, DynamicContent.DownloadPart.SHARED_RESOURCE_OBJECTS);
              // The flag and the resource list are saved together by one persist after both are
              // set.
              _dynamicContent.persist();
              DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Completed set shared resource operation for content %s", _dynamicContent.getId());
        }
    }

    @Override
    public String getThreadDescription() {
        return _dynamicContent.getId();
    }
}
