package com.cyviren.travelbrochures.operation;

import com.cyviren.travelbrochures.utils.ModificationKey;

/**
 * An object whose state is changed by operations. An operation registers with its owner when it
 * starts and reports completion when it ends. The owner accepts changes only with the key of a
 * running state-changing operation.
 */
public interface OperationOwner {

    /**
     * The most recently started of the owner's running operations, or null.
     */
    Operation<?> getCurrentStateChangingOperation();

    void registerOperation(Operation<?> operation);

    void operationComplete(Operation<?> operation);

    boolean validateKey(ModificationKey key);
}
