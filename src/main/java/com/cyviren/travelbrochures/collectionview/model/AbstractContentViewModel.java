package com.cyviren.travelbrochures.collectionview.model;

import com.cyviren.travelbrochures.model.DynamicContent;
import com.cyviren.travelbrochures.model.joins.CollectionElement;

/**
 * State of one piece of content (for example an overlay) that outlives its views. CollectionContext
 * keeps one model per overlay, so a view recreated for the same overlay picks up where the last
 * one stopped.
 *
 * @param <T> the content the model describes
 */
public abstract class AbstractContentViewModel<T> {
    private final T _data;
    private final DynamicContent _dynamicContent;
    private final CollectionElement _collectionElement;

    protected AbstractContentViewModel(T data, DynamicContent dynamicContent, CollectionElement collectionElement) {
        _data = data;
        _dynamicContent = dynamicContent;
        _collectionElement = collectionElement;
    }

    public T getData() {
        return _data;
    }

    public DynamicContent getDynamicContent() {
        return _dynamicContent;
    }

    public CollectionElement getCollectionElement() {
        return _collectionElement;
    }
}
