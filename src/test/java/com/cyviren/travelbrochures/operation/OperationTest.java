/*
 * Checks the lifecycle of Operation through StepOperation: the order of state changes and signals,
 * success and failure hooks, the throwable kept on failure, refusal of a second start, resume
 * starting an operation that was never started, cancel and pause honoured only when the operation
 * allows them, progress signals, and an owner's view of the running operation. Gate keeps work
 * running until a test releases it, so pause and cancel can act on running work. Each test builds
 * its own operations and shares only _log, where work that reaches its end records its name.
 */
package com.cyviren.travelbrochures.operation;

import android.app.Application;

import com.cyviren.travelbrochures.operation.TestOperations.Gate;
import com.cyviren.travelbrochures.operation.TestOperations.Progress;
import com.cyviren.travelbrochures.operation.TestOperations.StepOperation;
import com.cyviren.travelbrochures.signal.Signal;
import com.cyviren.travelbrochures.utils.ModificationKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.cyviren.travelbrochures.operation.TestOperations.awaitDone;
import static com.cyviren.travelbrochures.operation.TestOperations.failingWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

// A plain Application: these tests need Android classes, not the app's start-up.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OperationTest {

    private final List<String> _log = Collections.synchronizedList(new ArrayList<String>());

    private List<OperationState> recordStates(Operation<OperationProgress> operation) {
        // Synchronized because the state-change signal can fire on the operation's worker thread
        // while the test thread reads the list.
        final List<OperationState> states = Collections.synchronizedList(new ArrayList<OperationState>());
        operation.getStateChangeSignal().add(new Signal.Handler<Operation<OperationProgress>>() {
            @Override
            public void onDispatch(Operation<OperationProgress> op) {
                states.add(op.getState());
            }
        });
        return states;
    }

    @Test
    public void successfulOperationGoesFromActiveToCompletedAndSignalsWorkDoneOnce() throws Exception {
        StepOperation operation = new StepOperation("a", _log, null);
        List<OperationState> states = recordStates(operation);
        final List<OperationState> workDone = new ArrayList<OperationState>();
        operation.getWorkDoneSignal().add(new Signal.Handler<Operation<OperationProgress>>() {
            @Override
            public void onDispatch(Operation<OperationProgress> op) {
                workDone.add(op.getState());
            }
        });
        // The state before start is INITIALIZED, but no signal is sent for it, so the recorded
        // list begins with ACTIVE.
        assertEquals(OperationState.INITIALIZED, operation.getState());

        operation.start();
        operation.waitForCompletion();

        assertEquals(List.of(OperationState.ACTIVE, OperationState.COMPLETED), states);
        // The work-done signal fires exactly once, and the state is already COMPLETED when it
        // does.
        assertEquals(List.of(OperationState.COMPLETED), workDone);
        assertTrue(operation._successCalled);
        assertFalse(operation._failureCalled);
        assertNull(operation.getThrowable());
    }

    @Test
    public void throwingFromDoWorkOrSettingFailedFailsWithTheThrowable() throws Exception {
        IOException thrown = new IOException("thrown");
        // Two ways to fail: throwing out of doWork, and setting FAILED while doWork returns
        // normally. Both must keep the exact throwable.
        StepOperation throwing = new StepOperation("a", _log, failingWith(thrown));
        final IllegalStateException set = new IllegalStateException("set");
        StepOperation setting = new StepOperation("b", _log, new TestOperations.Work() {
            @Override
            public void run(StepOperation operation) {
                operation.fail(set);
            }
        });

        throwing.start();
        setting.start();
        throwing.waitForCompletion();
        setting.waitForCompletion();

        assertEquals(OperationState.FAILED, throwing.getState());
        assertSame(thrown, throwing.getThrowable());
        assertTrue(throwing._failureCalled);
        assertFalse(throwing._successCalled);
        assertEquals(OperationState.FAILED, setting.getState());
        assertSame(set, setting.getThrowable());
        assertTrue(setting._failureCalled);
    }

    @Test
    public void startingTwiceIsRefusedAndResumeStartsAFreshOperation() throws Exception {
        StepOperation started = new StepOperation("a", _log, null);
        started.start();
        try {
            // A second start on the same operation throws DoubleStartException.
            started.start();
            fail("second start must throw");
        } catch (Operation.DoubleStartException expected) {
        }

        StepOperation resumed = new StepOperation("b", _log, null);
        // resume on an operation never started returns true and runs it.
        assertTrue(resumed.resume());
        resumed.waitForCompletion();
        started.waitForCompletion();

        assertEquals(OperationState.COMPLETED, resumed.getState());
        // resume on a completed operation returns false.
        assertFalse(resumed.resume());
    }

    @Test
    public void cancelStopsACancelableOperationAtItsNextCheck() throws Exception {
        Gate gate = new Gate();
        StepOperation operation = new StepOperation("a", _log, gate).pausableAndCancelable();
        operation.start();
        operation.awaitRunning();

        // Cancel is accepted while the work is parked in the gate, and the next check stops the
        // work.
        assertTrue(operation.cancel());
        awaitDone(operation);

        assertEquals(OperationState.CANCELLED, operation.getState());
        // Empty because the work stopped before doWork reached its log line.
        assertTrue(_log.isEmpty());
        // A second cancel on an operation that has already ended is refused.
        assertFalse(operation.cancel());
    }

    @Test
    public void cancelIsRefusedByAnOperationThatIsNotCancelable() throws Exception {
        Gate gate = new Gate();
        StepOperation operation = new StepOperation("a", _log, gate);
        operation.start();
        operation.awaitRunning();

        // Without pausableAndCancelable, cancel returns false and the work runs to completion.
        assertFalse(operation.cancel());
        gate.open();
        operation.waitForCompletion();

        assertEquals(OperationState.COMPLETED, operation.getState());
    }

    @Test
    public void cancellingAnOperationNeverStartedEndsItAndRefusesStart() throws Exception {
        StepOperation operation = new StepOperation("a", _log, null);
        // Cancelling before start ends the operation at once, and a later start throws as if it
        // were a second start, so the work never runs.
        assertTrue(operation.cancel());
        operation.waitForCompletion();
        assertEquals(OperationState.CANCELLED, operation.getState());
        try {
            operation.start();
            fail("start after cancel must throw");
        } catch (Operation.DoubleStartException expected) {
        }
        assertTrue(_log.isEmpty());
    }

    @Test
    public void pauseHoldsThePausableOperationUntilResumed() throws Exception {
        Gate gate = new Gate();
        StepOperation operation = new StepOperation("a", _log, gate).pausableAndCancelable();
        List<OperationState> states = recordStates(operation);
        operation.start();
        operation.awaitRunning();

        assertTrue(operation.pause());
        // The state is PAUSED as soon as pause returns.
        assertEquals(OperationState.PAUSED, operation.getState());
        gate.open();
        // The gate is open, yet nothing is logged: Gate's final check blocks while the operation
        // is paused.
        Thread.sleep(100);
        assertTrue("paused operation went on", _log.isEmpty());

        assertTrue(operation.resume());
        operation.waitForCompletion();

        assertEquals(List.of("a"), _log);
        // Only the first two states and the last one are compared, because resuming may add more
        // changes in between.
        assertEquals(List.of(OperationState.ACTIVE, OperationState.PAUSED), states.subList(0, 2));
        assertEquals(OperationState.COMPLETED, states.get(states.size() - 1));
    }

    @Test
    public void pauseIsRefusedByAnOperationThatIsNotPausable() throws Exception {
        Gate gate = new Gate();
        StepOperation operation = new StepOperation("a", _log, gate);
        operation.start();
        operation.awaitRunning();

        // pause returns false and the state stays ACTIVE when the operation is not pausable.
        assertFalse(operation.pause());
        assertEquals(OperationState.ACTIVE, operation.getState());
        gate.open();
        operation.waitForCompletion();
    }

    @Test
    public void progressUpdatesAreSignalledAndKept() throws Exception {
        final Progress half = new Progress(50);
        StepOperation operation = new StepOperation("a", _log, new TestOperations.Work() {
            @Override
            public void run(StepOperation operation) {
                operation.progress(new Progress(10));
                // Each update fires the progress signal; the values are seen in the order 10 then
                // 50, and getProgress then returns the same half object.
                operation.progress(half);
            }
        });
        final List<Long> seen = Collections.synchronizedList(new ArrayList<Long>());
        operation.getProgressSignal().add(new Signal.Handler<Operation<OperationProgress>>() {
            @Override
            public void onDispatch(Operation<OperationProgress> op) {
                seen.add(op.getProgress().getCurrentProgress());
            }
        });

        operation.start();
        operation.waitForCompletion();

        assertEquals(List.of(10L, 50L), seen);
        assertSame(half, operation.getProgress());
    }

    @Test
    public void ownerKnowsTheRunningOperationAndAcceptsOnlyAStateChangingKey() throws Exception {
        // An owner with no parent, watched from inside each operation's work.
        final OperationOwnerDelegate owner = new OperationOwnerDelegate(null);
        final List<Object> seenDuringWork = new ArrayList<Object>();
        final ModificationKey[] keys = new ModificationKey[2];
        StepOperation changing = new StepOperation("changing", _log, new TestOperations.Work() {
            @Override
            public void run(StepOperation operation) {
                // The keys are kept so that changing's key can be checked again after it has
                // completed.
                keys[0] = operation._key;
                seenDuringWork.add(owner.getCurrentStateChangingOperation());
                seenDuringWork.add(owner.validateKey(operation._key));
            }
        });
        StepOperation reading = new StepOperation("reading", _log, new TestOperations.Work() {
            @Override
            public void run(StepOperation operation) {
                keys[1] = operation._key;
                seenDuringWork.add(owner.validateKey(operation._key));
            }
        });
        changing.setOwner(owner, true);
        // The overload without a flag registers reading as not state-changing, so its key is
        // refused even while it runs.
        reading.setOwner(owner);

        changing.start();
        changing.waitForCompletion();
        reading.start();
        reading.waitForCompletion();

        // During its work, changing is the current operation and its key is valid; reading's key
        // is refused.
        assertEquals(List.of(changing, true, false), seenDuringWork);
        assertNull(owner.getCurrentStateChangingOperation());
        // After completion there is no current operation, and changing's old key is no longer
        // valid.
        assertFalse(owner.validateKey(keys[0]));
    }
}
