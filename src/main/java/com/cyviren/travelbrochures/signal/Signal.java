package com.cyviren.travelbrochures.signal;

/**
 * A subscription point. Handlers are called in the order they were added, on the thread that
 * dispatches.
 */
public interface Signal<T> {

    interface Handler<T> {
        void onDispatch(T data);
    }

    /**
     * Adds a handler that stays until removed. Adding a handler that is already added does
     * nothing.
     */
    void add(Handler<T> handler);

    /**
     * Adds a handler that is removed right before its first call. Adding a handler that is
     * already added does nothing.
     */
    void addOnce(Handler<T> handler);

    void remove(Handler<T> handler);
}
