package com.cyviren.travelbrochures.operation;

import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.signal.Signal;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Queues requested operations and runs them, per OperationTaskType at most
 * type.getMaxConcurrent() at a time, in request order (high-priority requests first). The
 * operation is created only when its turn comes. Low-priority operations are held back while any
 * blocker is registered: queued ones wait and running ones are paused until the last blocker is
 * gone.
 */
@Singleton
public class OperationManager {

    /**
     * Makes the operation for a request when the request's turn comes.
     */
    public interface OperationCreator {
        Operation<?> createOperation() throws Exception;
    }

    private static final class Request {
        final OperationTaskType type;
        final OperationCreator creator;
        final Signal.Handler<Operation> callback;
        final boolean highPriority;
        Operation<?> operation;

        Request(OperationTaskType type, OperationCreator creator, Signal.Handler<Operation> callback, boolean highPriority) {
            this.type = type;
            this.creator = creator;
            this.callback = callback;
            this.highPriority = highPriority;
        }
    }

    private final LinkedList<Request> _queue = new LinkedList<Request>();
    private final List<Request> _running = new ArrayList<Request>();
    private final Set<Object> _lowPriorityBlockers = new HashSet<Object>();

    @Inject
    public OperationManager() {
    }

    /**
     * Queues a request. The callback (may be null) is called with the operation once it is done,
     * or with null if the operation could not be created.
     */
    public void requestOperation(OperationTaskType type, OperationCreator creator, Signal.Handler<Operation> callback, boolean highPriority) {
        synchronized (this) {
            Request request = new Request(type, creator, callback, highPriority);
            if (highPriority) {
                // After the high-priority requests already waiting, before all low-priority ones.
                int index = 0;
                while (index < _queue.size() && _queue.get(index).highPriority) {
                    index++;
                }
                _queue.add(index, request);
            } else {
                _queue.add(request);
            }
        }
        startWaitingRequests();
    }

    /**
     * Withdraws the request made with this creator: a waiting one is dropped, a running one is
     * cancelled. A null creator is ignored.
     */
    public void cancelOperation(OperationTaskType type, OperationCreator creator) {
        if (creator == null) {
            return;
        }
        Operation<?> toCancel = null;
        synchronized (this) {
            for (Iterator<Request> iterator = _queue.iterator(); iterator.hasNext(); ) {
                Request request = iterator.next();
                if (request.type == type && request.creator == creator) {
                    iterator.remove();
                    return;
                }
            }
            for (Request request : _running) {
                if (request.type == type && request.creator == creator) {
                    toCancel = request.operation;
                    break;
                }
            }
        }
        if (toCancel != null) {
            toCancel.cancel();
        }
    }

    public void registerBlockerOnLowPriorityOperations(Object blocker) {
        List<Operation<?>> toPause = new ArrayList<Operation<?>>();
        synchronized (this) {
            if (!_lowPriorityBlockers.add(blocker) || _lowPriorityBlockers.size() != 1) {
                return;
            }
            for (Request request : _running) {
                if (!request.highPriority && request.operation != null) {
                    toPause.add(request.operation);
                }
            }
        }
        for (Operation<?> operation : toPause) {
            operation.pause();
        }
    }

    public void unregisterBlockerOnLowPriorityOperations(Object blocker) {
        List<Operation<?>> toResume = new ArrayList<Operation<?>>();
        synchronized (this) {
            if (!_lowPriorityBlockers.remove(blocker) || !_lowPriorityBlockers.isEmpty()) {
                return;
            }
            for (Request request : _running) {
                if (!request.highPriority && request.operation != null) {
                    toResume.add(request.operation);
                }
            }
        }
        for (Operation<?> operation : toResume) {
            if (operation.getState() == OperationState.PAUSED) {
                operation.resume();
            }
        }
        startWaitingRequests();
    }

    private void startWaitingRequests() {
        while (true) {
            Request next = null;
            synchronized (this) {
                for (Iterator<Request> iterator = _queue.iterator(); iterator.hasNext(); ) {
                    Request request = iterator.next();
                    if (!request.highPriority && !_lowPriorityBlockers.isEmpty()) {
                        continue;
                    }
                    if (runningCount(request.type) < request.type.getMaxConcurrent()) {
                        iterator.remove();
                        _running.add(request);
                        next = request;
                        break;
                    }
                }
            }
            if (next == null) {
                return;
            }
            run(next);
        }
    }

    private void run(final Request request) {
        Operation<?> operation;
        try {
            operation = request.creator.createOperation();
        } catch (Exception e) {
            DpsLog.e(DpsLogCategory.OPERATION, e, "Failed to create a %s operation", request.type);
            operation = null;
        }
        if (operation == null) {
            synchronized (this) {
                _running.remove(request);
            }
            if (request.callback != null) {
                request.callback.onDispatch(null);
            }
            startWaitingRequests();
            return;
        }

        synchronized (this) {
            request.operation = operation;
        }
        final AtomicBoolean done = new AtomicBoolean(false);
        final Operation<?> requested = operation;
        operation.getWorkDoneSignal().add(new Signal.Handler() {
            @Override
            public void onDispatch(Object data) {
                if (done.compareAndSet(false, true)) {
                    onRequestDone(request, requested);
                }
            }
        });
        // Starts an operation the creator did not start; one already running is left as it is.
        if (operation.getState() == OperationState.INITIALIZED) {
            operation.resume();
        }
        if (operation.isDone()) {
            // It may have ended before the handler was added.
            if (done.compareAndSet(false, true)) {
                onRequestDone(request, operation);
            }
        } else if (!request.highPriority && isBlocked()) {
            // A blocker came while the operation was being created.
            operation.pause();
        }
    }

    private void onRequestDone(Request request, Operation<?> operation) {
        synchronized (this) {
            _running.remove(request);
        }
        if (request.callback != null) {
            request.callback.onDispatch(operation);
        }
        startWaitingRequests();
    }

    private synchronized boolean isBlocked() {
        return !_lowPriorityBlockers.isEmpty();
    }

    private int runningCount(OperationTaskType type) {
        int count = 0;
        for (Request request : _running) {
            if (request.type == type) {
                count++;
            }
        }
        return count;
    }
}
