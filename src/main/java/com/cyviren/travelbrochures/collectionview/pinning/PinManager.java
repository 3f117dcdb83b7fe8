package com.cyviren.travelbrochures.collectionview.pinning;

import android.app.Activity;
import android.net.NetworkInfo;

import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.analytics.CollectionEvents;
import com.cyviren.travelbrochures.collectionview.CollectionActivity;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.FilteredCollection;
import com.cyviren.travelbrochures.model.joins.CollectionElement;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationFactory;
import com.cyviren.travelbrochures.operation.OperationProgress;
import com.cyviren.travelbrochures.operation.OperationState;
import com.cyviren.travelbrochures.operation.pinning.PinCollectionOperationList;
import com.cyviren.travelbrochures.signal.PropertyChange;
import com.cyviren.travelbrochures.signal.Signal;
import com.cyviren.travelbrochures.signal.SignalFactory;
import com.cyviren.travelbrochures.utils.ActivityLifecycleService;
import com.cyviren.travelbrochures.utils.DatabaseUtils;
import com.cyviren.travelbrochures.utils.ExceptionUtils;
import com.cyviren.travelbrochures.utils.NetworkUtils;
import com.cyviren.travelbrochures.utils.PreferencesService;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This class is used to pin all documents in a collection.
 */
@Singleton
public class PinManager
{
    private final SignalFactory.SignalImpl<FilteredCollection> _operationAddedSignal;
    /**
     * Keyed by entityId, so at most one pin Operation exists per entityId even when different
     * FilteredCollection objects share it. Callers that need the exact object compare
     * getCollection() by identity.
     */
    private final Map<String, PinCollectionOperationList> _pendingPinOperationsMap = new HashMap<>();
    /**
     * Ordered download queue. Only the top entry is meant to run, and every entry beneath it was
     * paused when something was pushed above it. Entries are matched by object identity, never by
     * equals.
     */
    private final Stack<CollectionToPin> _pendingCollectionsStack = new Stack<>();
    private final OperationFactory _operationFactory;
    private final BackgroundExecutor _executor;
    private final NetworkUtils _networkUtils;
    private final DatabaseUtils _databaseUtils;
    private final PreferencesService _preferenceService;
    private final CollectionEvents _collectionEvents;
    private final ExceptionUtils _exceptionUtils;
    private final PinUtils _pinUtils;


    /**
     * Creates a pin manager. There is only expected to be one pin manager per concurrent application instance.
     */
    @Inject
    public PinManager(final OperationFactory operationFactory,
                      final BackgroundExecutor executor,
                      final SignalFactory signalFactory,
                      final NetworkUtils networkUtils,
                      final ActivityLifecycleService activityLifecycleService,
                      final DatabaseUtils databaseUtils,
                      final PreferencesService preferencesService,
                      final CollectionEvents collectionEvents,
                      final ExceptionUtils exceptionUtils,
                      final PinUtils pinUtils)
    {
        // Acquire resources.
        _operationFactory = operationFactory;
        _executor = executor;
        _databaseUtils = databaseUtils;
        _collectionEvents = collectionEvents;
        _exceptionUtils = exceptionUtils;
        _pinUtils = pinUtils;
        // The two handler fields are field initializers, so they already exist when they are
        // registered below.
        _networkUtils = networkUtils;

        // Listen for a network change so that we can retry the failed pin Operation when the network is back.
        _networkUtils.getNetworkChangedSignal().add(_networkChangedHandler);

        // Listen for activity resumed to retry pinning operations that might have been interrupted.
        activityLifecycleService.getActivityResumedSignal().add(_activityResumedHandler);

        // Initialize our properties.
        _operationAddedSignal = signalFactory.createSignal();
        // Assigned before the preflight check below reads it and before unpinAllCollections()
        // writes to it.
        _preferenceService = preferencesService;

        // In preflight, a missing stored account means every pinned collection is dropped instead
        // of resumed. unpinAllCollections() stores the current Adobe ID again once it has
        // finished.
        if (MainApplication.isPreflight() && _preferenceService.getString("PreflightAccountInfo") == null)
        {
            unpinAllCollections();
        }
        else
        {
            // Resume any pinning operations that might have been in progress when the app was terminated.
            _executor.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    // Find all FilteredCollection objects that have a pin status.
                    List<FilteredCollection> filteredCollections = _databaseUtils.getCollectionsWithoutPinState(FilteredCollection.PinState.NONE, "lastAccessedTime", true);

                    // The query returns every collection whose pin state is anything but NONE,
                    // ordered by lastAccessedTime.
                    DpsLog.d(DpsLogCategory.PINNING, "Found %d collection(s) that have a pin state", filteredCollections.size());

                    // Each resumed collection is pushed onto the pin stack and pauses the one
                    // before it. So the last in-progress collection in this list ends up on top
                    // and downloads first: resuming A then B leaves B active and A paused.
                    for (FilteredCollection collection : filteredCollections)
                    {
                        // If the the collection is not entitled, unpin the collection.
                        if (!collection.isEntitled(true))
                        {
                            // Uses isEntitled(true), unlike unpinNonEntitledCollections(), which
                            // calls isEntitled() with no argument.
                            unpinCollection(collection);
                        }
                        else if (collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS) ||
                                collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS_SILENT))
                        {
                            // Found a collection that was unexpectedly interrupted while downloading. Resume downloading it now.
                            List<CollectionElement> collectionElements = _databaseUtils.getCollectionElementsWithContentElement(collection);

                            // Nothing changes the collection's pin state here, so it is found and
                            // logged again on every start until something else clears it.
                            if (collectionElements.isEmpty())
                            {
                                // No CollectionElements found to resume downloading. Log error and move on.
                                DpsLog.e(DpsLogCategory.PINNING, "Failed to find a CollectionElement containing a PIN_IN_PROGRESS " +
                                        "Collection. Unable to resume pinning. %s", collection.getId());
                            }
                            else
                            {
                                DpsLog.d(DpsLogCategory.PINNING, "Resuming pinning of FilteredCollection %s", collection.getId());
                                // Only the first CollectionElement is used. The silent flag is
                                // restored from the stored PIN_IN_PROGRESS_SILENT state, so a
                                // silent download stays silent after a restart. pinCollection() is
                                // synchronized, so this background thread takes the manager lock.
                                pinCollection(collectionElements.get(0), collection, collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS_SILENT));
                            }
                        }
                    }
                }
            });
        }
    }


    /**
     * Pauses a pin download operation.
     */
    public synchronized void pauseDownloads()
    {
        // Only the top entry is paused. Every entry below it was already paused when something was
        // pushed over it.
        if (!_pendingCollectionsStack.isEmpty())
        {
            CollectionToPin collectionToPin = _pendingCollectionsStack.peek();
            PinCollectionOperationList operation = _pendingPinOperationsMap.get(collectionToPin.collection.getEntityId());
            
            if (operation == null)
            {
                DpsLog.w(DpsLogCategory.PINNING, "Unable to pause pin Operation. Could not locate operation for FilteredCollection %s", collectionToPin.collection.getId());
            }
            else
            {
                DpsLog.d(DpsLogCategory.PINNING, "Pausing pin manager download for FilteredCollection %s", collectionToPin.collection.getId());
                operation.pause();
            }
        }
        else
        {
            DpsLog.v(DpsLogCategory.PINNING, "Pin manager received pause request. Nothing to pause in pin manager.");
        }
    }


    /**
     * Resume a pin download operation. If the collection was not downloading, this method is a noop.
     */
    public synchronized void resumeDownloads()
    {
        // Mirrors pauseDownloads(): only the top entry is resumed, and entries below stay paused
        // until they reach the top.
        if (!_pendingCollectionsStack.isEmpty())
        {
            CollectionToPin collectionToPin = _pendingCollectionsStack.peek();
            PinCollectionOperationList operation = _pendingPinOperationsMap.get(collectionToPin.collection.getEntityId());

            if (operation == null)
            {
                DpsLog.w(DpsLogCategory.PINNING, "Unable to resume pin Operation. Could not locate operation for FilteredCollection %s", collectionToPin.collection.getId());
            }
            else
            {
                DpsLog.d(DpsLogCategory.PINNING, "Resuming pin manager download for FilteredCollection %s", collectionToPin.collection.getId());
                operation.resume();
            }
        }
        else
        {
            DpsLog.v(DpsLogCategory.PINNING, "Pin manager received resume request. Nothing to resume in pin manager.");
        }
    }


    /**
     * Kicks off a pinning Operation for the given FilteredCollection. @see PinCollectionOperationList for further info.
     *
     * @param collectionElement
     *            The CollectionElement that contains the FilteredCollection.
     * @param collection
     *            The FilteredCollection that represents collection of Content.
     * @param isSilent
     *            True if the pinning should not display any notifications. False if notifications should be used.
     *
     * @return An Operation for the pinned collection.
     */
    public synchronized Operation pinCollection(final CollectionElement collectionElement, final FilteredCollection collection, final boolean isSilent)
    {
        final String collectionId = collection.getId();
        DpsLog.i(DpsLogCategory.PINNING, "Requesting FilteredCollection become pinned: %s", collectionId);

        // These two flags are always set together in this method.
        boolean createNewOperation = false;
        boolean startNewOperation = false;
        PinCollectionOperationList operation = null;
        FilteredCollection collectionToPause = null;
        CollectionToPin foundCollectionToPin = null;
        PinCollectionOperationList foundOperation = null;

        // Traverse the stack and see if we're already pinning a FilteredCollection that has the same entityId.
        int i = 0;
        // Walks from the top down, so removing index i never shifts entries not yet visited. The
        // loop stops at the first entry that is this same object. Entries above it with the same
        // entityId but a different object are cancelled and removed on the way.
        for (i = _pendingCollectionsStack.size() - 1; i >= 0; --i)
        {
            CollectionToPin collectionToPin = _pendingCollectionsStack.get(i);
            String entityId = collectionToPin.collection.getEntityId();

            // A collection with a matching entityId exists.
            if (entityId != null && entityId.equals(collection.getEntityId()))
            {
                // Found the matching collection. Only cancel pinning of the other if it's a different FilteredCollection.
                if (collectionToPin.collection == collection)
                {
                    foundCollectionToPin = collectionToPin;
                    foundOperation = _pendingPinOperationsMap.get(entityId);
                    DpsLog.d(DpsLogCategory.PINNING, "Found matching FilteredCollection at index %d for FilteredCollection %s", i, collectionId);

                    if (foundOperation == null)
                    {
                        DpsLog.w(DpsLogCategory.PINNING, "Found a matching FilteredCollection but not a matching Operation when trying to pin FilteredCollection %s", collectionId);
                    }
                    break;
                }
                else
                {
                    DpsLog.d(DpsLogCategory.PINNING, "We're pinning a different collection that has the same entityId. Cancelling other version before pinning this version. ENTITY_ID:\"%s\", OLD:\"%s\", NEW:\"%s\"", entityId, collectionToPin.collection.getId(), collection.getId());

                    // Found the matching collection, but the FilteredCollection objects are different. Cancel the first version.
                    _pendingCollectionsStack.remove(i);
                    // The map holds one Operation per entityId, so the other version's Operation
                    // is removed and cancelled. If its removed handler runs, the map no longer
                    // points at it, and it skips cleanup and notifications.
                    Operation op = _pendingPinOperationsMap.remove(entityId);

                    if (op != null)
                    {
                        op.cancel();
                    }
                }
            }
        }

        // We found collection within the pin stack. Resume it if it's not at the top of the stack.
        if (foundCollectionToPin != null && foundOperation != null)
        {
            operation = foundOperation;

            // The stack cannot be empty here, because the match was found in it.
            boolean isMatchAtTheTopOfTheStack = _pendingCollectionsStack.peek().collection == foundCollectionToPin.collection;

            if (!isMatchAtTheTopOfTheStack)
            {
                // Set the CollectionToPin that was found as the new top of the stack.
                collectionToPause = _pendingCollectionsStack.peek().collection;
                // i still indexes the match: the loop broke on it, and every earlier removal was
                // at a higher index.
                _pendingCollectionsStack.remove(i);
                _pendingCollectionsStack.push(foundCollectionToPin);
            }

            // A failed Operation is replaced rather than resumed. The stack entry is reused, so
            // its isSilent and collectionElement stay as first pushed, while the new Operation is
            // built from this call's arguments.
            if (operation.getState() == OperationState.FAILED)
            {
                // The previous operation failed to download. Create a new one to try again.
                DpsLog.d(DpsLogCategory.PINNING, "Matching Operation previously failed to pin. Creating a new Operation for collection %s", collectionId);
                _pendingPinOperationsMap.remove(foundCollectionToPin.collection.getEntityId());
                createNewOperation = true;
                startNewOperation = true;
            }
            else
            {
                // Resume the matching pin operation.
                DpsLog.d(DpsLogCategory.PINNING, "Resuming Operation with state %s and was not at the top of the stack for collection %s", operation.getState(), collectionId);
                // Any other state is resumed, including when the entry was already on top.
                operation.resume();
            }
        }
        else
        {
            // Also reached when a matching entry was found but had no Operation in the map. In
            // that case a new entry is pushed and the found one stays where it was.
            DpsLog.d(DpsLogCategory.PINNING, "Matching Operation was not found in the stack. Starting a new pin Operation for collection %s", collectionId);

            // Haven't found a matching collection within the stack.
            createNewOperation = true;
            startNewOperation = true;

            // Push the new collection onto the top of the stack.
            foundCollectionToPin = new CollectionToPin(collectionElement, collection, isSilent);

            // An empty stack leaves nothing to pause.
            if (!_pendingCollectionsStack.isEmpty())
            {
                collectionToPause = _pendingCollectionsStack.peek().collection;
            }

            _pendingCollectionsStack.push(foundCollectionToPin);

            // Start monitoring for network changes so we can retry downloading when network is restored.
            _networkUtils.monitorNetworkState(this);
        }

        // Pause the operation at the top of the stack, if necessary.
        if (collectionToPause != null)
        {
            // collectionToPause is set only when the top changed. Its Operation is looked up by
            // entityId.
            PinCollectionOperationList operationToPause = _pendingPinOperationsMap.get(collectionToPause.getEntityId());

            if (operationToPause != null)
            {
                DpsLog.d(DpsLogCategory.PINNING, "Pausing pin Operation from collection %s", operationToPause.getCollection().getId());
                operationToPause.pause();
            }
            else
            {
                DpsLog.w(DpsLogCategory.PINNING, "We have a collection to pause but an Operation was not found for collection %s", collectionToPause.getId());
            }
        }

        // Create a new pin Operation for the requested FilteredCollection if necessary.
        if (createNewOperation)
        {
            DpsLog.d(DpsLogCategory.PINNING, "Starting a new silent=%b pin Operation for collection %s", isSilent, collectionId);

            PinCollectionOperationList pinCollectionOperation = _operationFactory.createPinCollectionOperationList(collectionElement, collection, isSilent);
            operation = pinCollectionOperation;
            // Handlers are attached before the Operation is stored and started, so no signal from
            // start() goes unheard. The Operation is put in the map before start(), so the removed
            // handler's identity check can match it. It is also put there before
            // _operationAddedSignal fires, so listeners calling getPinOperation() find it.
            final CollectionToPin collectionToPin = foundCollectionToPin;
            foundCollectionToPin.setOperation(pinCollectionOperation,
                // On operation removed.
                    new Signal.Handler<Operation<OperationProgress>>()
                    {
                        // Runs on whatever thread dispatches the removed signal, so it locks the
                        // manager before touching the stack or the map. It acts only if the map
                        // still holds this exact Operation for the entityId.
                        @Override
                        public void onDispatch(Operation<OperationProgress> operation)
                        {
                            // The operation has been removed from the queue.
                            // We need to LOCK on the PinManager so we can touch the pending stack!
                            synchronized (PinManager.this)
                            {
                                // Clean up the data structures and start downloading any FilteredCollection that was previously paused.
                                if (_pendingPinOperationsMap.get(collection.getEntityId()) == operation)
                                {
                                    // The stored Operation is the same one we just pinned. Let's see if we completed or had a failure.
                                    OperationState state = operation.getState();

                                    // Unless the Operation failed without the collection being pinned with error, it is done.
                                    if (state != OperationState.FAILED || collection.isPinStateSet(FilteredCollection.PinState.PINNED_WITH_ERROR))
                                    {
                                        // The key Operation that might have been paused has completed. Resume the one we've found in the stack.
                                        DpsLog.d(DpsLogCategory.PINNING, "Pin Operation completed with state %s for collection %s", state, collectionId);
                                        // Reentrant: the lock is already held, and this call may
                                        // re-enter pinCollection() to resume the next entry. A
                                        // FAILED Operation that left PINNED_WITH_ERROR set counts
                                        // as finished. Any other failure stays in the map and on
                                        // the stack so retryPinningIfNecessary() can rebuild it.
                                        removeCollectionAndBeginNextPinInStack(collection);
                                    }
                                    else
                                    {
                                        // Otherwise we've fallen into a fatal error. Keep the Operation so it can be retried.
                                        DpsLog.d(DpsLogCategory.PINNING, "Pin Operation failed. Keeping Operation to retry later for collection %s", collectionId);
                                    }

                                    // Show the appropriate notification if the download was not silent.
                                    if (!collectionToPin.isSilent)
                                    {
                                        // Reads isSilent from the stack entry, not from the
                                        // pinCollection() call that built this Operation. A failed
                                        // Operation kept for retry still shows its failure
                                        // notification.
                                        if (state == OperationState.COMPLETED)
                                        {
                                            _collectionEvents.trackDownloadCompleteByPinning(collection);
                                            _pinUtils.showDownloadCompletedNotification(collection);
                                        }
                                        else if (state == OperationState.FAILED)
                                        {
                                            // The download failed. Display a failure notification.
                                            ExceptionUtils.DownloadFailureType failureType = _exceptionUtils.getDownloadFailureType(operation.getThrowable());
                                            // FULL_DISK and OTHER show the same notification and
                                            // differ only in the event tracked.
                                            switch (failureType)
                                            {
                                                case NETWORK:
                                                    _pinUtils.showDownloadFailedNoInternetNotification(collection);
                                                    break;
                                                case FULL_DISK:
                                                    _pinUtils.showDownloadFailedContentNotFoundNotification(collection);
                                                    _collectionEvents.trackDownloadTerminatedByNoStorage(collection);
                                                    break;
                                                case OTHER:
                                                    _pinUtils.showDownloadFailedContentNotFoundNotification(collection);
                                                    _collectionEvents.trackDownloadTerminatedByError(collection);
                                                    break;
                                                default:
                                                    DpsLog.e(DpsLogCategory.PINNING, "Unhandled failure type " + failureType);
                                                    break;
                                            }
                                        }
                                    }
                                }
                                else
                                {
                                    // Reached for an Operation that was replaced in or removed
                                    // from the map. Neither cleanup nor a completion or failure
                                    // notification happens for it.
                                    DpsLog.w(DpsLogCategory.PINNING, "Operation completed but was not found in the pending Operations map. %s", collectionId);
                                }

                                // Update the pinning notification (if one is shown)
                                PinNotificationService.updateNotificationDisplay();
                            }
                        }
                    },
                    // On state change.
                    new Signal.Handler<Operation<OperationProgress>>()
                    {
                        // Only the move to ACTIVE refreshes the notification; the end states are
                        // handled by the removed handler. This handler does not take the manager
                        // lock.
                        @Override
                        public void onDispatch(Operation<OperationProgress> operation)
                        {
                            final OperationState state = operation.getState();

                            switch (state)
                            {
                                case ACTIVE:
                                    PinNotificationService.updateNotificationDisplay();
                                    break;
                                default:
                                    break;
                            }
                        }
                    },
                    // On progress
                    new Signal.Handler<Operation<OperationProgress>>()
                    {
                        @Override
                        public void onDispatch(Operation<OperationProgress> operation)
                        {
                            PinNotificationService.updateNotificationProgress();
                        }
                    });

            // Record the collection and the operation.
            _pendingPinOperationsMap.put(collection.getEntityId(), operation);

            // Dispatch the operation has been added signal.
            _operationAddedSignal.dispatch(collection);

            // If it was determined that we needed to start a new Operation, start it now.
            if (startNewOperation)
            {
                // A freshly created Operation has not been started, so DoubleStartException is
                // only logged.
                try
                {
                    operation.start();
                }
                catch (Operation.DoubleStartException e)
                {
                    DpsLog.wtf(DpsLogCategory.PINNING, "Double starting a newly created Operation.");
                }
            }
        }

        // If we created a new PinCollectionOperationList, use that one. Otherwise we'll use the operation from the CollectionToPin that was found.
        return (createNewOperation) ? operation : foundOperation;
    }


    /**
     * Create an operation to unpin the given collection.
     */
    public Operation unpinCollection(final FilteredCollection collection)
    {
        // If this FilteredCollection is currently being pinned, let's cancel the pin operation so we stop downloading.
        DpsLog.i(DpsLogCategory.PINNING, "Requesting collection become unpinned: %s", collection.getId());

        // Only the map and the stack are guarded. The unpin Operation is created and resumed
        // outside the lock.
        synchronized (this)
        {
            // Matching is by entityId, so a pending pin of a different object with the same
            // entityId is cancelled too. Its stack entry is removed only if it is this very
            // object.
            if (_pendingPinOperationsMap.containsKey(collection.getEntityId()))
            {
                _pendingPinOperationsMap.get(collection.getEntityId()).cancel();
                removeCollectionAndBeginNextPinInStack(collection);
            }
        }

        // The Operation is resumed, not started.
        Operation unpinOperation = collection.getOrCreateUnpinOperation();
        unpinOperation.resume();

        return unpinOperation;
    }


    /**
     * Remove all pinned content associated with the user's account.
     */
    public void unpinAllCollections()
    {
        DpsLog.d(DpsLogCategory.PINNING, "Unpinning requested - for clearing all collections");

        // Clear the stored pre-flight account info.
        _preferenceService.setString("PreflightAccountInfo", null);

        // The stored account was cleared before this task runs. It is written back only after
        // every collection was unpinned, so a process ended in between unpins everything again on
        // the next preflight start.
        _executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // Find all FilteredCollection objects that have a pin state.
                List<FilteredCollection> collections = _databaseUtils.getCollectionsWithoutPinState(FilteredCollection.PinState.NONE, "lastAccessedTime", true);

                // Unpin all of the FilteredCollection objects.
                for (FilteredCollection collection : collections)
                {
                    // The query already excludes NONE. The state is checked again on each loaded
                    // object before unpinning it.
                    if (!collection.isPinStateSet(FilteredCollection.PinState.NONE))
                    {
                        unpinCollection(collection);
                    }
                }

                // During pre-flight, save the Adobe ID of the current user profile.
                if(MainApplication.isPreflight())
                {
                    AdobeAuthUserProfile authInfo = AdobeUXAuthManager.getSharedAuthManager().getUserProfile();
                    // With no user profile nothing is stored, so the next preflight start unpins
                    // everything again.
                    if(authInfo != null)
                    {
                        _preferenceService.setString("PreflightAccountInfo", authInfo.getAdobeID());
                    }
                }
            }
        });
    }


    /**
     * Remove all pinned content/collections that are not entitled associated with the user's account.
     */
    public void unpinNonEntitledCollections()
    {
        DpsLog.d(DpsLogCategory.PINNING, "Unpinning requested - for clearing collections that are not entitled");

        _executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // Find all FilteredCollection objects that have a pin state.
                List<FilteredCollection> collections = _databaseUtils.getCollectionsWithoutPinState(FilteredCollection.PinState.NONE, "lastAccessedTime", true);

                // Unpin all of the FilteredCollection objects which are not entitled.
                for (FilteredCollection collection : collections)
                {
                    // Just check if the collection is entitled. Dont fetch entitlements here.
                    if (!collection.isEntitled())
                    {
                        // Uses isEntitled() with no argument, where resuming at start uses
                        // isEntitled(true).
                        unpinCollection(collection);
                    }
                }
            }
        });
    }


    /**
     * Removes a {@link FilteredCollection} from the stack of {@link FilteredCollection}s that are being pinned. The pin Operation that is on the top of the stack will be resumed if it
     * is paused.
     * 
     * @param filteredCollection
     *            The collection to remove.
     */
    private synchronized void removeCollectionAndBeginNextPinInStack(final FilteredCollection filteredCollection)
    {
        // Remove the pin operation from the map.
        _pendingPinOperationsMap.remove(filteredCollection.getEntityId());

        // Set only when this exact object was on the stack. The map entry for its entityId is
        // removed either way.
        boolean removedCollection = false;

        // Traverse the stack and remove the passed in FilteredCollection.
        for (int i = 0; i <= _pendingCollectionsStack.size() - 1; ++i)
        {
            CollectionToPin collectionToPin = _pendingCollectionsStack.get(i);

            if (collectionToPin.collection == filteredCollection)
            {
                // CollectionToPin does not override equals(), so remove(Object) drops this same
                // entry.
                _pendingCollectionsStack.remove(collectionToPin);
                removedCollection = true;
                break;
            }
        }

        // If we still have another CollectionToPin to work on.
        if (!_pendingCollectionsStack.isEmpty())
        {
            // Resume the operation at the top of the stack.
            CollectionToPin collectionToPin = _pendingCollectionsStack.peek();
            Operation operation = _pendingPinOperationsMap.get(collectionToPin.collection.getEntityId());

            if (operation != null)
            {
                // Going through pinCollection() moves nothing, since the entry is already on top.
                // It resumes a paused Operation or rebuilds a FAILED one.
                if (removedCollection)
                {
                    DpsLog.d(DpsLogCategory.PINNING, "Resuming or retrying next pin operation in the stack for collection %s", collectionToPin.collection.getId());
                    pinCollection(collectionToPin.collectionElement, collectionToPin.collection, collectionToPin.isSilent);
                }
                else
                {
                    // The collection to remove was not found, so the top of the stack is left as it is.
                    DpsLog.d(DpsLogCategory.PINNING, "Not resuming next pin operation in the stack because the collection to remove was not found - collection %s", collectionToPin.collection.getId());
                }
            }
            else
            {
                DpsLog.w(DpsLogCategory.PINNING, "Next operation in the stack did not match an existing Operation - collection %s", collectionToPin.collection.getId());
            }
        }
        else
        {
            // The stack is empty. Done downloading the entire stack.
            _networkUtils.stopMonitoringNetworkState(this);
            DpsLog.d(DpsLogCategory.PINNING, "Pin stack is empty. Done downloading pinned collections.");
        }
    }


    /**
     * Returns a Signal that gets dispatched when an operation to pin Contents is started for a particular FilteredCollection.
     * 
     * @return The Signal that gets dispatched when a new operation to pin Contents of a particular FilteredCollection has started.
     */
    public Signal<FilteredCollection> getOperationAddedSignal()
    {
        return _operationAddedSignal;
    }


    /**
     * Finds and retrieves the PinCollectionOperationList that is associated with the passed in FilteredCollection.
     * 
     * @param filteredCollection
     *            The FilteredCollection associated with the PinCollectionOperationList you're attempting to retrieve.
     * @return The PinCollectionOperationList associated with the FilteredCollection, or null if none was found or it belongs to a different FilteredCollection object.
     */
    public synchronized PinCollectionOperationList getPinOperation(FilteredCollection filteredCollection)
    {
        PinCollectionOperationList operation = _pendingPinOperationsMap.get(filteredCollection.getEntityId());

        // A matching entityId is not enough: the stored Operation must belong to this same object.
        if (operation != null && operation.getCollection() != filteredCollection)
        {
            operation = null;
        }

        return operation;
    }


    /**
     * Peeks at the top of the collection stack and returns the current CollectionToPin if it's not silent. Returns null if the collection is silent.
     * 
     * @return A CollectionToPin if it's not silent. Returns null if the collection is silent.
     */
    public synchronized CollectionToPin getTopPinCollection()
    {
        CollectionToPin collectionToPin = null;

        if (!_pendingCollectionsStack.isEmpty())
        {
            collectionToPin = _pendingCollectionsStack.peek();
            // Returns null when the top is silent, even if non-silent entries lie beneath it.
            if (collectionToPin.isSilent)
            {
                collectionToPin = null;
            }
        }

        return collectionToPin;
    }


    /**
     * Creates and returns a clone of the current pending collections (non silent) stack.
     * 
     * @return A clone of the current pending collections stack.
     */
    @SuppressWarnings(value = "unchecked")
    public synchronized Stack<CollectionToPin> getPendingCollectionsClone()
    {
        // Stack.clone() copies the list but shares the CollectionToPin entries. The result can be
        // filtered and iterated outside the lock, but its entries stay live. Order runs bottom to
        // top.
        Stack<CollectionToPin> pendingCollections = (Stack<CollectionToPin>)_pendingCollectionsStack.clone();

        for (Iterator<CollectionToPin> iterator = pendingCollections.iterator(); iterator.hasNext(); /* left blank intentionally */)
        {
            if (iterator.next().isSilent)
            {
                iterator.remove();
            }
        }

        return pendingCollections;
    }


    /**
     * This handler is called when the network state changes. If we have a failed pin Operation we'll retry it now that we have a network connection.
     */
    private final Signal.Handler<PropertyChange<NetworkUtils>> _networkChangedHandler = new Signal.Handler<PropertyChange<NetworkUtils>>()
    {
        @Override
        public void onDispatch(PropertyChange<NetworkUtils> subject)
        {
            // Retries only on a move from no network or a disconnected one to connected. A change
            // between two connected networks does nothing.
            final NetworkInfo oldValue = (NetworkInfo) subject.getOldValue();
            final NetworkInfo newValue = (NetworkInfo) subject.getNewValue();

            // If we had no connection and now we do, let's retry.
            if ((oldValue == null || oldValue.isConnected() == false) && newValue != null && newValue.isConnected())
            {
                DpsLog.d(DpsLogCategory.PINNING, "We're back online. Retrying pinning Operation if necessary.");
                retryPinningIfNecessary();
            }
        }
    };


    /**
     * This handler ensures we're trying to download everything that is still pending in the pin stack after the app has been resumed.
     */
    private final Signal.Handler<Activity> _activityResumedHandler = new Signal.Handler<Activity>()
    {
        @Override
        public void onDispatch(Activity activity)
        {
            // Only a resumed CollectionActivity triggers a retry.
            if (activity instanceof CollectionActivity)
            {
                DpsLog.d(DpsLogCategory.PINNING, "Activity resumed. Retrying pinning Operation if necessary.");
                retryPinningIfNecessary();
            }
        }
    };


    /**
     * Checks the current pin operation to see if we need to retry pinning it.
     */
    private synchronized void retryPinningIfNecessary()
    {
        // Retries only the top entry, and only when its Operation FAILED. A failed entry lower
        // down is retried when it reaches the top through
        // removeCollectionAndBeginNextPinInStack().
        if (!_pendingCollectionsStack.isEmpty())
        {
            CollectionToPin collectionToPin = _pendingCollectionsStack.peek();
            Operation op = _pendingPinOperationsMap.get(collectionToPin.collection.getEntityId());

            if (op != null)
            {
                if (op.getState() == OperationState.FAILED)
                {
                    pinCollection(collectionToPin.collectionElement, collectionToPin.collection, collectionToPin.isSilent);
                }
            }
        }
    }

    /**
     * Represents a FilteredCollection that needs to be pinned to the device.
     */
    static class CollectionToPin
    {
        /**
         * There is no equals(), so stack removal and matching use identity. collectionElement and
         * isSilent are fixed when the entry is pushed and reused for every retry.
         */
        public final CollectionElement collectionElement;
        public final FilteredCollection collection;
        final boolean isSilent;

        private PinCollectionOperationList _operation = null;
        private Signal.Handler<Operation<OperationProgress>> _removedHandler = null;
        private Signal.Handler<Operation<OperationProgress>> _stateChangedHandler = null;
        private Signal.Handler<Operation<OperationProgress>> _progressChangedHandler = null;


        /**
         * Constructor.
         * 
         * @param collectionElement
         *            The CollectionElement that contains the FilteredCollection.
         * @param collection
         *            The FilteredCollection that is being pinned.
         * @param isSilent
         *            If the operation is not to display notifications.
         */
        CollectionToPin(CollectionElement collectionElement, FilteredCollection collection, boolean isSilent)
        {
            this.collectionElement = collectionElement;
            this.collection = collection;
            this.isSilent = isSilent;
        }


        /**
         * Stores the Operation and adds the given handlers to its removed, state change and progress Signals.
         * 
         * @param pinCollectionOperation
         *            The PinCollectionOperationList that is responsible for pinning the FilteredCollection.
         */
        public synchronized void setOperation(PinCollectionOperationList pinCollectionOperation, Signal.Handler<Operation<OperationProgress>> removedHandler, Signal.Handler<Operation<OperationProgress>> stateChangedHandler, Signal.Handler<Operation<OperationProgress>> progressChangedHandler)
        {
            // Handlers are added in the order removed, state, progress. A later call attaches a
            // new set to the new Operation and overwrites these references.
            _operation = pinCollectionOperation;
            _removedHandler = removedHandler;
            _operation.getRemovedSignal().add(_removedHandler);

            _stateChangedHandler = stateChangedHandler;
            _operation.getStateChangeSignal().add(_stateChangedHandler);

            _progressChangedHandler = progressChangedHandler;
            _operation.getProgressSignal().add(_progressChangedHandler);
        }


        /**
         * Retrieve the PinCollectionOperationList that is pinning the FilteredCollection.
         * 
         * @return My Operation.
         */
        public synchronized PinCollectionOperationList getOperation()
        {
            return _operation;
        }
    }

}
