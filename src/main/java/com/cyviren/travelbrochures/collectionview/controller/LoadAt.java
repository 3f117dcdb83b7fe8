package com.cyviren.travelbrochures.collectionview.controller;

import com.cyviren.travelbrochures.collectionview.CollectionContext;

import java.io.Serializable;

/**
 * What a CollectionFragment should open: a collection element (by database id), optionally with
 * the element to focus inside it. Travels as the "load_at" extra and argument, so the context it
 * was created from is transient.
 */
public class LoadAt implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum Type {
        /** The top-level content of the current publication, or the given element of it. */
        LOAD_VIA_TOP_LEVEL_CONTENT,
        /** A collection element opened from within another collection. */
        LOAD_VIA_COLLECTION_ELEMENT,
        /** A navto link resolved to a collection element. */
        LOAD_VIA_NAVTO,
        /** A search results collection. */
        LOAD_VIA_SEARCH,
        /** Content sideloaded through an intent. */
        LOAD_VIA_SIDELOADING
    }

    private final Type _type;
    private final Integer _collectionElementId;
    private final String _collectionEntityName;
    private final String _focusEntityName;
    private final transient CollectionContext _sourceContext;
    private final LoadAtTarget _loadAtTarget;

    /**
     * @param type                 how the target was reached
     * @param collectionElementId  database id of the CollectionElement to open, may be null
     * @param collectionEntityName entity name of the collection to open when no id is known
     * @param focusEntityName      entity name of the element to focus inside it, may be null
     * @param sourceContext        context of the collection navigated from, may be null
     * @param loadAtTarget         where to load the collection's elements, may be null
     */
    public LoadAt(Type type, Integer collectionElementId, String collectionEntityName, String focusEntityName,
                  CollectionContext sourceContext, LoadAtTarget loadAtTarget) {
        _type = type;
        _collectionElementId = collectionElementId;
        _collectionEntityName = collectionEntityName;
        _focusEntityName = focusEntityName;
        _sourceContext = sourceContext;
        _loadAtTarget = loadAtTarget;
    }

    public LoadAt(Type type, int collectionElementId) {
        this(type, Integer.valueOf(collectionElementId), null, null, null, null);
    }

    public Type getType() {
        return _type;
    }

    public Integer getCollectionElementId() {
        return _collectionElementId;
    }

    public String getCollectionEntityName() {
        return _collectionEntityName;
    }

    public String getFocusEntityName() {
        return _focusEntityName;
    }

    /**
     * Null after the LoadAt went through a Bundle or Intent.
     */
    public CollectionContext getSourceContext() {
        return _sourceContext;
    }

    public LoadAtTarget getLoadAtTarget() {
        return _loadAtTarget;
    }

    @Override
    public String toString() {
        return "LoadAt{" + _type + ", id=" + _collectionElementId + ", collection=" + _collectionEntityName
                + ", focus=" + _focusEntityName + "}";
    }
}
