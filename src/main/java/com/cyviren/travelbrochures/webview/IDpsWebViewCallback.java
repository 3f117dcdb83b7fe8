package com.cyviren.travelbrochures.webview;

import android.view.MotionEvent;

/**
 * Callback interface for communicating information between the WebView and the rest of the app.
 */
public interface IDpsWebViewCallback {
    /**
     * The web view is fully loaded and able to be shown
     */
    void onPageFinished();

    /**
     * Lets the rest of the app veto a touch event on the web view. True means reject.
     */
    boolean rejectOnTouchEvent(MotionEvent ev);

    /**
     * The android onScrollChanged parameters.
     * @param l - current X
     * @param t - current Y
     * @param oldl - previous X
     * @param oldT - previous Y
     */
    void onScrollChanged(int l, int t, int oldl, int oldT);
}
