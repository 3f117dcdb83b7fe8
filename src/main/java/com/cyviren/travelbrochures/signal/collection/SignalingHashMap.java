/*
 * Wraps the four HashMap mutators so that each real change dispatches one signal carrying the map,
 * which listeners reach through getChangedSignal. The signal is made on first use from the
 * statically injected factory, so that injection has to happen before the first subscription or
 * change.
 */
package com.cyviren.travelbrochures.signal.collection;

import com.cyviren.travelbrochures.signal.Signal;
import com.cyviren.travelbrochures.signal.SignalFactory;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * A HashMap that dispatches its changed signal, with itself, after each change made through put,
 * putAll, remove and clear (changes through views are not signalled). Not thread safe, like
 * HashMap.
 */
public class SignalingHashMap<K, V> extends HashMap<K, V> {

    private static final long serialVersionUID = 1L;

    @Inject
    static SignalFactory _signalFactory;

    /**
     * Transient, so a deserialized map starts with null here and signal() creates a fresh signal
     * with no listeners.
     */
    private transient SignalFactory.SignalImpl<SignalingHashMap<K, V>> _changedSignal;

    public SignalingHashMap() {
        super();
    }

    public Signal<SignalingHashMap<K, V>> getChangedSignal() {
        return signal();
    }

    /**
     * Synchronized so that two threads cannot each create a signal, with listeners added to one
     * being lost when the other replaces it.
     */
    private synchronized SignalFactory.SignalImpl<SignalingHashMap<K, V>> signal() {
        if (_changedSignal == null) {
            _changedSignal = _signalFactory.createSignal();
        }
        return _changedSignal;
    }

    private void changed() {
        signal().dispatch(this);
    }

    @Override
    public V put(K key, V value) {
        // Signals on every put, even when the key already held an equal value.
        V old = super.put(key, value);
        changed();
        return old;
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        super.putAll(map);
        // An empty argument changes nothing, so it dispatches nothing.
        if (!map.isEmpty()) {
            changed();
        }
    }

    @Override
    public V remove(Object key) {
        // Checked before removing because a null result cannot tell an absent key from a key
        // mapped to null.
        boolean present = containsKey(key);
        V removed = super.remove(key);
        if (present) {
            changed();
        }
        return removed;
    }

    @Override
    public void clear() {
        boolean wasEmpty = isEmpty();
        super.clear();
        if (!wasEmpty) {
            changed();
        }
    }
}
