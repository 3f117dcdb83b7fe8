package com.cyviren.travelbrochures.operation;

import com.cyviren.travelbrochures.ViewerExceptionCode;
import com.cyviren.travelbrochures.operation.exceptions.OperationException;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its items side by side. In getItems() order each item is asked needsToPerformOperation and,
 * if needed, submitOperation, which returns a started operation; then the bucket waits until all
 * of them are done. The bucket fails if any item failed (with the first failed item's throwable),
 * after all items have ended. triggerCompletion runs at the end of every run.
 *
 * Pause, resume and cancel also go to every item operation that is running.
 */
public abstract class OperationBucket extends Operation<OperationProgress> {

    /**
     * One part of the bucket.
     */
    public static abstract class OperationBucketItem {

        public abstract boolean needsToPerformOperation();

        /**
         * Returns the operation for this part, already started. The listener is the bucket's
         * download progress listener, or null when the bucket keeps no download progress.
         */
        public abstract Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener listener) throws Exception;
    }

    private final List<Operation<?>> _runningOperations = new ArrayList<Operation<?>>();
    private Throwable _failure;

    public OperationBucket() {
        super(false);
        _isCancelable = true;
        _isPausable = true;
    }

    protected abstract OperationBucketItem[] getItems();

    /**
     * The download progress the bucket starts from, or null when the bucket keeps no download
     * progress of its own.
     */
    protected abstract FileListDownloadProgress getInitialDownloadProgress();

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
        FileListDownloadOperation.DownloadTaskProgressListener listener = null;
        FileListDownloadProgress initialProgress = getInitialDownloadProgress();
        if (initialProgress != null) {
            updateProgress(initialProgress);
            listener = createDownloadProgressListener(initialProgress);
        }

        List<Operation<?>> operations = new ArrayList<Operation<?>>();
        try {
            for (OperationBucketItem item : getItems()) {
                checkForInterruption();
                if (!item.needsToPerformOperation()) {
                    continue;
                }
                Operation<?> operation = item.submitOperation(listener);
                if (operation == null) {
                    continue;
                }
                operations.add(operation);
                synchronized (_runningOperations) {
                    _runningOperations.add(operation);
                    // A pause or cancel that came before the item was known is passed on now.
                    if (getState() == OperationState.PAUSED) {
                        operation.pause();
                    } else if (getState() == OperationState.CANCELLED) {
                        operation.cancel();
                    }
                }
            }

            for (Operation<?> operation : operations) {
                operation.waitForCompletion();
                synchronized (_runningOperations) {
                    _runningOperations.remove(operation);
                }
            }
        } finally {
            synchronized (_runningOperations) {
                _runningOperations.clear();
            }
        }

        for (Operation<?> operation : operations) {
            OperationState state = operation.getState();
            if (state == OperationState.FAILED || state == OperationState.CANCELLED) {
                checkForInterruption();
                Throwable throwable = operation.getThrowable();
                _failure = throwable != null ? throwable : new OperationException(
                        ViewerExceptionCode.OPERATION_FAILED, "Bucket item did not complete: " + operation);
                return;
            }
        }
    }

    // Adds what the item downloads report to the bucket's progress.
    private FileListDownloadOperation.DownloadTaskProgressListener createDownloadProgressListener(
            final FileListDownloadProgress progress) {
        return new FileListDownloadOperation.DownloadTaskProgressListener() {
            @Override
            public void onDownloadSizeAdded(FileListDownloadOperation operation, long bytes) {
                progress.addMaxProgress(bytes);
                updateProgress(progress);
            }

            @Override
            public void onBytesDownloaded(FileListDownloadOperation operation, long bytes) {
                progress.addCurrentProgress(bytes);
                updateProgress(progress);
            }
        };
    }

    /**
     * Ends a run, whatever the outcome. Subclasses release what they held during the run here
     * (calling super first). It throws when an item ended without a throwable of its own.
     */
    protected void triggerCompletion() throws OperationException {
        if (_failure instanceof OperationException) {
            throw (OperationException) _failure;
        }
    }

    // Items are paused, resumed or cancelled under the lock under which runItems publishes them,
    // so every item ends up in step with the bucket.
    @Override
    public boolean pause() {
        boolean paused = super.pause();
        synchronized (_runningOperations) {
            if (paused && getState() == OperationState.PAUSED) {
                for (Operation<?> operation : _runningOperations) {
                    operation.pause();
                }
            }
        }
        return paused;
    }

    @Override
    public boolean resume() {
        boolean resumed = super.resume();
        synchronized (_runningOperations) {
            if (resumed) {
                for (Operation<?> operation : _runningOperations) {
                    operation.resume();
                }
            }
        }
        return resumed;
    }

    @Override
    public boolean cancel() {
        // Cancelling ends the bucket's wait; the lock keeps the items published until they are
        // cancelled too.
        synchronized (_runningOperations) {
            boolean cancelled = super.cancel();
            if (cancelled) {
                for (Operation<?> operation : _runningOperations) {
                    operation.cancel();
                }
            }
            return cancelled;
        }
    }
}
