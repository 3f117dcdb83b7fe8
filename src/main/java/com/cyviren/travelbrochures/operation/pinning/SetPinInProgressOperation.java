/*
 * Moves a filtered collection to PIN_IN_PROGRESS_SILENT or PIN_IN_PROGRESS, depending on the
 * silent flag, and persists it. A collection that is already PINNED is left unchanged.
 */
package com.cyviren.travelbrochures.operation.pinning;

import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.FilteredCollection;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationProgress;

public class SetPinInProgressOperation extends Operation<OperationProgress>
{
    private final FilteredCollection _collection;
    private final String _collectionId;
    private final boolean _isSilent;

    public SetPinInProgressOperation(FilteredCollection collection, boolean isSilent)
    {
        super(true);
        _collection = collection;
        _collectionId = collection.getId();
        _isSilent = isSilent;
    }

    @Override
    protected void doWork() throws Throwable
    {
        // The PINNED guard keeps a repeated pin request from pushing a finished pin back into
        // progress.
        if (!_collection.isPinStateSet(FilteredCollection.PinState.PINNED))
        {
            // For example, isSilent true sets PIN_IN_PROGRESS_SILENT, which
            // PinCollectionOperationList's download steps accept just like PIN_IN_PROGRESS.
            FilteredCollection.PinState state = _isSilent  ? FilteredCollection.PinState.PIN_IN_PROGRESS_SILENT : FilteredCollection.PinState.PIN_IN_PROGRESS;
            DpsLog.v(DpsLogCategory.PINNING, "Setting flag %s on Collection %s", state, _collectionId);
            _collection.setPinState(_key, this, state);
            // persist follows the state change, so the stored record matches the in-memory state.
            _collection.persist();
        }
    }

    @Override
    public String getThreadDescription()
    {
        return _collectionId;
    }
}
