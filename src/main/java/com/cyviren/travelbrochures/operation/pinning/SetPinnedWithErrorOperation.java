/*
 * Records PINNED_WITH_ERROR on a filtered collection and persists it. PinCollectionOperationList
 * uses it when a download fails with an unrecoverable distribution error. If the flag is already
 * set, nothing is written.
 */
package com.cyviren.travelbrochures.operation.pinning;

import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.FilteredCollection;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationProgress;

public class SetPinnedWithErrorOperation extends Operation<OperationProgress>
{
    private final FilteredCollection _collection;
    private final String _collectionId;

    public SetPinnedWithErrorOperation(FilteredCollection collection)
    {
        super(true);
        _collection = collection;
        _collectionId = collection.getId();
    }

    @Override
    protected void doWork() throws Throwable
    {
        // Unlike the in-progress and pinned operations, this guard checks only the error state, so
        // it also overwrites PINNED or an in-progress state.
        if (!_collection.isPinStateSet(FilteredCollection.PinState.PINNED_WITH_ERROR))
        {
            FilteredCollection.PinState state = FilteredCollection.PinState.PINNED_WITH_ERROR;
            DpsLog.v(DpsLogCategory.PINNING, "Setting flag %s on Collection %s", state, _collectionId);
            _collection.setPinState(_key, this, state);
            _collection.persist();
        }
    }

    @Override
    public String getThreadDescription()
    {
        return _collectionId;
    }
}
