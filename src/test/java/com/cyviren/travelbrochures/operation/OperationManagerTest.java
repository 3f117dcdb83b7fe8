/*
 * Checks how OperationManager queues requests for one task type. Each request passes a Creator
 * that the manager calls to build the operation and that is also the handler told when the
 * operation ends. The tests expect this type to run at most two operations at once, in request
 * order. A registered blocker pauses and holds back low-priority work, while high-priority
 * requests still start. Cancelling drops a request still waiting and cancels one already running.
 * _log records creations and finished work, and _done records the operations handed to the
 * handlers.
 */
package com.cyviren.travelbrochures.operation;

import android.app.Application;

import com.cyviren.travelbrochures.operation.TestOperations.Gate;
import com.cyviren.travelbrochures.operation.TestOperations.StepOperation;
import com.cyviren.travelbrochures.signal.Signal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.cyviren.travelbrochures.operation.TestOperations.awaitState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

// A plain Application: these tests need Android classes, not the app's start-up.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OperationManagerTest {

    /**
     * Every test uses one type so that all requests compete for the same slots.
     */
    private static final OperationTaskType TYPE = OperationTaskType.DYNAMIC_BANNER_DOWNLOAD;

    private final OperationManager _manager = new OperationManager();
    private final List<String> _log = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Filled from the handlers' onDispatch calls, which can come from other threads, hence the
     * synchronized list.
     */
    private final List<Operation> _done = Collections.synchronizedList(new ArrayList<Operation>());

    /** Creates a gated operation on request; records the request's name when created. */
    private class Creator implements OperationManager.OperationCreator, Signal.Handler<Operation> {
        final String _name;
        final Gate _gate = new Gate();
        volatile StepOperation _operation;

        Creator(String name) {
            _name = name;
        }

        @Override
        public Operation<?> createOperation() {
            _log.add("create " + _name);
            _operation = new StepOperation(_name, _log, _gate).pausableAndCancelable();
            return _operation;
        }

        @Override
        public void onDispatch(Operation operation) {
            _done.add(operation);
        }

        /**
         * Opens the gate and then blocks until this creator's operation has ended.
         */
        void finish() throws InterruptedException {
            _gate.open();
            _operation.waitForCompletion();
        }
    }

    /**
     * Polls for up to 5 s and then asserts the exact count, so the assertion also fails if more
     * operations end than expected.
     */
    private void awaitDoneCount(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (_done.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        assertEquals(count, _done.size());
    }

    @Test
    public void runsAtMostTheTypesLimitInRequestOrder() throws Exception {
        Creator a = new Creator("a");
        Creator b = new Creator("b");
        Creator c = new Creator("c");
        // The arguments are the type, the creator, the handler (the same object here), and a flag
        // that is false for low priority and true for high.
        _manager.requestOperation(TYPE, a, a, false);
        _manager.requestOperation(TYPE, b, b, false);
        _manager.requestOperation(TYPE, c, c, false);

        // c is not created while a and b hold both slots, and the creations happen inside
        // requestOperation, so the log is checked right away.
        assertEquals(List.of("create a", "create b"), _log);
        a.finish();
        awaitDoneCount(1);
        assertSame(a._operation, _done.get(0));
        // The slot a frees is given to c; "a" is the name the finished operation logged.
        assertEquals(List.of("create a", "create b", "a", "create c"), _log);

        b.finish();
        c.finish();
        awaitDoneCount(3);
        assertEquals(OperationState.COMPLETED, c._operation.getState());
    }

    @Test
    public void blockersHoldBackAndPauseLowPriorityWorkOnly() throws Exception {
        Creator running = new Creator("running");
        _manager.requestOperation(TYPE, running, running, false);
        running._operation.awaitRunning();

        Object blocker = new Object();
        // Registering a blocker pauses the low-priority operation that is already running.
        _manager.registerBlockerOnLowPriorityOperations(blocker);
        awaitState(running._operation, OperationState.PAUSED);

        Creator low = new Creator("low");
        Creator high = new Creator("high");
        _manager.requestOperation(TYPE, low, low, false);
        _manager.requestOperation(TYPE, high, high, true);
        // low waits while the blocker is registered; high is created at once and takes the second
        // slot.
        assertEquals(List.of("create running", "create high"), _log);

        _manager.unregisterBlockerOnLowPriorityOperations(blocker);
        awaitState(running._operation, OperationState.ACTIVE);
        high.finish();
        awaitDoneCount(1);
        // After the blocker is removed, low is created as soon as high frees a slot.
        assertTrue(_log.contains("create low"));

        running.finish();
        low.finish();
        awaitDoneCount(3);
    }

    @Test
    public void cancelDropsAWaitingRequestAndCancelsARunningOne() throws Exception {
        Creator a = new Creator("a");
        Creator b = new Creator("b");
        Creator waiting = new Creator("waiting");
        _manager.requestOperation(TYPE, a, a, false);
        _manager.requestOperation(TYPE, b, b, false);
        _manager.requestOperation(TYPE, waiting, waiting, false);
        a._operation.awaitRunning();

        // waiting has not been created yet, so it should just be dropped. a is running, so it
        // should be cancelled. A null creator must not end anything else, because the count after
        // these calls is exactly one.
        _manager.cancelOperation(TYPE, waiting);
        _manager.cancelOperation(TYPE, a);
        _manager.cancelOperation(TYPE, null);

        awaitDoneCount(1);
        assertEquals(OperationState.CANCELLED, a._operation.getState());
        b.finish();
        awaitDoneCount(2);
        // waiting is still never created, even after b frees a slot.
        assertNull(waiting._operation);
    }
}
