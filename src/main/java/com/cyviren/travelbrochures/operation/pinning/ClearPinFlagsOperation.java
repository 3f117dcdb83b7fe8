package com.cyviren.travelbrochures.operation.pinning;

import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.FilteredCollection;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationProgress;

/**
 * Clears every pin flag of a collection (an older version of one being pinned) and persists the
 * change, so that it is neither resumed nor kept as pinned. Its files stay until purged.
 */
public class ClearPinFlagsOperation extends Operation<OperationProgress>
{
    private final FilteredCollection _collection;
    private final String _collectionId;

    public ClearPinFlagsOperation(FilteredCollection collection)
    {
        super(true);
        _collection = collection;
        _collectionId = collection.getId();
    }

    @Override
    protected void doWork() throws Throwable
    {
        if (!_collection.isPinStateSet(FilteredCollection.PinState.NONE))
        {
            DpsLog.v(DpsLogCategory.PINNING, "Clearing pin flags on Collection %s", _collectionId);
            _collection.setPinState(_key, this, FilteredCollection.PinState.NONE);
            _collection.persist();
        }
    }

    @Override
    public String getThreadDescription()
    {
        return _collectionId;
    }
}
