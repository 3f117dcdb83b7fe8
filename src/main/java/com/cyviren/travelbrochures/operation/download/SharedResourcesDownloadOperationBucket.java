/*
 * Groups the downloads for a dynamic content's shared resources into one OperationBucket. getItems
 * turns each resource into an item that reports whether work is needed. When an item is submitted,
 * it builds that resource's download operation list through the injected OperationFactory and
 * starts it. The success and failure hooks are empty and there is no initial progress, so
 * scheduling and results are left to the base bucket. _operationFactory must be injected before
 * any item is submitted.
 */
package com.cyviren.travelbrochures.operation.download;

import com.cyviren.travelbrochures.model.Collection;
import com.cyviren.travelbrochures.model.DynamicContent;
import com.cyviren.travelbrochures.model.SharedResource;
import com.cyviren.travelbrochures.operation.FileListDownloadOperation;
import com.cyviren.travelbrochures.operation.FileListDownloadProgress;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationBucket;
import com.cyviren.travelbrochures.operation.OperationFactory;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class SharedResourcesDownloadOperationBucket extends OperationBucket {
    private final Collection _collection;
    private final DynamicContent _dynamicContent;
    private final List<SharedResource> _sharedResources;
    private final FileListDownloadOperation.DownloadTaskProgressListener _progressListener;

    @Inject OperationFactory _operationFactory;

    public SharedResourcesDownloadOperationBucket(Collection collection,
                                            DynamicContent dynamicContent,
                                            List<SharedResource> sharedResources,
                                            FileListDownloadOperation.DownloadTaskProgressListener progressListener) {
        _collection = collection;
        _dynamicContent = dynamicContent;
        _sharedResources = sharedResources;
        _progressListener = progressListener;
    }

    @Override
    protected OperationBucketItem[] getItems() {
        List<OperationBucketItem> itemList = new ArrayList<OperationBucketItem>();
        for (final SharedResource sharedResource : _sharedResources) {
            itemList.add(new OperationBucketItem() {
                @Override
                public boolean needsToPerformOperation() {
                    // Only resources that are not installed yet need work; an installed resource
                    // is skipped.
                    return !sharedResource.isInstalled();
                }

                @Override
                public Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener progressListener) throws Exception {
                    // Uses the bucket's own listener from the constructor, not the
                    // progressListener parameter, so every item reports to the same listener. The
                    // operation is started before it is returned.
                    Operation op = _operationFactory.createSharedResourceDownloadOperationList(_collection, _dynamicContent, sharedResource, _progressListener);
                    op.start();
                    return op;
                }
            });
        }

        // Copies the items into an array in list order, one entry per shared resource; an empty
        // resource list gives an empty array.
        OperationBucketItem[] items = new OperationBucketItem[itemList.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = itemList.get(i);
        }
        return items;
    }

    @Override
    protected FileListDownloadProgress getInitialDownloadProgress() {
        return null;
    }

    @Override
    protected void onOperationSuccess() {

    }

    @Override
    protected void onOperationFailure() {

    }

    @Override
    public String getThreadDescription() {
        // Threads are labelled with the dynamic content id rather than with any single resource.
        return _dynamicContent.getId();
    }
}
