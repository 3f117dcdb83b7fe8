package com.cyviren.travelbrochures.signal;

import java.util.ArrayList;
import java.util.List;

/**
 * One changed property of a source object: its name, the old and new values, and an optional
 * extra describing the change (for example who made it).
 */
public class PropertyChange<T> {

    private final T _source;
    private final String _propertyName;
    private final Object _oldValue;
    private final Object _newValue;
    private final Object _extra;

    public PropertyChange(T source, String propertyName, Object oldValue, Object newValue) {
        this(source, propertyName, oldValue, newValue, null);
    }

    public PropertyChange(T source, String propertyName, Object oldValue, Object newValue, Object extra) {
        _source = source;
        _propertyName = propertyName;
        _oldValue = oldValue;
        _newValue = newValue;
        _extra = extra;
    }

    /**
     * A modifiable list holding one change, so callers can add further changes to it.
     */
    public static <T> List<PropertyChange<T>> createList(T source, String propertyName, Object oldValue, Object newValue) {
        return createList(source, propertyName, oldValue, newValue, null);
    }

    public static <T> List<PropertyChange<T>> createList(T source, String propertyName, Object oldValue, Object newValue, Object extra) {
        List<PropertyChange<T>> list = new ArrayList<PropertyChange<T>>();
        list.add(new PropertyChange<T>(source, propertyName, oldValue, newValue, extra));
        return list;
    }

    public T getSource() {
        return _source;
    }

    public String getPropertyName() {
        return _propertyName;
    }

    public Object getOldValue() {
        return _oldValue;
    }

    public Object getNewValue() {
        return _newValue;
    }

    public Object getExtra() {
        return _extra;
    }

    @Override
    public String toString() {
        return "PropertyChange[" + _propertyName + ": " + _oldValue + " -> " + _newValue + "]";
    }
}
