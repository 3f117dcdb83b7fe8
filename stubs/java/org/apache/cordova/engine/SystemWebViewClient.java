// Stand-in for Apache Cordova's org.apache.cordova.engine.SystemWebViewClient. With no plugins
// installed no URL is taken over and no request is answered, so the WebViewClient defaults
// (false / null) apply. See CordovaPreferences for why Cordova is stood in.
package org.apache.cordova.engine;

import android.webkit.WebViewClient;

public class SystemWebViewClient extends WebViewClient {
    protected final SystemWebViewEngine parentEngine;

    public SystemWebViewClient(SystemWebViewEngine parentEngine) {
        this.parentEngine = parentEngine;
    }
}
