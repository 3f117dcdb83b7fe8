package com.cyviren.travelbrochures.webview;

import android.webkit.WebView;

import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;

/**
 * Turns the page's JavaScript touch events into a decision about who gets the gesture: the web
 * view when the page wants to consume it, otherwise the viewer around it.
 */
public class JavascriptEventToViewerGesture implements JavascriptEventHandler {

    private final WebView _webView;
    private volatile GestureTarget _gestureTarget = GestureTarget.UNKNOWN;

    public JavascriptEventToViewerGesture(WebView webView) {
        _webView = webView;
    }

    /**
     * True when the web view can still scroll its content by the given deltas.
     */
    @Override
    public boolean canScroll(int x, int y, int deltaX, int deltaY) {
        return (deltaX != 0 && _webView.canScrollHorizontally(deltaX))
                || (deltaY != 0 && _webView.canScrollVertically(deltaY));
    }

    @Override
    public void onJSEvent(String eventType, int scrollX, int scrollY, int deltaX, int deltaY, boolean isCancelable) {
        _gestureTarget = isCancelable ? GestureTarget.WEBVIEW : GestureTarget.CENTRAL;
        DpsLog.d(DpsLogCategory.JS_BRIDGE, "%s gives the gesture to %s", eventType, _gestureTarget);
    }

    public GestureTarget getGestureTarget() {
        return _gestureTarget;
    }
}
