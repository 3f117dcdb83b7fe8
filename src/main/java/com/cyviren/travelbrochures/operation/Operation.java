package com.cyviren.travelbrochures.operation;

import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.signal.Signal;
import com.cyviren.travelbrochures.signal.SignalFactory;
import com.cyviren.travelbrochures.utils.ModificationKey;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A unit of work run once on a worker thread. Subclasses implement doWork. The life cycle is
 * INITIALIZED, then ACTIVE (PAUSED while paused), then COMPLETED, FAILED or CANCELLED.
 *
 * Pause and cancel are cooperative: they only take effect where doWork calls
 * checkForInterruption (a cancel also interrupts the worker thread, so a blocking wait ends), and
 * only when the subclass set _isPausable / _isCancelable. A paused operation waits inside
 * checkForInterruption until it is resumed or cancelled.
 *
 * When done, the owner is told (operationComplete), then the state change, work done and removed
 * signals are dispatched on the worker thread, and only then do waitForCompletion calls return.
 *
 * @param <P> the progress type (OperationProgress, or Void for operations without progress)
 */
public abstract class Operation<P> {

    /**
     * Thrown when start is called on an operation that was already started.
     */
    public static class DoubleStartException extends Exception {
        private static final long serialVersionUID = 1L;

        public DoubleStartException(String message) {
            super(message);
        }
    }

    // Operations wait for the operations they start, so every operation gets its own thread.
    private static final Executor DEFAULT_EXECUTOR = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
            30, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
            ThreadUtils.getNamedThreadFactory("Operation"));

    /**
     * This operation's key for its owner's setters.
     */
    protected final ModificationKey _key = new ModificationKey();

    protected boolean _isCancelable = false;
    protected boolean _isPausable = false;

    private final boolean _foregroundThread;
    private final Object _lock = new Object();

    private final SignalFactory.SignalImpl<Operation<P>> _stateChangeSignal = new SignalFactory.SignalImpl<Operation<P>>();
    private final SignalFactory.SignalImpl<Operation<P>> _progressSignal = new SignalFactory.SignalImpl<Operation<P>>();
    private final SignalFactory.SignalImpl<Operation<P>> _workDoneSignal = new SignalFactory.SignalImpl<Operation<P>>();
    private final SignalFactory.SignalImpl<Operation<P>> _removedSignal = new SignalFactory.SignalImpl<Operation<P>>();

    private OperationState _state = OperationState.INITIALIZED;
    private boolean _started = false;
    private boolean _finished = false;
    private Throwable _throwable;
    private volatile P _progress;
    private OperationOwner _owner;
    private boolean _isStateChanging = false;
    private Thread _workerThread;

    /**
     * @param foregroundThread true for work the user is waiting for: its thread keeps normal
     *                         priority. Otherwise the thread runs at background priority.
     */
    protected Operation(boolean foregroundThread) {
        _foregroundThread = foregroundThread;
    }

    /**
     * The work. It runs once, on the worker thread. Throwing fails the operation with the
     * throwable; so does calling setState(FAILED, throwable).
     */
    protected abstract void doWork() throws Throwable;

    /**
     * Called after members injection, before the owner is set. Subclasses that need injected
     * members for their setup override it.
     */
    public void postConstruct() {
    }

    /**
     * Sets an owner whose state this operation does not change.
     */
    public void setOwner(OperationOwner owner) {
        setOwner(owner, false);
    }

    /**
     * @param isStateChanging true if this operation changes the owner's state with _key; the owner
     *                        accepts the key only then.
     */
    public void setOwner(OperationOwner owner, boolean isStateChanging) {
        synchronized (_lock) {
            if (_started) {
                throw new IllegalStateException("The owner must be set before the operation starts");
            }
            _owner = owner;
            _isStateChanging = isStateChanging;
        }
    }

    boolean isStateChanging() {
        return _isStateChanging;
    }

    ModificationKey getKey() {
        return _key;
    }

    /**
     * Describes the work, for the worker thread's name and for logs.
     */
    public String getThreadDescription() {
        return getClass().getSimpleName();
    }

    /**
     * Starts the work on a thread of its own.
     */
    public void start() throws DoubleStartException {
        startOn(DEFAULT_EXECUTOR);
    }

    /**
     * Starts the work on the given executor.
     */
    public void start(BackgroundExecutor executor) throws DoubleStartException {
        startOn(executor);
    }

    private void startOn(Executor executor) throws DoubleStartException {
        OperationOwner owner;
        synchronized (_lock) {
            if (_started) {
                throw new DoubleStartException("Operation already started: " + this);
            }
            _started = true;
            owner = _owner;
        }
        // Registered before start returns, so the owner reports this operation at once.
        if (owner != null) {
            owner.registerOperation(this);
        }
        boolean wasCancelled;
        synchronized (_lock) {
            wasCancelled = _state == OperationState.CANCELLED;
            if (!wasCancelled) {
                _state = OperationState.ACTIVE;
            }
        }
        if (wasCancelled) {
            finish(true);
            return;
        }
        _stateChangeSignal.dispatch(this);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                runWork();
            }
        });
    }

    private void runWork() {
        Thread thread = Thread.currentThread();
        String oldName = thread.getName();
        int oldPriority = thread.getPriority();
        synchronized (_lock) {
            _workerThread = thread;
        }
        try {
            thread.setName(getClass().getSimpleName() + ": " + getThreadDescription());
            // On Android priority 4 is nice 10, the usual background thread priority.
            thread.setPriority(_foregroundThread ? Thread.NORM_PRIORITY : Thread.NORM_PRIORITY - 1);

            Throwable failure = null;
            try {
                if (getState() != OperationState.CANCELLED) {
                    doWork();
                }
            } catch (Throwable t) {
                failure = t;
            }
            completeWork(failure);
        } finally {
            // An interrupt from cancel must not reach the done handlers.
            Thread.interrupted();
            finish(true);
            synchronized (_lock) {
                _workerThread = null;
            }
            thread.setName(oldName);
            thread.setPriority(oldPriority);
        }
    }

    private void completeWork(Throwable failure) {
        OperationState state;
        synchronized (_lock) {
            if (_state == OperationState.CANCELLED) {
                state = OperationState.CANCELLED;
            } else if (failure != null) {
                _state = state = OperationState.FAILED;
                _throwable = failure;
            } else {
                // doWork may have set FAILED itself; otherwise the work succeeded.
                state = _state == OperationState.FAILED ? OperationState.FAILED : OperationState.ACTIVE;
            }
        }

        if (state == OperationState.ACTIVE) {
            try {
                onOperationSuccess();
                setFinalState(OperationState.COMPLETED, null);
            } catch (Throwable t) {
                setFinalState(OperationState.FAILED, t);
                state = OperationState.FAILED;
            }
        }
        if (state == OperationState.FAILED) {
            DpsLog.w(DpsLogCategory.OPERATION, getThrowable(), "Operation failed: %s", this);
            try {
                onOperationFailure();
            } catch (Throwable t) {
                DpsLog.e(DpsLogCategory.OPERATION, t, "onOperationFailure threw for %s", this);
            }
        }
    }

    private void setFinalState(OperationState state, Throwable throwable) {
        synchronized (_lock) {
            if (_state == OperationState.CANCELLED) {
                return;
            }
            _state = state;
            if (throwable != null) {
                _throwable = throwable;
            }
        }
    }

    // Tells the owner, dispatches the signals, then releases waitForCompletion.
    private void finish(boolean tellOwner) {
        OperationOwner owner;
        synchronized (_lock) {
            if (_finished) {
                return;
            }
            owner = _owner;
        }
        if (tellOwner && owner != null) {
            owner.operationComplete(this);
        }
        _stateChangeSignal.dispatch(this);
        _workDoneSignal.dispatch(this);
        _removedSignal.dispatch(this);
        synchronized (_lock) {
            _finished = true;
            _lock.notifyAll();
        }
    }

    /**
     * Called on the worker thread after doWork succeeded. Throwing fails the operation.
     */
    protected void onOperationSuccess() throws Throwable {
    }

    /**
     * Called on the worker thread after the operation failed.
     */
    protected void onOperationFailure() {
    }

    /**
     * Pauses a pausable ACTIVE operation. Returns false if nothing was paused.
     */
    public boolean pause() {
        synchronized (_lock) {
            if (!_isPausable || _state != OperationState.ACTIVE) {
                return false;
            }
            _state = OperationState.PAUSED;
        }
        _stateChangeSignal.dispatch(this);
        return true;
    }

    /**
     * Resumes a paused operation, or starts one that was never started. Returns false if neither
     * applied.
     */
    public boolean resume() {
        boolean notStarted;
        synchronized (_lock) {
            notStarted = !_started && _state == OperationState.INITIALIZED;
            if (!notStarted) {
                if (_state != OperationState.PAUSED) {
                    return false;
                }
                _state = OperationState.ACTIVE;
                _lock.notifyAll();
            }
        }
        if (notStarted) {
            try {
                start();
            } catch (DoubleStartException e) {
                // Started by another thread in the meantime.
                return false;
            }
            return true;
        }
        _stateChangeSignal.dispatch(this);
        return true;
    }

    /**
     * Cancels a cancelable operation that is not done; an operation not yet started can always be
     * cancelled. Returns false if nothing was cancelled.
     */
    public boolean cancel() {
        boolean notStarted;
        synchronized (_lock) {
            if (_state.isDone()) {
                return false;
            }
            notStarted = !_started;
            if (!notStarted && !_isCancelable) {
                return false;
            }
            _state = OperationState.CANCELLED;
            // A later start is refused.
            _started = true;
            if (_workerThread != null) {
                _workerThread.interrupt();
            }
            _lock.notifyAll();
        }
        if (notStarted) {
            // Never started, so no worker thread will finish it, and the owner never knew of it.
            finish(false);
        }
        return true;
    }

    /**
     * For use in doWork at points where the work may stop: throws InterruptedException when the
     * operation was cancelled (or its thread interrupted), and blocks while it is paused.
     */
    protected void checkForInterruption() throws InterruptedException {
        synchronized (_lock) {
            while (_state == OperationState.PAUSED) {
                _lock.wait();
            }
            if (_state == OperationState.CANCELLED) {
                throw new InterruptedException("Operation cancelled: " + this);
            }
        }
        if (Thread.interrupted()) {
            throw new InterruptedException("Operation interrupted: " + this);
        }
    }

    /**
     * Blocks until the operation is done and its signals have been dispatched. Called from one of
     * this operation's own done handlers, it returns at once.
     */
    public void waitForCompletion() throws InterruptedException {
        synchronized (_lock) {
            while (!_finished) {
                if (_state.isDone() && Thread.currentThread() == _workerThread) {
                    return;
                }
                _lock.wait();
            }
        }
    }

    public OperationState getState() {
        synchronized (_lock) {
            return _state;
        }
    }

    /**
     * For subclasses while doWork runs; with FAILED the throwable becomes the operation's
     * throwable and the operation ends failed.
     */
    protected void setState(OperationState state, Throwable throwable) {
        synchronized (_lock) {
            if (_state.isDone() && _state != OperationState.FAILED) {
                return;
            }
            _state = state;
            if (throwable != null) {
                _throwable = throwable;
            }
        }
        _stateChangeSignal.dispatch(this);
    }

    public boolean isActive() {
        return getState() == OperationState.ACTIVE;
    }

    public boolean isDone() {
        return getState().isDone();
    }

    /**
     * The reason of a FAILED operation, or null.
     */
    public Throwable getThrowable() {
        synchronized (_lock) {
            return _throwable;
        }
    }

    public P getProgress() {
        return _progress;
    }

    protected void updateProgress(P progress) {
        _progress = progress;
        _progressSignal.dispatch(this);
    }

    /**
     * Dispatched on every state change, and once more when done.
     */
    public Signal<Operation<P>> getStateChangeSignal() {
        return _stateChangeSignal;
    }

    public Signal<Operation<P>> getProgressSignal() {
        return _progressSignal;
    }

    /**
     * Dispatched once when the operation is done, whatever the outcome.
     */
    public Signal<Operation<P>> getWorkDoneSignal() {
        return _workDoneSignal;
    }

    /**
     * Dispatched once, after the work done signal, when the operation has left its owner.
     */
    public Signal<Operation<P>> getRemovedSignal() {
        return _removedSignal;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getThreadDescription() + "]";
    }
}
