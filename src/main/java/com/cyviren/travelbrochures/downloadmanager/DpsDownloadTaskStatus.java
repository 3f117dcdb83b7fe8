package com.cyviren.travelbrochures.downloadmanager;

/**
 * Life cycle of a DpsDownloadTask: PENDING until a runnable picks it up, RUNNING while the body is
 * written, PAUSED when stopped to be started again later, and one of the done states SUCCEEDED,
 * FAILED or CANCELLED.
 */
public enum DpsDownloadTaskStatus {
    PENDING,
    RUNNING,
    PAUSED,
    SUCCEEDED,
    FAILED,
    CANCELLED;

    public boolean isDone() {
        return this == SUCCEEDED || this == FAILED || this == CANCELLED;
    }
}
