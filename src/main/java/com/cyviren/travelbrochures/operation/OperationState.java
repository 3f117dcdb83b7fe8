package com.cyviren.travelbrochures.operation;

/**
 * Life cycle of an Operation: INITIALIZED until started, then ACTIVE (or PAUSED while paused),
 * and finally one of the done states COMPLETED, FAILED or CANCELLED.
 */
public enum OperationState {
    INITIALIZED,
    ACTIVE,
    PAUSED,
    COMPLETED,
    FAILED,
    CANCELLED;

    public boolean isDone() {
        return this == COMPLETED || this == FAILED || this == CANCELLED;
    }
}
