/*
 * Tests PrioritizedTaskScheduler against a fake Executor that only stores the runnables it is
 * given, so each test decides when a submitted run happens and can count how many the scheduler
 * has handed over. The tests expect that finishing one submitted runnable makes the scheduler
 * submit its next waiting task, so they step through the schedule one slot at a time and read the
 * order from _ran.
 */
package com.cyviren.travelbrochures.utils.concurrent;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PrioritizedTaskSchedulerTest {

    /** Holds submitted runnables until the test runs them. */
    private final List<Runnable> _submitted = new ArrayList<Runnable>();
    /**
     * Runs nothing itself: the command waits in _submitted until runNextSubmitted takes it.
     */
    private final Executor _executor = new Executor() {
        @Override
        public void execute(Runnable command) {
            _submitted.add(command);
        }
    };
    private final List<String> _ran = new ArrayList<String>();

    private Runnable task(final String name) {
        return new Runnable() {
            @Override
            public void run() {
                _ran.add(name);
            }
        };
    }

    private void runNextSubmitted() {
        // Runs the oldest submitted runnable and throws IndexOutOfBoundsException if none is
        // there, so the number of calls must match the tasks the test expects to be handed over.
        _submitted.remove(0).run();
    }

    @Test
    public void runsAtMostMaxConcurrentAndPicksTheSmallestPriorityNext() {
        PrioritizedTaskScheduler<Integer, Runnable> scheduler = new PrioritizedTaskScheduler<Integer, Runnable>(_executor, 1);
        scheduler.schedule(task("first"), 5);
        scheduler.schedule(task("low"), 9);
        scheduler.schedule(task("high"), 1);
        scheduler.schedule(task("high-later"), 1);
        // With one slot, only "first" is handed over at once and the other three wait in the
        // scheduler.
        assertEquals(1, _submitted.size());

        runNextSubmitted();
        runNextSubmitted();
        runNextSubmitted();
        runNextSubmitted();

        // "first" ran ahead because it took the free slot before the others arrived; after it,
        // priority 1 beats 9, and the two priority-1 tasks keep the order they were scheduled in.
        assertEquals(List.of("first", "high", "high-later", "low"), _ran);
        assertTrue(_submitted.isEmpty());
    }

    @Test
    public void waitingTaskCanBeReprioritizedOrRemoved() {
        PrioritizedTaskScheduler<Integer, Runnable> scheduler = new PrioritizedTaskScheduler<Integer, Runnable>(_executor, 1);
        Runnable a = task("a");
        Runnable b = task("b");
        Runnable c = task("c");
        // "running" holds the only slot, so a, b and c stay waiting and can still be changed.
        scheduler.schedule(task("running"), 0);
        scheduler.schedule(a, 1);
        scheduler.schedule(b, 2);
        scheduler.schedule(c, 3);

        assertTrue(scheduler.updatePriority(c, 0));
        // Scheduling b again is expected to move it to -1, not queue a second copy, because b
        // appears only once in _ran.
        scheduler.schedule(b, -1);
        assertTrue(scheduler.remove(a));
        // The second remove finds nothing waiting and reports false.
        assertFalse(scheduler.remove(a));

        runNextSubmitted();
        runNextSubmitted();
        runNextSubmitted();

        assertEquals(List.of("running", "b", "c"), _ran);
        // c has already run, so no waiting entry is left to update.
        assertFalse(scheduler.updatePriority(c, 5));
    }

    @Test
    public void twoSlotsRunTwoTasksAtOnce() {
        PrioritizedTaskScheduler<Integer, Runnable> scheduler = new PrioritizedTaskScheduler<Integer, Runnable>(_executor, 2);
        scheduler.schedule(task("a"), 1);
        scheduler.schedule(task("b"), 2);
        scheduler.schedule(task("c"), 3);
        // Two slots: a and b are handed over at once and c waits.
        assertEquals(2, _submitted.size());

        runNextSubmitted();
        // Finishing a frees a slot that c fills, which leaves b and c submitted.
        assertEquals(2, _submitted.size());
    }
}
