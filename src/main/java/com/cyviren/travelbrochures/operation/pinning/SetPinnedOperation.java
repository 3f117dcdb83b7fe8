/*
 * Sets a filtered collection's pin state to PINNED and persists it, doing nothing when it is
 * already PINNED. The collection id is read once at construction for logging and the thread
 * description.
 */
package com.cyviren.travelbrochures.operation.pinning;

import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.FilteredCollection;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationProgress;

public class SetPinnedOperation extends Operation<OperationProgress>
{
    private final FilteredCollection _collection;
    private final String _collectionId;

    public SetPinnedOperation(FilteredCollection collection)
    {
        super(true);
        _collection = collection;
        _collectionId = collection.getId();
    }

    @Override
    protected void doWork() throws Throwable
    {
        // When the state is already PINNED, no log entry is written and persist is not called, so
        // running the operation again has no effect.
        if (!_collection.isPinStateSet(FilteredCollection.PinState.PINNED))
        {
            FilteredCollection.PinState state = FilteredCollection.PinState.PINNED;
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
