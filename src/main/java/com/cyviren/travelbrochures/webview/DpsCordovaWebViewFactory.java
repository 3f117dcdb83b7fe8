package com.cyviren.travelbrochures.webview;

import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;

import org.apache.cordova.CordovaPreferences;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Creates the Cordova system web view and its engine for a DPS web view.
 */
@Singleton
public class DpsCordovaWebViewFactory {

    @Inject
    public DpsCordovaWebViewFactory() {
    }

    /**
     * The web view is created in the context's activity; the engine hands itself to the view,
     * which then installs its {@link DpsSystemWebViewClient}.
     */
    public DpsCordovaWebViewEngine createWebView(DpsWebViewContext webViewContext) {
        DpsLog.d(DpsLogCategory.WEBVIEW, "Creating web view %s (%s)", webViewContext.getWebViewId(), webViewContext.getWebViewType());
        DpsSystemWebView webView = new DpsSystemWebView(webViewContext.getDpsActivity(), webViewContext);
        return new DpsSystemWebViewEngine(webView, new CordovaPreferences());
    }
}
