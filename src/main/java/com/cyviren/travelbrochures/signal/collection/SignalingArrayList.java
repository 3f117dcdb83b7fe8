/*
 * Keeps an ArrayList's behaviour but dispatches a changed signal, carrying the list itself, after
 * each successful change through the overridden mutators, on the thread that made the change. The
 * signal is built lazily from a statically injected factory, so that factory must be injected
 * before any change or getChangedSignal call.
 */
package com.cyviren.travelbrochures.signal.collection;

import com.cyviren.travelbrochures.signal.Signal;
import com.cyviren.travelbrochures.signal.SignalFactory;

import java.util.ArrayList;
import java.util.Collection;

import javax.inject.Inject;

/**
 * An ArrayList that dispatches its changed signal, with itself, after each change made through
 * add, addAll, set, remove and clear (changes through iterators or sublists are not signalled).
 * Not thread safe, like ArrayList.
 */
public class SignalingArrayList<E> extends ArrayList<E> {

    private static final long serialVersionUID = 1L;

    @Inject
    static SignalFactory _signalFactory;

    /**
     * Transient and lazy: a deserialized list starts with a null signal and gets a fresh one with
     * no handlers on first use.
     */
    private transient SignalFactory.SignalImpl<SignalingArrayList<E>> _changedSignal;

    public SignalingArrayList() {
        super();
    }

    public SignalingArrayList(Collection<? extends E> collection) {
        super(collection);
    }

    public Signal<SignalingArrayList<E>> getChangedSignal() {
        return signal();
    }

    /**
     * Synchronized so that two threads arriving first at once share one signal.
     */
    private synchronized SignalFactory.SignalImpl<SignalingArrayList<E>> signal() {
        if (_changedSignal == null) {
            _changedSignal = _signalFactory.createSignal();
        }
        return _changedSignal;
    }

    private void changed() {
        signal().dispatch(this);
    }

    @Override
    public boolean add(E element) {
        super.add(element);
        changed();
        return true;
    }

    @Override
    public void add(int index, E element) {
        super.add(index, element);
        changed();
    }

    @Override
    public boolean addAll(Collection<? extends E> collection) {
        // Adding an empty collection changes nothing and dispatches nothing.
        boolean modified = super.addAll(collection);
        if (modified) {
            changed();
        }
        return modified;
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> collection) {
        boolean modified = super.addAll(index, collection);
        if (modified) {
            changed();
        }
        return modified;
    }

    @Override
    public E set(int index, E element) {
        // Signals even when the new element is the same as the old one.
        E old = super.set(index, element);
        changed();
        return old;
    }

    @Override
    public E remove(int index) {
        E removed = super.remove(index);
        changed();
        return removed;
    }

    @Override
    public boolean remove(Object object) {
        boolean removed = super.remove(object);
        if (removed) {
            changed();
        }
        return removed;
    }

    @Override
    public void clear() {
        // Clearing an already empty list dispatches nothing.
        boolean wasEmpty = isEmpty();
        super.clear();
        if (!wasEmpty) {
            changed();
        }
    }
}
