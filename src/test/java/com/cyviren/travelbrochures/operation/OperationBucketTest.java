/*
 * Checks that an OperationBucket submits every item that reports it needs work, lets the submitted
 * operations run at the same time, and ends only once all of them have ended. Part builds and
 * starts a gated or scripted StepOperation when the bucket submits it, and it keeps the progress
 * listener the bucket hands over. TestBucket serves a fixed array of parts and an optional initial
 * download progress, and it logs its completion call. The shared _log records when each item
 * finishes and when the bucket completes. The tests cover concurrent running, a failure that waits
 * for the other items, pause, resume and cancel reaching every item, and the adding up of download
 * sizes.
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

// A plain Application: these tests need Android classes, not the app's start-up.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OperationBucketTest {

    /**
     * Synchronized because each item's operation appends its name from its own worker thread while
     * the test thread reads the list.
     */
    private final List<String> _log = Collections.synchronizedList(new ArrayList<String>());

    /**
     * An item whose operation does not exist until submitOperation runs, so a null _operation
     * means the bucket never submitted it.
     */
    private class Part extends OperationBucket.OperationBucketItem {
        final String _name;
        final TestOperations.Work _work;
        boolean _needed = true;
        /**
         * Volatile because the bucket's thread writes these two fields in submitOperation while
         * the test thread polls them.
         */
        volatile StepOperation _operation;
        volatile FileListDownloadOperation.DownloadTaskProgressListener _listener;

        Part(String name, TestOperations.Work work) {
            _name = name;
            _work = work;
        }

        @Override
        public boolean needsToPerformOperation() {
            return _needed;
        }

        @Override
        public Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener listener) throws Exception {
            _listener = listener;
            // Made pausable and cancelable so the bucket's pause and cancel have an effect, and
            // started before it is returned, so the bucket receives an operation that is already
            // running.
            _operation = new StepOperation(_name, _log, _work).pausableAndCancelable();
            _operation.start();
            return _operation;
        }
    }

    private class TestBucket extends OperationBucket {
        final Part[] _parts;
        /**
         * Left null unless a test sets it; withoutInitialProgressItemsGetNoListener expects no
         * listener and no bucket progress in that case.
         */
        FileListDownloadProgress _initialProgress;

        TestBucket(Part... parts) {
            _parts = parts;
        }

        @Override
        protected OperationBucketItem[] getItems() {
            return _parts;
        }

        @Override
        protected FileListDownloadProgress getInitialDownloadProgress() {
            return _initialProgress;
        }

        @Override
        protected void triggerCompletion() throws OperationException {
            // Logged before calling super so that the log shows completion coming after the name
            // of every finished item.
            _log.add("triggerCompletion");
            super.triggerCompletion();
        }
    }

    @Test
    public void itemsRunSideBySideAndTheBucketWaitsForAll() throws Exception {
        Gate first = new Gate();
        Gate second = new Gate();
        Part a = new Part("a", first);
        Part b = new Part("b", second);
        Part skipped = new Part("skipped", null);
        skipped._needed = false;
        TestBucket bucket = new TestBucket(a, skipped, b);

        bucket.start();
        // b is the last part in the array, so the loop waits until its operation exists before it
        // uses a's operation.
        while (b._operation == null) {
            Thread.sleep(5);
        }
        // Both run although neither has finished.
        a._operation.awaitRunning();
        b._operation.awaitRunning();
        // Releasing b before a makes b finish first, so the expected log order "b", "a" shows that
        // the items did not run one after the other.
        second.open();
        b._operation.waitForCompletion();
        // a is still held by its gate, so the bucket must not be done even though b has completed.
        assertFalse(bucket.isDone());

        first.open();
        bucket.waitForCompletion();

        assertEquals(OperationState.COMPLETED, bucket.getState());
        assertEquals(List.of("b", "a", "triggerCompletion"), _log);
        // The part that reports no need for work is never submitted, so its operation stays null.
        assertNull(skipped._operation);
    }

    @Test
    public void failedItemFailsTheBucketOnlyAfterTheOthersEnd() throws Exception {
        IOException failure = new IOException("part failed");
        Gate slow = new Gate();
        Part bad = new Part("bad", failingWith(failure));
        Part other = new Part("other", slow);
        TestBucket bucket = new TestBucket(bad, other);

        bucket.start();
        while (other._operation == null) {
            Thread.sleep(5);
        }
        bad._operation.waitForCompletion();
        // Gives the bucket time to react to bad's failure; it must still be running because other
        // is held open.
        Thread.sleep(50);
        assertFalse(bucket.isDone());
        slow.open();
        bucket.waitForCompletion();

        assertEquals(OperationState.FAILED, bucket.getState());
        // The bucket takes on the failed item's own throwable, not a wrapper around it.
        assertSame(failure, bucket.getThrowable());
        // "bad" is missing because its work threw before doWork reached the log line.
        assertEquals(List.of("other", "triggerCompletion"), _log);
    }

    @Test
    public void pauseResumeAndCancelReachEveryRunningItem() throws Exception {
        Part a = new Part("a", new Gate());
        Part b = new Part("b", new Gate());
        TestBucket bucket = new TestBucket(a, b);
        bucket.start();
        while (b._operation == null) {
            Thread.sleep(5);
        }

        // One pause on the bucket is expected to pause both running item operations, and one
        // resume to make both active again.
        assertTrue(bucket.pause());
        awaitState(a._operation, OperationState.PAUSED);
        awaitState(b._operation, OperationState.PAUSED);
        assertTrue(bucket.resume());
        awaitState(a._operation, OperationState.ACTIVE);
        awaitState(b._operation, OperationState.ACTIVE);

        assertTrue(bucket.cancel());
        awaitDone(bucket);
        assertEquals(OperationState.CANCELLED, bucket.getState());
        assertEquals(OperationState.CANCELLED, a._operation.getState());
        assertEquals(OperationState.CANCELLED, b._operation.getState());
    }

    @Test
    public void downloadProgressOfTheItemsAddsUpOnTheInitialProgress() throws Exception {
        // Empty work, so each item completes as soon as it starts.
        TestOperations.Work download = new TestOperations.Work() {
            @Override
            public void run(StepOperation operation) {
            }
        };
        Part a = new Part("a", download);
        Part b = new Part("b", download);
        TestBucket bucket = new TestBucket(a, b);
        // The bucket's progress starts from this object; item sizes and byte counts are added to
        // it.
        bucket._initialProgress = new FileListDownloadProgress(10);

        bucket.start();
        bucket.waitForCompletion();
        // The listener keeps counting after the bucket has completed; the file argument may be
        // null. Expected total: 10 + 40 + 50 = 100 as the maximum, with 25 bytes as the current
        // progress.
        a._listener.onDownloadSizeAdded(null, 40);
        b._listener.onDownloadSizeAdded(null, 50);
        a._listener.onBytesDownloaded(null, 25);

        // The bucket hands the same listener to every item, so all item counts land in one
        // progress.
        assertSame(a._listener, b._listener);
        OperationProgress progress = bucket.getProgress();
        assertEquals(100, progress.getMaxProgress());
        assertEquals(25, progress.getCurrentProgress());
    }

    @Test
    public void withoutInitialProgressItemsGetNoListener() throws Exception {
        Part a = new Part("a", null);
        TestBucket bucket = new TestBucket(a);

        bucket.start();
        bucket.waitForCompletion();

        // With no initial progress the bucket passes a null listener and reports no progress at
        // all.
        assertNull(a._listener);
        assertNull(bucket.getProgress());
    }
}
