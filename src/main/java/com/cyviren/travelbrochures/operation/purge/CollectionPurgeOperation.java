package com.cyviren.travelbrochures.operation.purge;

import com.cyviren.travelbrochures.model.FilteredCollection;

/**
 * Purges the downloaded browse page of a collection. A pinned collection (or one being pinned) is
 * kept.
 */
public class CollectionPurgeOperation extends AbstractPurgeOperation {

    private final FilteredCollection _collection;

    public CollectionPurgeOperation(FilteredCollection collection) {
        super(collection);
        _collection = collection;
    }

    @Override
    protected void doWork() throws Throwable {
        if (!_collection.isPinStateSet(FilteredCollection.PinState.NONE)) {
            throw new IllegalStateException("Pinned collection is not purged: " + _collection.getId());
        }
        super.doWork();
    }

    @Override
    protected void clearDownloadState() {
        _collection.setDownloaded(_key, this, FilteredCollection.DownloadPart.BROWSE_PAGE, false);
    }
}
