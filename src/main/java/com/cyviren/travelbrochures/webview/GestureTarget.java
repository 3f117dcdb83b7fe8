package com.cyviren.travelbrochures.webview;

/**
 * Determines which view should receive the gesture recognizers
 */
public enum GestureTarget {
    /**
     * The web view should receive the gestures
     */
    WEBVIEW,
    /**
     * The central view should receive the gestures
     */
    CENTRAL,

    /**
     * We don't know where the gesture should go yet
     */
    UNKNOWN
}
