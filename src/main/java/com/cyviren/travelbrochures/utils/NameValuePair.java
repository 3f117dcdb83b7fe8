package com.cyviren.travelbrochures.utils;

/** A name and a value, used for HTTP headers and URL query parameters. */
public class NameValuePair {
    private final String _name;
    private final String _value;

    public NameValuePair(String name, String value) {
        _name = name;
        _value = value;
    }

    public String getName() {
        return _name;
    }

    public String getValue() {
        return _value;
    }

    @Override
    public String toString() {
        return _name + "=" + _value;
    }
}
