package com.cyviren.travelbrochures.operation;

/**
 * Kinds of work queued through the OperationManager, each with the number of its operations that
 * may run at the same time.
 */
public enum OperationTaskType {
    DYNAMIC_BANNER_DOWNLOAD(2);

    private final int _maxConcurrent;

    OperationTaskType(int maxConcurrent) {
        _maxConcurrent = maxConcurrent;
    }

    public int getMaxConcurrent() {
        return _maxConcurrent;
    }
}
