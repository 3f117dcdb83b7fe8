/*
 * Pins a filtered collection by running an ordered list of items. The list first clears the pin
 * flags on other pinned versions of the same entity, then marks this collection in progress,
 * fetches all its pages, downloads its elements and marks it pinned, and finally unpins those
 * prior versions. Every step for this collection checks the current pin state before running, so a
 * list built again after partial progress skips the steps that no longer apply. A failure in
 * either download step can move the collection to PINNED_WITH_ERROR when the DistributionException
 * is not recoverable. The prior versions are loaded from the database once and shared by both
 * builders.
 */
package com.cyviren.travelbrochures.operation.pinning;

import com.cyviren.travelbrochures.collectionview.pinning.PinManager;
import com.cyviren.travelbrochures.collectionview.pinning.PinUtils;
import com.cyviren.travelbrochures.model.Collection;
import com.cyviren.travelbrochures.model.FilteredCollection;
import com.cyviren.travelbrochures.model.joins.CollectionElement;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationFactory;
import com.cyviren.travelbrochures.operation.OperationList;
import com.cyviren.travelbrochures.operation.OperationProgress;
import com.cyviren.travelbrochures.operation.exceptions.DistributionException;
import com.cyviren.travelbrochures.utils.DatabaseUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

public class PinCollectionOperationList extends OperationList
{
    @Inject
    DatabaseUtils _databaseUtils;
    @Inject
    OperationFactory _operationFactory;
    @Inject
    PinUtils _pinUtils;
    @Inject
    PinManager _pinManager;

    private final FilteredCollection _collection;
    private final CollectionElement _collectionElement;
    private final boolean _isSilent;
    /**
     * Null until priorPinnedVersions first runs, and after that the same filtered list is returned
     * on every call.
     */
    private List<FilteredCollection> _priorPinnedVersions;

    public PinCollectionOperationList(final CollectionElement collectionElement, final FilteredCollection collection, final boolean isSilent)
    {
        _collectionElement = collectionElement;
        _collection = collection;
        _isSilent = isSilent;
    }

    public Collection getCollection()
    {
        return _collection;
    }

    private List<FilteredCollection> priorPinnedVersions()
    {
        // The lookup happens only once, so clearPinFlagsOnPriorVersions and unpinPriorVersions
        // build their items from the same versions. For example, with three other versions of
        // which one is in state NONE, each builder yields two items.
        if (_priorPinnedVersions == null)
        {
            _priorPinnedVersions = _databaseUtils.getOtherVersionFilteredCollections(_collection.getEntityId(), _collection.getId());

            for (@SuppressWarnings("ForLoopReplaceableByForEach") Iterator<FilteredCollection> iterator = _priorPinnedVersions.iterator();
                    iterator.hasNext();)
            {
                FilteredCollection collection = iterator.next();
                if (collection.isPinStateSet(FilteredCollection.PinState.NONE))
                {
                    // Removal goes through the iterator, so entries can be dropped during the walk
                    // itself.
                    iterator.remove();
                }
            }
        }
        return _priorPinnedVersions;
    }

    /**
     * Builds one item per prior pinned version that always runs. onFailure is overridden to do
     * nothing, so a failure here does not trigger this list's error-flag handling.
     */
    private List<OperationListItem> clearPinFlagsOnPriorVersions()
    {
        List<OperationListItem> ops = new ArrayList<OperationListItem>();

        for (final FilteredCollection priorVersion : priorPinnedVersions())
        {
            ops.add(new OperationListItem()
            {
                @Override
                public boolean needsToPerformOperation()
                {
                    return true;
                }

                @Override
                public Operation<OperationProgress> submitOperation() throws Exception
                {
                    // Like every getOrCreate operation in this list, this one is resumed, whereas
                    // the factory-built element download is started.
                    Operation op = priorVersion.getOrCreateClearPinFlagsOperation();
                    op.resume();
                    return op;
                }

                @Override
                public void onFailure(Operation op) throws Exception {}
            });
        }

        return ops;
    }
    
    /**
     * These items come after setPinned in getItems, so prior versions are unpinned only once this
     * collection's steps are in place.
     */
    private List<OperationListItem> unpinPriorVersions()
    {
        List<OperationListItem> ops = new ArrayList<OperationListItem>();

        for (final FilteredCollection priorVersion : priorPinnedVersions())
        {
            ops.add(new OperationListItem()
            {
                @Override
                public boolean needsToPerformOperation()
                {
                    // The check runs when the item is evaluated rather than when it is built, so a
                    // version that has reached NONE by then is skipped.
                    return !priorVersion.isPinStateSet(FilteredCollection.PinState.NONE);
                }

                @Override
                public Operation<OperationProgress> submitOperation() throws Exception
                {
                    // Not PinManager.unpinCollection: it cancels the pin of this entityId, which
                    // is this very list.
                    Operation op = priorVersion.getOrCreateUnpinOperation();
                    op.resume();
                    return op;
                }

                @Override
                public void onFailure(Operation op) throws Exception {}
            });
        }
        
        return ops;
    }

    /**
     * Order matters: clear prior flags, set in progress, fetch pages, download elements, set
     * pinned, then unpin prior versions.
     */
    @Override
    protected OperationListItem[] getItems()
    {
        OperationListItem setPinInProgress = new OperationListItem() {

            @Override
            public boolean needsToPerformOperation()
            {
                // Runs only from NONE or PINNED_WITH_ERROR. A collection that is already PINNED
                // skips this step and, not being in progress, also skips the three steps that
                // follow.
                return _collection.isPinStateSet(FilteredCollection.PinState.NONE) ||
                         _collection.isPinStateSet(FilteredCollection.PinState.PINNED_WITH_ERROR);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception
            {
                // _isSilent is passed into the operation created by the collection, and
                // SetPinInProgressOperation uses it to choose between the silent and the normal
                // in-progress state.
                Operation op = _collection.getOrCreateSetPinInProgressOperation(_isSilent);
                op.resume();
                return op;
            }

            @Override
            public void onFailure(Operation op) throws Exception {}
        };

        OperationListItem downloadCollectionPagedChunks = new OperationListItem() {

            @Override
            public boolean needsToPerformOperation()
            {
                // Needs one of the two in-progress states, which setPinInProgress has just set.
                // This step comes before element download in the list.
                return _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS) ||
                         _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS_SILENT);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception
            {
                Operation op = _collection.getOrCreatePinPagedChunksOperation();
                op.resume();
                return op;
            }

            @Override
            public void onFailure(Operation op) throws Exception
            {
                // Failures are routed to the outer onFailure, which may record PINNED_WITH_ERROR
                // on the collection.
                PinCollectionOperationList.this.onFailure(op);
            }
        };

        OperationListItem downloadCollectionElements = new OperationListItem() {

            @Override
            public boolean needsToPerformOperation()
            {
                return _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS) ||
                         _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS_SILENT);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception
            {
                // Built fresh from the factory for this element and collection, then started
                // rather than resumed.
                Operation op = _operationFactory.createCollectionElementsDownloadOperationBucket(_collectionElement, _collection);
                op.start();
                return op;
            }

            @Override
            public void onFailure(Operation op) throws Exception
            {
                PinCollectionOperationList.this.onFailure(op);
            }
        };

        OperationListItem setPinned = new OperationListItem() {

            @Override
            public boolean needsToPerformOperation()
            {
                // Shares the in-progress guard with the download steps, so a collection already
                // PINNED or marked with an error is not set again.
                return _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS) ||
                         _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS_SILENT);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception
            {
                Operation op = _collection.getOrCreateSetPinnedOperation();
                op.resume();
                return op;
            }

            @Override
            public void onFailure(Operation op) throws Exception {}
        };

        // clearPinFlagsOnPriorVersions returns a new ArrayList, so it can serve as the list that
        // the remaining items are appended to.
        List<OperationListItem> operationListItems = clearPinFlagsOnPriorVersions();
        operationListItems.add(setPinInProgress);
        operationListItems.add(downloadCollectionPagedChunks);
        operationListItems.add(downloadCollectionElements);
        operationListItems.add(setPinned);
        operationListItems.addAll(unpinPriorVersions());
        // The array is pre-sized to the list's length, so toArray fills it in place.
        return operationListItems.toArray(new OperationListItem[operationListItems.size()]);
    }

    /**
     * Only a DistributionException that PinUtils judges unrecoverable sets PINNED_WITH_ERROR. Any
     * other throwable, including null, leaves the state unchanged. The method waits for the flag
     * operation, so the state is written before it returns. On a later run the setPinInProgress
     * step accepts PINNED_WITH_ERROR and starts the pin again.
     */
    private void onFailure(Operation op) throws Exception
    {
        Throwable throwable = op.getThrowable();
        if (throwable instanceof DistributionException)
        {
            // update pin error flags only if the exception is not recoverable
            if (!_pinUtils.isRecoverableException((DistributionException) throwable))
            {
                Operation operation = _collection.getOrCreateSetPinnedWithErrorOperation();
                operation.start();
                operation.waitForCompletion();
            }
        }
    }
    
    @Override
    public String getThreadDescription()
    {
        // The thread description uses the collection name, unlike the other pinning classes, which
        // use the id.
        return _collection.getName();
    }
}
