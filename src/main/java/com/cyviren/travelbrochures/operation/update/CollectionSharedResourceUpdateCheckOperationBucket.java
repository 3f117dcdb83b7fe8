/*
 * Collects the distinct shared resource references of the dynamic content in a collection's loaded
 * chunks, and builds one bucket item per reference that starts a shared resource update check.
 * getDynamicContents is also used by CollectionSharedResourceUpdateCheckOperation, which
 * CollectionUpdateCheckOperation runs after this bucket, so both steps walk the same elements. The
 * bucket reports no download progress of its own.
 */
package com.cyviren.travelbrochures.operation.update;

import com.cyviren.travelbrochures.model.Collection;
import com.cyviren.travelbrochures.model.ContentElement;
import com.cyviren.travelbrochures.model.DynamicContent;
import com.cyviren.travelbrochures.model.SharedResource;
import com.cyviren.travelbrochures.model.joins.CollectionElement;
import com.cyviren.travelbrochures.model.joins.DynamicContentSharedResource;
import com.cyviren.travelbrochures.model.joins.UnversionedReference;
import com.cyviren.travelbrochures.operation.FileListDownloadOperation;
import com.cyviren.travelbrochures.operation.FileListDownloadProgress;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationBucket;
import com.cyviren.travelbrochures.operation.OperationFactory;
import com.cyviren.travelbrochures.signal.collection.ISignalingPagedChunk;
import com.cyviren.travelbrochures.utils.SharedResourceUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs a shared resource update check for every shared resource used by the dynamic content in
 * the loaded elements of a collection, side by side.
 */
public class CollectionSharedResourceUpdateCheckOperationBucket extends OperationBucket {

    private final Collection _collection;
    private final OperationFactory _operationFactory;
    private final SharedResourceUtils _sharedResourceUtils;

    public CollectionSharedResourceUpdateCheckOperationBucket(Collection collection, OperationFactory operationFactory,
                                                              SharedResourceUtils sharedResourceUtils) {
        _collection = collection;
        _operationFactory = operationFactory;
        _sharedResourceUtils = sharedResourceUtils;
    }

    /**
     * The dynamic content of the collection's loaded elements, with the element holding each.
     */
    static Map<DynamicContent, CollectionElement> getDynamicContents(Collection collection) {
        // A LinkedHashMap keeps the elements' order across chunks. A content that appears in
        // several elements is kept once, paired with the first element that holds it.
        Map<DynamicContent, CollectionElement> dynamicContents = new LinkedHashMap<>();
        // Only chunks already loaded are walked, so elements of pages not yet fetched are not
        // seen.
        for (ISignalingPagedChunk chunk : collection.getChunks().getChunks()) {
            for (CollectionElement element : chunk.getElementsClone()) {
                ContentElement<?> contentElement = element.getContentElement();
                if (contentElement instanceof DynamicContent && !dynamicContents.containsKey(contentElement)) {
                    dynamicContents.put((DynamicContent) contentElement, element);
                }
            }
        }
        return dynamicContents;
    }

    @Override
    protected OperationBucketItem[] getItems() {
        // References are keyed by entity id, so a shared resource used by several contents gets a
        // single check; for example, three contents using the same shared resource give one item.
        Map<String, UnversionedReference<SharedResource>> references = new LinkedHashMap<>();
        for (DynamicContent dynamicContent : getDynamicContents(_collection).keySet()) {
            // These are the stored joins, not a parsed manifest.json; a content whose joins are
            // null adds nothing.
            List<DynamicContentSharedResource> sharedResources = dynamicContent.getSharedResources();
            if (sharedResources == null) {
                continue;
            }
            for (DynamicContentSharedResource sharedResource : sharedResources) {
                UnversionedReference<SharedResource> reference = sharedResource.getSharedResource();
                if (reference != null && !references.containsKey(reference.getEntityId())) {
                    references.put(reference.getEntityId(), reference);
                }
            }
        }

        List<OperationBucketItem> items = new ArrayList<>();
        for (final UnversionedReference<SharedResource> reference : references.values()) {
            items.add(new OperationBucketItem() {
                @Override
                public boolean needsToPerformOperation() {
                    // A reference already marked to try an auto update gets no new check, so
                    // running the bucket again does not repeat checks for references already
                    // flagged.
                    return !reference.shouldTryAutoUpdate();
                }

                @Override
                public Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener listener) throws Exception {
                    // Each item starts its own check and returns it already started, so the
                    // bucket's checks run side by side.
                    Operation op = _operationFactory.createSharedResourceUpdateCheckOperation(reference);
                    op.start();
                    return op;
                }
            });
        }
        return items.toArray(new OperationBucketItem[items.size()]);
    }

    @Override
    protected FileListDownloadProgress getInitialDownloadProgress() {
        return null;
    }

    @Override
    public String getThreadDescription() {
        return _collection.getId();
    }
}
