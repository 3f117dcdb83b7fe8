package com.cyviren.travelbrochures.operation.update;

import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.Entity;
import com.cyviren.travelbrochures.model.joins.UnversionedReference;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationProgress;
import com.cyviren.travelbrochures.operation.OperationState;

/**
 * Looks for a newer version of a referenced entity: refreshes the current version from the
 * delivery service, which records a newer version as the reference's latest (made current by
 * UnversionedReference.update).
 */
public class EntityUpdateCheckOperation extends Operation<OperationProgress> {

    protected final UnversionedReference<?> _reference;

    public EntityUpdateCheckOperation(UnversionedReference<?> reference) {
        super(false);
        _isCancelable = true;
        _reference = reference;
    }

    @Override
    protected void doWork() throws Throwable {
        Object current = _reference.getCurrent();
        if (!(current instanceof Entity)) {
            DpsLog.w(DpsLogCategory.CONTENT_UPDATE, "Nothing to check for %s: no current version", _reference.getEntityId());
            return;
        }
        DpsLog.d(DpsLogCategory.CONTENT_UPDATE, "Checking for an update of %s", _reference.getEntityId());
        runAndWait(((Entity<?>) current).refresh());
    }

    /**
     * Waits for a started operation and fails with its throwable if it failed.
     */
    protected void runAndWait(Operation<?> operation) throws Throwable {
        try {
            operation.waitForCompletion();
        } catch (InterruptedException e) {
            operation.cancel();
            throw e;
        }
        if (operation.getState() == OperationState.FAILED && operation.getThrowable() != null) {
            throw operation.getThrowable();
        }
        if (operation.getState() != OperationState.COMPLETED) {
            checkForInterruption();
            throw new IllegalStateException("Did not complete: " + operation);
        }
    }

    @Override
    public String getThreadDescription() {
        return _reference.getEntityId();
    }
}
