package com.cyviren.travelbrochures.collectionview.controller;

import java.io.Serializable;

/**
 * Where in a collection the elements should be loaded: around the element with the given entity
 * name. A null name means the start of the collection.
 */
public class LoadAtTarget implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String _entityName;

    public LoadAtTarget(String entityName) {
        _entityName = entityName;
    }

    public String getEntityName() {
        return _entityName;
    }

    @Override
    public String toString() {
        return "LoadAtTarget{" + _entityName + "}";
    }
}
