package com.cyviren.travelbrochures.utils.concurrent;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Runs tasks on an executor, at most maxConcurrent at a time, always starting the waiting task
 * that sorts first in the natural order of P (P must be Comparable to itself; the most urgent
 * priority must compare smallest). Priorities
 * are compared when a task is picked, so a task's priority can change while it waits. Tasks with
 * equal priority start in the order they were scheduled.
 */
public class PrioritizedTaskScheduler<P extends Comparable<? super P>, T extends Runnable> {

    private final Executor _executor;
    private final int _maxConcurrent;
    private final LinkedHashMap<T, P> _waiting = new LinkedHashMap<T, P>();
    private int _running = 0;

    public PrioritizedTaskScheduler(Executor executor, int maxConcurrent) {
        if (maxConcurrent < 1) {
            throw new IllegalArgumentException("maxConcurrent must be at least 1");
        }
        _executor = executor;
        _maxConcurrent = maxConcurrent;
    }

    /**
     * Queues the task with the given priority. Scheduling a task that is already waiting only
     * changes its priority.
     */
    public void schedule(T task, P priority) {
        synchronized (this) {
            if (_waiting.containsKey(task)) {
                _waiting.put(task, priority);
                return;
            }
            _waiting.put(task, priority);
        }
        startWaitingTasks();
    }

    /**
     * Changes the priority of a waiting task. Returns false if the task is not waiting (it was
     * never scheduled, has been removed or has already started).
     */
    public synchronized boolean updatePriority(T task, P priority) {
        if (!_waiting.containsKey(task)) {
            return false;
        }
        _waiting.put(task, priority);
        return true;
    }

    /**
     * Takes a waiting task out of the queue. Returns false if it was not waiting.
     */
    public synchronized boolean remove(T task) {
        return _waiting.remove(task) != null;
    }

    private void startWaitingTasks() {
        while (true) {
            final T next;
            synchronized (this) {
                if (_running >= _maxConcurrent || _waiting.isEmpty()) {
                    return;
                }
                next = pollHighestPriority();
                _running++;
            }
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        next.run();
                    } finally {
                        synchronized (PrioritizedTaskScheduler.this) {
                            _running--;
                        }
                        startWaitingTasks();
                    }
                }
            });
        }
    }

    private T pollHighestPriority() {
        Map.Entry<T, P> best = null;
        for (Map.Entry<T, P> entry : _waiting.entrySet()) {
            if (best == null || compare(entry.getValue(), best.getValue()) < 0) {
                best = entry;
            }
        }
        _waiting.remove(best.getKey());
        return best.getKey();
    }

    private int compare(P a, P b) {
        if (a == null) {
            return b == null ? 0 : 1;
        }
        if (b == null) {
            return -1;
        }
        return a.compareTo(b);
    }
}
