/*
 * Checks that an OperationList runs its items one at a time in array order. The list asks each
 * item whether it needs work only after the previous item has ended, and then submits it. Step
 * logs each needsToPerformOperation check and each onFailure call, and TestList logs
 * triggerCompletion. The StepOperation logs a step's name when its work ends. Comparing the shared
 * _log with an expected sequence shows ordering, skipping, terminal and non-terminal failures, a
 * failure without a throwable, and pause, resume and cancel reaching the running step.
 */
package com.cyviren.travelbrochures.operation;

import android.app.Application;

import com.cyviren.travelbrochures.operation.TestOperations.Gate;
import com.cyviren.travelbrochures.operation.TestOperations.StepOperation;
import com.cyviren.travelbrochures.operation.exceptions.OperationException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.cyviren.travelbrochures.operation.TestOperations.awaitDone;
import static com.cyviren.travelbrochures.operation.TestOperations.awaitState;
import static com.cyviren.travelbrochures.operation.TestOperations.failingWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

// A plain Application: these tests need Android classes, not the app's start-up.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OperationListTest {

    /**
     * Synchronized because step operations append from their worker threads while the test thread
     * reads.
     */
    private final List<String> _log = Collections.synchronizedList(new ArrayList<String>());

    /**
     * A step whose operation is built and started only when the list submits it.
     */
    private class Step extends OperationList.OperationListItem {
        final String _name;
        final TestOperations.Work _work;
        boolean _needed = true;
        boolean _terminal = true;
        StepOperation _operation;

        Step(String name, TestOperations.Work work) {
            _name = name;
            _work = work;
        }

        @Override
        public boolean needsToPerformOperation() {
            // Logging the check shows in the expected sequence when the list consults each item,
            // not only which items ran.
            _log.add("check " + _name);
            return _needed;
        }

        @Override
        public Operation<OperationProgress> submitOperation() throws Exception {
            // The operation is created here, so a step that is never submitted keeps a null
            // _operation.
            _operation = new StepOperation(_name, _log, _work).pausableAndCancelable();
            _operation.start();
            return _operation;
        }

        @Override
        public boolean isFailureTerminal() {
            // true makes the list stop at this step's failure; false lets it go on to the next
            // item.
            return _terminal;
        }

        @Override
        public void onFailure(Operation op) {
            // Logged so the tests can see that the list reports a failed item before deciding to
            // stop or go on.
            _log.add("onFailure " + _name);
        }
    }

    private class TestList extends OperationList {
        final Step[] _steps;

        TestList(Step... steps) {
            _steps = steps;
        }

        @Override
        protected OperationListItem[] getItems() {
            return _steps;
        }

        @Override
        protected void triggerCompletion() throws OperationException {
            _log.add("triggerCompletion");
            super.triggerCompletion();
        }
    }

    @Test
    public void itemsRunOneAfterTheOtherInOrder() throws Exception {
        Step skipped = new Step("skipped", null);
        skipped._needed = false;
        TestList list = new TestList(new Step("a", null), skipped, new Step("b", null));

        list.start();
        list.waitForCompletion();

        assertEquals(OperationState.COMPLETED, list.getState());
        // Each check happens after the previous step's work is done.
        assertEquals(List.of("check a", "a", "check skipped", "check b", "b", "triggerCompletion"), _log);
    }

    @Test
    public void terminalFailureStopsTheListWithTheItemsThrowable() throws Exception {
        IOException failure = new IOException("step failed");
        TestList list = new TestList(new Step("a", null), new Step("bad", failingWith(failure)),
                new Step("c", null));

        list.start();
        list.waitForCompletion();

        assertEquals(OperationState.FAILED, list.getState());
        assertSame(failure, list.getThrowable());
        // "bad" is absent because its work threw, and "c" is never checked, because a terminal
        // failure ends the list right after onFailure.
        assertEquals(List.of("check a", "a", "check bad", "onFailure bad", "triggerCompletion"), _log);
    }

    @Test
    public void nonTerminalFailureLetsTheListGoOn() throws Exception {
        Step bad = new Step("bad", failingWith(new IOException()));
        // Non-terminal: the list is expected to call onFailure and then carry on, ending
        // COMPLETED.
        bad._terminal = false;
        TestList list = new TestList(bad, new Step("b", null));

        list.start();
        list.waitForCompletion();

        assertEquals(OperationState.COMPLETED, list.getState());
        assertEquals(List.of("check bad", "onFailure bad", "check b", "b", "triggerCompletion"), _log);
    }

    @Test
    public void itemFailingWithoutThrowableFailsTheListWithAnOperationException() throws Exception {
        Step bad = new Step("bad", new TestOperations.Work() {
            @Override
            public void run(StepOperation operation) {
                // Sets FAILED with a null throwable; the list is expected to supply an
                // OperationException of its own in that case.
                operation.fail(null);
            }
        });
        TestList list = new TestList(bad);

        list.start();
        list.waitForCompletion();

        assertEquals(OperationState.FAILED, list.getState());
        assertTrue(list.getThrowable() instanceof OperationException);
    }

    @Test
    public void pauseResumeAndCancelReachTheRunningItem() throws Exception {
        Gate gate = new Gate();
        Step step = new Step("a", gate);
        TestList list = new TestList(step, new Step("b", null));
        list.start();
        // Polls because the step's operation is created on the list's thread.
        while (step._operation == null) {
            Thread.sleep(5);
        }
        // Waits until doWork is inside the gate, so the pause acts on running work.
        step._operation.awaitRunning();

        assertTrue(list.pause());
        awaitState(step._operation, OperationState.PAUSED);
        assertTrue(list.resume());
        awaitState(step._operation, OperationState.ACTIVE);

        assertTrue(list.cancel());
        awaitDone(list);

        assertEquals(OperationState.CANCELLED, list.getState());
        assertEquals(OperationState.CANCELLED, step._operation.getState());
        // Neither "a" nor "check b" appears: the cancelled step's work never reached its log line,
        // and the list never moved on to b.
        assertEquals(List.of("check a", "triggerCompletion"), _log);
    }
}
