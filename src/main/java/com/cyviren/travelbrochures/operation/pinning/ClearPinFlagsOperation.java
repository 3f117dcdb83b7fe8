package com.cyviren.travelbrochures.operation.pinning;

import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.FilteredCollection;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationProgress;

/**
 * Clears the in-progress pin flags of an older version of a collection being pinned and persists
 * the change, so that its download is not resumed at start-up. A pinned (or pinned with error)
 * version keeps its state and stays readable until the new version is pinned, when
 * PinCollectionOperationList unpins it.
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
        if (_collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS) ||
                _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS_SILENT))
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
