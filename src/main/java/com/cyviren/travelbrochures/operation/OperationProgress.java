package com.cyviren.travelbrochures.operation;

/**
 * Progress of an operation: a current and a maximum amount, and their ratio.
 */
public interface OperationProgress {

    long getMaxProgress();

    long getCurrentProgress();

    /**
     * The done fraction, 0 to 1 (not 0 to 100).
     */
    double getProgressPercent();
}
