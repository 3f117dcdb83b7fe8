/*
 * Plain JUnit tests, with no Robolectric, of how OperationOwnerDelegate tracks a current
 * state-changing operation and checks ModificationKeys. The delegate in _delegate has no parent,
 * and its change hook records each switch as "old->new" using operation names. Operations are
 * registered and completed by hand and never started. The tests cover which operation is current
 * as operations come and go, which keys are accepted while an operation is registered, and asking
 * a parent for keys the child does not know.
 */
package com.cyviren.travelbrochures.operation;

import com.cyviren.travelbrochures.operation.TestOperations.StepOperation;
import com.cyviren.travelbrochures.utils.ModificationKey;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class OperationOwnerDelegateTest {

    private final List<String> _changes = new ArrayList<String>();
    private final OperationOwnerDelegate _delegate = new OperationOwnerDelegate(null) {
        @Override
        protected void onStateChangingOperationChange(Operation<?> oldOperation, Operation<?> newOperation) {
            // name() maps null to "null", so changes to and from having no current operation show
            // up too.
            _changes.add(name(oldOperation) + "->" + name(newOperation));
        }
    };

    private static String name(Operation<?> operation) {
        // Uses getThreadDescription because StepOperation returns its name from it.
        return operation == null ? "null" : operation.getThreadDescription();
    }

    private StepOperation operation(String name, boolean stateChanging) {
        // Null work and a throwaway log; these operations are never started.
        StepOperation operation = new StepOperation(name, new ArrayList<String>(), null);
        // The second argument marks the operation as state-changing or not.
        operation.setOwner(_delegate, stateChanging);
        return operation;
    }

    @Test
    public void currentOperationIsTheLatestRunningOneAndChangesAreReported() {
        StepOperation a = operation("a", true);
        StepOperation b = operation("b", false);

        _delegate.registerOperation(a);
        _delegate.registerOperation(b);
        // b is current although it was registered as not state-changing: the latest registered
        // operation wins.
        assertSame(b, _delegate.getCurrentStateChangingOperation());

        // Completing a, which is no longer current, leaves b in place and reports no change.
        _delegate.operationComplete(a);
        assertSame(b, _delegate.getCurrentStateChangingOperation());
        _delegate.operationComplete(b);
        assertNull(_delegate.getCurrentStateChangingOperation());

        // One change is reported for each switch, including the switch from a to b.
        assertEquals(List.of("null->a", "a->b", "b->null"), _changes);
    }

    @Test
    public void keyIsValidOnlyWhileItsStateChangingOperationRuns() {
        StepOperation changing = operation("a", true);
        StepOperation reading = operation("b", false);

        // A key is not accepted before its operation is registered.
        assertFalse(_delegate.validateKey(changing._key));
        _delegate.registerOperation(changing);
        _delegate.registerOperation(reading);
        assertTrue(_delegate.validateKey(changing._key));
        // The key of a registered operation that is not state-changing is rejected.
        assertFalse(_delegate.validateKey(reading._key));
        // A fresh key and null are both rejected.
        assertFalse(_delegate.validateKey(new ModificationKey()));
        assertFalse(_delegate.validateKey(null));

        _delegate.operationComplete(changing);
        assertFalse(_delegate.validateKey(changing._key));
    }

    @Test
    public void parentOwnerIsAskedForKeysThisOwnerDoesNotKnow() {
        // A child whose parent is _delegate accepts the parent's key but has no current operation
        // of its own.
        OperationOwnerDelegate child = new OperationOwnerDelegate(_delegate);
        StepOperation parentOperation = operation("a", true);
        _delegate.registerOperation(parentOperation);

        assertTrue(child.validateKey(parentOperation._key));
        assertNull(child.getCurrentStateChangingOperation());
    }
}
