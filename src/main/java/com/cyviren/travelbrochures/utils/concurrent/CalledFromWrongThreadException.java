package com.cyviren.travelbrochures.utils.concurrent;

/**
 * Thrown when code that must run on one particular thread (usually the main thread) is called
 * from another.
 */
public class CalledFromWrongThreadException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public CalledFromWrongThreadException(String message) {
        super(message);
    }
}
