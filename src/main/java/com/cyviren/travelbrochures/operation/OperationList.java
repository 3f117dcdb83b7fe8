package com.cyviren.travelbrochures.operation;

import com.cyviren.travelbrochures.ViewerExceptionCode;
import com.cyviren.travelbrochures.operation.exceptions.OperationException;
import com.cyviren.travelbrochures.signal.Signal;

/**
 * Runs its items one after the other. For each item in getItems() order it asks
 * needsToPerformOperation at that moment (so an item can depend on what earlier items did), then
 * submitOperation, and waits for the returned (started) operation. A failed item's onFailure is
 * called; if the failure is terminal the remaining items are skipped and the list fails with the
 * item's throwable. triggerCompletion runs at the end of every run, whatever the outcome.
 *
 * Pause, resume and cancel also go to the item operation that is running. The list's progress
 * follows the running item's progress.
 */
public abstract class OperationList extends Operation<OperationProgress> {

    /**
     * One step of the list.
     */
    public static abstract class OperationListItem {

        public abstract boolean needsToPerformOperation();

        /**
         * Returns the operation for this step, already started (or resumed).
         */
        public abstract Operation<OperationProgress> submitOperation() throws Exception;

        /**
         * Whether a failure of this step ends the list.
         */
        public boolean isFailureTerminal() {
            return true;
        }

        /**
         * Called on the list's thread when this step's operation failed, before the list decides
         * whether to go on.
         */
        public void onFailure(Operation op) throws Exception {
        }
    }

    private final Object _itemLock = new Object();
    private Operation<?> _currentOperation;
    private Throwable _failure;

    private final Signal.Handler<Operation<OperationProgress>> _itemProgressHandler = new Signal.Handler<Operation<OperationProgress>>() {
        @Override
        public void onDispatch(Operation<OperationProgress> operation) {
            Object progress = operation.getProgress();
            if (progress instanceof OperationProgress) {
                updateProgress((OperationProgress) progress);
            }
        }
    };

    public OperationList() {
        super(false);
        _isCancelable = true;
        _isPausable = true;
    }

    protected abstract OperationListItem[] getItems();

    @Override
    protected void doWork() throws Throwable {
        Throwable error = null;
        try {
            runItems();
        } catch (Throwable t) {
            error = t;
        }
        try {
            triggerCompletion();
        } catch (OperationException e) {
            if (error == null) {
                error = e;
            }
        }
        if (error == null) {
            error = _failure;
        }
        if (error != null) {
            throw error;
        }
    }

    private void runItems() throws Throwable {
        for (OperationListItem item : getItems()) {
            checkForInterruption();
            if (!item.needsToPerformOperation()) {
                continue;
            }
            Operation<OperationProgress> operation = item.submitOperation();
            if (operation == null) {
                continue;
            }
            operation.getProgressSignal().add(_itemProgressHandler);
            synchronized (_itemLock) {
                _currentOperation = operation;
                // A pause or cancel that came before the item was known is passed on now.
                if (getState() == OperationState.PAUSED) {
                    operation.pause();
                } else if (getState() == OperationState.CANCELLED) {
                    operation.cancel();
                }
            }
            try {
                operation.waitForCompletion();
            } finally {
                synchronized (_itemLock) {
                    _currentOperation = null;
                }
                operation.getProgressSignal().remove(_itemProgressHandler);
            }

            OperationState state = operation.getState();
            if (state == OperationState.CANCELLED) {
                checkForInterruption();
                // Cancelled by someone else: the step did not happen.
                _failure = new OperationException(ViewerExceptionCode.OPERATION_FAILED,
                        "Item operation was cancelled: " + operation);
                return;
            }
            if (state == OperationState.FAILED) {
                item.onFailure(operation);
                if (item.isFailureTerminal()) {
                    Throwable throwable = operation.getThrowable();
                    _failure = throwable != null ? throwable : new OperationException(
                            ViewerExceptionCode.OPERATION_FAILED, "Item operation failed: " + operation);
                    return;
                }
            }
        }
    }

    /**
     * Ends a run; called after the last item, after a terminal failure and after a cancel.
     * Subclasses release what they held during the run here (calling super first). It throws when
     * an item failed without a throwable of its own.
     */
    protected void triggerCompletion() throws OperationException {
        if (_failure instanceof OperationException) {
            throw (OperationException) _failure;
        }
    }

    // The item is paused, resumed or cancelled under _itemLock, the lock under which runItems
    // publishes it, so the item always ends up in step with the list.
    @Override
    public boolean pause() {
        boolean paused = super.pause();
        synchronized (_itemLock) {
            if (paused && getState() == OperationState.PAUSED && _currentOperation != null) {
                _currentOperation.pause();
            }
        }
        return paused;
    }

    @Override
    public boolean resume() {
        boolean resumed = super.resume();
        synchronized (_itemLock) {
            if (resumed && _currentOperation != null) {
                _currentOperation.resume();
            }
        }
        return resumed;
    }

    @Override
    public boolean cancel() {
        // Cancelling ends the list's wait; the lock keeps the item published until it is
        // cancelled too.
        synchronized (_itemLock) {
            boolean cancelled = super.cancel();
            if (cancelled && _currentOperation != null) {
                _currentOperation.cancel();
            }
            return cancelled;
        }
    }
}
