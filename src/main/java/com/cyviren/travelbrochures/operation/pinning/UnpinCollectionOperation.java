/*
 * Unpins a collection: doWork resets its pin state to NONE and persists it, and after that
 * succeeds onOperationSuccess asks the injected PurgeManager to purge the collection's downloaded
 * browse page and each loaded element's dynamic content whose download was initiated. Each purge
 * is only a request: PurgeManager skips anything with a registered blocker, and
 * CollectionPurgeOperation refuses a collection whose pin state is not NONE. The pin state must
 * therefore be cleared before the purges run.
 */
package com.cyviren.travelbrochures.operation.pinning;

import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.ContentElement;
import com.cyviren.travelbrochures.model.DynamicContent;
import com.cyviren.travelbrochures.model.FilteredCollection;
import com.cyviren.travelbrochures.model.joins.CollectionElement;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationProgress;
import com.cyviren.travelbrochures.operation.purge.PurgeManager;
import com.cyviren.travelbrochures.signal.collection.ISignalingPagedChunk;

import javax.inject.Inject;

/**
 * Removes a collection's offline copy: clears its pin state, persists it and purges its saved
 * browse page and the downloaded content (articles, banners) of its loaded elements. Content in
 * use (a purge blocker is registered on it) is kept.
 */
public class UnpinCollectionOperation extends Operation<OperationProgress>
{
    @Inject
    PurgeManager _purgeManager;

    private final FilteredCollection _collection;
    private final String _collectionId;

    public UnpinCollectionOperation(FilteredCollection collection)
    {
        super(true);
        _collection = collection;
        _collectionId = collection.getId();
    }

    @Override
    protected void doWork() throws Throwable
    {
        DpsLog.d(DpsLogCategory.PINNING, "Unpinning Collection %s", _collectionId);
        if (!_collection.isPinStateSet(FilteredCollection.PinState.NONE))
        {
            // The collection is persisted only when its pin state actually changes; an already
            // unpinned collection is left as it is.
            _collection.setPinState(_key, this, FilteredCollection.PinState.NONE);
            _collection.persist();
        }
    }

    @Override
    protected void onOperationSuccess()
    {
        // Purging the collection deletes only its own root and temp root, so the content of its
        // elements is purged one by one below.
        if (_collection.isDownloaded(FilteredCollection.DownloadPart.BROWSE_PAGE))
        {
            _purgeManager.purge(_collection);
        }
        for (ISignalingPagedChunk chunk : _collection.getChunks().getChunks())
        {
            for (CollectionElement element : chunk.getElementsClone())
            {
                ContentElement<?> contentElement = element.getContentElement();
                // Only chunks already loaded are walked, so elements of pages not yet fetched keep
                // their downloads; content whose download never started has nothing to purge.
                if (contentElement instanceof DynamicContent && ((DynamicContent) contentElement).isDownloaded(DynamicContent.DownloadPart.DOWNLOAD_INITIATED))
                {
                    _purgeManager.purge((DynamicContent) contentElement);
                }
            }
        }
    }

    @Override
    public String getThreadDescription()
    {
        return _collectionId;
    }
}
