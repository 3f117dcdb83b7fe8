/*
 * Fetches a collection's pages one at a time until its leading chunk reports complete, waiting on
 * each load before checking again. The operation is cancelable and pausable and checks for
 * interruption before each page request. A failed page load ends the work with that load's
 * throwable, or with a generic Exception if none was set.
 */
package com.cyviren.travelbrochures.operation.pinning;

import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.Collection;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationProgress;
import com.cyviren.travelbrochures.operation.OperationState;
import com.cyviren.travelbrochures.operation.collection.CollectionLoadMoreElementsOperation;
import com.cyviren.travelbrochures.signal.collection.ISignalingPagedChunk;

public class PinCollectionPagedChunksOperation extends Operation<OperationProgress>
{
    private final Collection _collection;
    private final String _collectionId;

    public PinCollectionPagedChunksOperation(Collection collection)
    {
        super(false);
        _isCancelable = true;
        _isPausable = true;
        _collection = collection;
        _collectionId = collection.getId();
    }

    @Override
    protected void doWork() throws Throwable
    {
        // The leading chunk is read again after every page, so the loop condition always tests the
        // chunk the collection currently leads with.
        ISignalingPagedChunk leadingChunk = _collection.getLeadingChunk();
        while (!leadingChunk.isComplete())
        {
            // This check sits before each request, so a cancel or pause takes effect between pages
            // and never during one.
            checkForInterruption();
            DpsLog.v(DpsLogCategory.PINNING, "Chunk size %d/%d. Fetching the next page of collection %s",
                    leadingChunk.currentSize(), leadingChunk.totalSize(), _collectionId);
            CollectionLoadMoreElementsOperation op = _collection.loadMoreElements(leadingChunk, ISignalingPagedChunk.LoadMoreOption.NEXT);
            op.waitForCompletion();
            // Only FAILED is treated as an error; for any other final state the loop re-reads the
            // chunk and continues.
            if (op.getState() == OperationState.FAILED)
            {
                // If the failed operation set no Throwable, throw a default Exception instead
                Throwable throwable = op.getThrowable();
                if (throwable != null)
                {
                    throw throwable;
                }
                else
                {
                    throw new Exception("Failed to fetch the next page of collection " + _collectionId);
                }
            }
            leadingChunk = _collection.getLeadingChunk();
        }

        // Reached only when the leading chunk is complete, so the two logged sizes describe the
        // final state.
        DpsLog.v(DpsLogCategory.PINNING, "Chunk size %d/%d. Finished fetching pages for collection %s",
                 leadingChunk.currentSize(), leadingChunk.totalSize(), _collectionId);
    }

    @Override
    public String getThreadDescription()
    {
        return _collectionId;
    }
}
