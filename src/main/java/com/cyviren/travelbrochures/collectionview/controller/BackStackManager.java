package com.cyviren.travelbrochures.collectionview.controller;

import com.cyviren.travelbrochures.model.joins.CollectionElement;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Back history inside one collection: the elements that were in focus before each in-collection
 * navigation, newest first.
 */
public class BackStackManager {
    private final Deque<CollectionElement> _entries = new ArrayDeque<>();

    public synchronized void push(CollectionElement element) {
        if (element != null) {
            _entries.push(element);
        }
    }

    /**
     * Returns the newest entry and removes it, or null when the history is empty.
     */
    public synchronized CollectionElement pop() {
        return _entries.poll();
    }

    public synchronized boolean isEmpty() {
        return _entries.isEmpty();
    }

    public synchronized void clear() {
        _entries.clear();
    }
}
