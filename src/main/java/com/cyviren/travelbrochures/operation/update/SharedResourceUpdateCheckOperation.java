package com.cyviren.travelbrochures.operation.update;

import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.SharedResource;
import com.cyviren.travelbrochures.model.joins.UnversionedReference;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationProgress;

/**
 * Marks a shared resource to be checked for a newer version. The check itself needs the link
 * document the content's manifest.json names, so it happens when a content using the resource
 * next parses its manifest.json (ManifestJsonParseOperation).
 */
public class SharedResourceUpdateCheckOperation extends Operation<OperationProgress> {

    private final UnversionedReference<SharedResource> _sharedResource;

    public SharedResourceUpdateCheckOperation(UnversionedReference<SharedResource> sharedResource) {
        super(false);
        _sharedResource = sharedResource;
    }

    @Override
    protected void doWork() throws Throwable {
        if (!_sharedResource.shouldTryAutoUpdate()) {
            DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Marking shared resource %s to look for an update", _sharedResource.getEntityId());
            _sharedResource.setTryAutoUpdate(true);
            _sharedResource.persist();
        }
    }

    @Override
    public String getThreadDescription() {
        return _sharedResource.getEntityId();
    }
}
