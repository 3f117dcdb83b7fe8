/*
 * Receives the scroll checks and JavaScript events that DpsWebViewJavascriptInterface forwards
 * from page scripts.
 */
package com.cyviren.travelbrochures.webview;

/**
 * Handles the callbacks dispatched by DpsWebViewJavascriptInterface
 */
public interface JavascriptEventHandler {
    boolean canScroll(int x, int y, int deltaX, int deltaY);
    void onJSEvent(String eventType, int scrollX, int scrollY, int deltaX, int deltaY,
        boolean isCancelable);
}
