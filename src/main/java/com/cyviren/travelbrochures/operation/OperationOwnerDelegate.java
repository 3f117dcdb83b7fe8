package com.cyviren.travelbrochures.operation;

import com.cyviren.travelbrochures.utils.ModificationKey;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OperationOwner for an owner that forwards its four methods here. It keeps the running
 * operations in start order; the current one is the last. A key is valid while it belongs to a
 * running operation that was given its owner as state changing, or when the parent owner (if one
 * was given) accepts it.
 */
public class OperationOwnerDelegate implements OperationOwner {

    private final OperationOwner _parent;
    private final List<Operation<?>> _operations = new ArrayList<Operation<?>>();

    public OperationOwnerDelegate(OperationOwner parent) {
        _parent = parent;
    }

    @Override
    public synchronized Operation<?> getCurrentStateChangingOperation() {
        return _operations.isEmpty() ? null : _operations.get(_operations.size() - 1);
    }

    @Override
    public void registerOperation(Operation<?> operation) {
        Operation<?> oldCurrent;
        synchronized (this) {
            oldCurrent = getCurrentStateChangingOperation();
            if (_operations.contains(operation)) {
                return;
            }
            _operations.add(operation);
        }
        // Called outside the lock, so the hook may dispatch signals.
        onStateChangingOperationChange(oldCurrent, operation);
    }

    @Override
    public void operationComplete(Operation<?> operation) {
        Operation<?> oldCurrent;
        Operation<?> newCurrent;
        synchronized (this) {
            oldCurrent = getCurrentStateChangingOperation();
            if (!_operations.remove(operation)) {
                return;
            }
            newCurrent = getCurrentStateChangingOperation();
        }
        if (oldCurrent != newCurrent) {
            onStateChangingOperationChange(oldCurrent, newCurrent);
        }
    }

    @Override
    public boolean validateKey(ModificationKey key) {
        if (key == null) {
            return false;
        }
        synchronized (this) {
            for (Operation<?> operation : _operations) {
                if (operation.isStateChanging() && operation.getKey() == key) {
                    return true;
                }
            }
        }
        return _parent != null && _parent.validateKey(key);
    }

    /**
     * Called whenever the current operation changes; newOperation is null when the last running
     * operation has completed.
     */
    protected void onStateChangingOperationChange(Operation<?> oldOperation, Operation<?> newOperation) {
    }
}
