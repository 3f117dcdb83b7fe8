/*
 * Helpers shared by the operation tests. StepOperation runs a pluggable Work inside doWork, logs
 * its name after the work returns, and exposes Operation's protected hooks so tests can fail it,
 * report progress and check for interruption. Gate is work that waits for a release while calling
 * that check every 10 ms, so pause and cancel can act on it. failingWith, awaitDone and awaitState
 * are throwing and bounded-wait helpers. Progress reports a fixed maximum of 100.
 */
package com.cyviren.travelbrochures.operation;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

/**
 * Small operations for the operation tests.
 */
final class TestOperations {

    private TestOperations() {
    }

    interface Work {
        /**
         * Any Throwable thrown here leaves doWork, which the tests use to fail an operation.
         */
        void run(StepOperation operation) throws Throwable;
    }

    /**
     * Runs the given work; records "name" in the log when its work is done.
     */
    static class StepOperation extends Operation<OperationProgress> {
        final String _name;
        final List<String> _log;
        final Work _work;
        /**
         * Counted down first thing in doWork, so awaitRunning returns once the worker is inside
         * the work.
         */
        final CountDownLatch _running = new CountDownLatch(1);
        volatile boolean _successCalled;
        volatile boolean _failureCalled;

        StepOperation(String name, List<String> log, Work work) {
            super(false);
            _name = name;
            _log = log;
            _work = work;
        }

        StepOperation pausableAndCancelable() {
            // Without this call the tests expect pause and cancel to be refused.
            _isPausable = true;
            _isCancelable = true;
            return this;
        }

        @Override
        protected void doWork() throws Throwable {
            _running.countDown();
            // Null work means the step only logs its name and ends.
            if (_work != null) {
                _work.run(this);
            }
            // Reached only if the work returns normally, so a step that throws or is stopped by a
            // check leaves no entry.
            synchronized (_log) {
                _log.add(_name);
            }
        }

        void check() throws InterruptedException {
            // Exposes the protected checkForInterruption so Gate can reach it.
            checkForInterruption();
        }

        void fail(Throwable throwable) {
            // The throwable may be null; OperationListTest uses that to fail without a throwable.
            setState(OperationState.FAILED, throwable);
        }

        void progress(OperationProgress progress) {
            updateProgress(progress);
        }

        void awaitRunning() throws InterruptedException {
            // Fails the test if doWork has not begun within 5 s.
            assertTrue("operation did not start", _running.await(5, TimeUnit.SECONDS));
        }

        @Override
        protected void onOperationSuccess() {
            _successCalled = true;
        }

        @Override
        protected void onOperationFailure() {
            _failureCalled = true;
        }

        @Override
        public String getThreadDescription() {
            return _name;
        }
    }

    /**
     * Work that loops on checkForInterruption until released.
     */
    static class Gate implements Work {
        final CountDownLatch _release = new CountDownLatch(1);

        @Override
        public void run(StepOperation operation) throws Throwable {
            // Checks every 10 ms while waiting, so a pause or cancel takes effect within about one
            // poll.
            while (!_release.await(10, TimeUnit.MILLISECONDS)) {
                operation.check();
            }
            // One more check after release, so a pause or cancel that arrives as the gate opens
            // still stops the work before its log line; OperationTest's pause test relies on this.
            operation.check();
        }

        void open() {
            _release.countDown();
        }
    }

    static Work failingWith(final Throwable throwable) {
        return new Work() {
            @Override
            public void run(StepOperation operation) throws Throwable {
                throw throwable;
            }
        };
    }

    static void awaitDone(Operation<?> operation) throws InterruptedException {
        // waitForCompletion takes no timeout, so it runs on a separate thread while this thread
        // waits at most 5 s on the latch.
        final CountDownLatch done = new CountDownLatch(1);
        Thread waiter = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    operation.waitForCompletion();
                    done.countDown();
                } catch (InterruptedException ignored) {
                }
            }
        });
        waiter.start();
        boolean finished = done.await(5, TimeUnit.SECONDS);
        // Interrupting stops the waiter if it is still blocked after a timeout.
        waiter.interrupt();
        assertTrue("operation did not finish: " + operation.getState(), finished);
    }

    /**
     * Waits up to 5 s for the operation to reach the state (hand-offs between threads are not
     * instant).
     */
    static void awaitState(Operation<?> operation, OperationState state) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        // Polls every 5 ms until the state matches or 5 s pass, then asserts, so a timeout reports
        // the state actually reached.
        while (operation.getState() != state && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        org.junit.Assert.assertEquals(state, operation.getState());
    }

    static class Progress implements OperationProgress {
        final long _current;

        Progress(long current) {
            _current = current;
        }

        @Override
        public long getMaxProgress() {
            return 100;
        }

        @Override
        public long getCurrentProgress() {
            return _current;
        }

        @Override
        public double getProgressPercent() {
            // Returns a fraction of the fixed maximum, so a current value of 50 gives 0.5.
            return _current / 100.0;
        }
    }
}
