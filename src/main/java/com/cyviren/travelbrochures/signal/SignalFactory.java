package com.cyviren.travelbrochures.signal;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Creates signals. The owner of a signal keeps the SignalImpl to dispatch and hands it out as a
 * plain Signal.
 */
@Singleton
public class SignalFactory {

    @Inject
    public SignalFactory() {
    }

    public <T> SignalImpl<T> createSignal() {
        return new SignalImpl<T>();
    }

    public static class SignalImpl<T> implements Signal<T> {

        private static final class Registration<T> {
            final Handler<T> handler;
            final boolean once;

            Registration(Handler<T> handler, boolean once) {
                this.handler = handler;
                this.once = once;
            }
        }

        private final List<Registration<T>> _registrations = new ArrayList<Registration<T>>();

        public SignalImpl() {
        }

        @Override
        public void add(Handler<T> handler) {
            register(handler, false);
        }

        @Override
        public void addOnce(Handler<T> handler) {
            register(handler, true);
        }

        private synchronized void register(Handler<T> handler, boolean once) {
            if (handler == null) {
                throw new IllegalArgumentException("Handler must not be null");
            }
            if (indexOf(handler) < 0) {
                _registrations.add(new Registration<T>(handler, once));
            }
        }

        @Override
        public synchronized void remove(Handler<T> handler) {
            int index = indexOf(handler);
            if (index >= 0) {
                _registrations.remove(index);
            }
        }

        /**
         * Calls every handler with the data. The handlers are taken as a snapshot first, so a
         * handler may add or remove handlers (itself included) while being called; once-handlers
         * are removed before any handler runs.
         */
        public void dispatch(T data) {
            List<Handler<T>> handlers;
            synchronized (this) {
                handlers = new ArrayList<Handler<T>>(_registrations.size());
                for (int i = _registrations.size() - 1; i >= 0; i--) {
                    Registration<T> registration = _registrations.get(i);
                    handlers.add(0, registration.handler);
                    if (registration.once) {
                        _registrations.remove(i);
                    }
                }
            }
            for (Handler<T> handler : handlers) {
                handler.onDispatch(data);
            }
        }

        private int indexOf(Handler<T> handler) {
            for (int i = 0; i < _registrations.size(); i++) {
                if (_registrations.get(i).handler == handler) {
                    return i;
                }
            }
            return -1;
        }
    }
}
