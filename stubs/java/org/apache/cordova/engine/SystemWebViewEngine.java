// Stand-in for Apache Cordova's org.apache.cordova.engine.SystemWebViewEngine: holds the web view
// and the preferences; no plugins are installed. See CordovaPreferences for why Cordova is stood in.
package org.apache.cordova.engine;

import android.view.View;

import org.apache.cordova.CordovaPreferences;

public class SystemWebViewEngine {
    protected final SystemWebView webView;
    protected CordovaPreferences preferences;

    public SystemWebViewEngine(SystemWebView webView, CordovaPreferences preferences) {
        this.webView = webView;
        this.preferences = preferences;
    }

    public View getView() {
        return webView;
    }

    public void destroy() {
        webView.destroy();
    }
}
