package com.cyviren.travelbrochures.operation.update;

import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.Collection;
import com.cyviren.travelbrochures.model.DynamicContent;
import com.cyviren.travelbrochures.model.SharedResource;
import com.cyviren.travelbrochures.model.joins.CollectionElement;
import com.cyviren.travelbrochures.model.joins.DynamicContentSharedResource;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationFactory;
import com.cyviren.travelbrochures.operation.OperationProgress;
import com.cyviren.travelbrochures.operation.OperationState;
import com.cyviren.travelbrochures.utils.SharedResourceUtils;

import java.util.Map;

/**
 * Brings the shared resources of the collection's installed dynamic content up to date, one
 * content after the other: for each content whose shared resources are marked to look for an
 * update, its manifest.json is parsed again (which finds newer versions) and new versions are
 * downloaded and made current. A content that fails is logged and skipped.
 */
public class CollectionSharedResourceUpdateCheckOperation extends Operation<OperationProgress> {

    private final Collection _collection;
    private final OperationFactory _operationFactory;
    private final SharedResourceUtils _sharedResourceUtils;

    public CollectionSharedResourceUpdateCheckOperation(Collection collection, OperationFactory operationFactory,
                                                        SharedResourceUtils sharedResourceUtils) {
        super(false);
        _isCancelable = true;
        _collection = collection;
        _operationFactory = operationFactory;
        _sharedResourceUtils = sharedResourceUtils;
    }

    @Override
    protected void doWork() throws Throwable {
        Map<DynamicContent, CollectionElement> dynamicContents =
                CollectionSharedResourceUpdateCheckOperationBucket.getDynamicContents(_collection);
        for (Map.Entry<DynamicContent, CollectionElement> entry : dynamicContents.entrySet()) {
            checkForInterruption();
            DynamicContent dynamicContent = entry.getKey();
            if (!dynamicContent.isInstalled() || !_sharedResourceUtils.shouldTrySharedResourceUpdate(dynamicContent)) {
                continue;
            }
            Operation<OperationProgress> operation = _operationFactory.createDynamicContentSharedResourcesDownloadOperationList(
                    dynamicContent, entry.getValue(), null, false);
            operation.start();
            try {
                operation.waitForCompletion();
            } catch (InterruptedException e) {
                operation.cancel();
                throw e;
            }
            if (operation.getState() != OperationState.COMPLETED) {
                DpsLog.w(DpsLogCategory.SHARED_RESOURCE, operation.getThrowable(), "Shared resource update of %s failed",
                        dynamicContent.getId());
            } else if (dynamicContent.getManifestJson() != null) {
                // As after a content download, each reference moves to its latest version once installed.
                for (DynamicContentSharedResource sharedResource : dynamicContent.getManifestJson().sharedResourcesMap.values()) {
                    SharedResource latest = sharedResource.getSharedResource().getLatest();
                    if (latest != null && latest.isInstalled()) {
                        sharedResource.getSharedResource().update(false);
                    }
                }
            }
        }
    }

    @Override
    public String getThreadDescription() {
        return _collection.getId();
    }
}
