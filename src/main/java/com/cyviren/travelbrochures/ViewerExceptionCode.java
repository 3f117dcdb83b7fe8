package com.cyviren.travelbrochures;

/**
 * Error codes carried by a ViewerException. Callers switch on them to pick the message shown to
 * the user.
 */
public enum ViewerExceptionCode {
    BAD_RESPONSE,
    NOT_FOUND,
    INVALID_TICKET,
    NETWORK_UNAVAILABLE,
    SEARCH_COLLECTION_NO_RESULTS,
    // An operation in a list or bucket failed without reporting a throwable of its own.
    OPERATION_FAILED
}
