/*
 * Applies one shared set of WebView settings; DpsSystemWebView calls it from its constructor with
 * scripts on, then adds its own viewport settings.
 */
package com.cyviren.travelbrochures.web;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;
import android.webkit.WebView;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The settings every web view of the viewer runs with.
 */
@Singleton
public class WebViewUtils {

    @Inject
    public WebViewUtils() {
    }

    /**
     * @param javaScriptEnabled whether the page's scripts run
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void applyViewerConfig(WebView webView, boolean javaScriptEnabled) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(javaScriptEnabled);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        // Media on the page may start playing without a tap by the user.
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom stays available through the built-in controls, but the on-screen zoom buttons
        // are hidden.
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(true);
    }
}
