/*
 * Cordova system web view engine whose content, lifecycle, layout and scroll-listener calls are
 * forwarded unchanged to the DpsSystemWebView it wraps. The view is handed this engine during
 * construction, and the web view client is read from the view rather than kept here.
 */
package com.cyviren.travelbrochures.webview;

import android.view.ViewGroup;

import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;

import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * Cordova system webview engine that delegates content handling to a {@link DpsSystemWebView}.
 */
public class DpsSystemWebViewEngine extends SystemWebViewEngine implements DpsCordovaWebViewEngine {

    private final DpsSystemWebView _dpsSystemWebView;

    public DpsSystemWebViewEngine(DpsSystemWebView webView, CordovaPreferences preferences) {
        super(webView, preferences);
        DpsLog.d(DpsLogCategory.PERFORMANCE, "WebViewEngine Init");
        // _dpsSystemWebView is only assigned after initEngine returns, so the forwarding methods
        // below must not be reached from inside initEngine.
        webView.initEngine(this);
        DpsLog.d(DpsLogCategory.PERFORMANCE, "WebViewEngine Init Done");
        _dpsSystemWebView = webView;
    }

    @Override
    public boolean loadContent(String url) {
        // The boolean is the view's own loadContent result.
        return _dpsSystemWebView.loadContent(url);
    }

    @Override
    public void unloadContent() {
        _dpsSystemWebView.unloadContent();
    }

    @Override
    public void onResume() {
        _dpsSystemWebView.onResume();
    }

    @Override
    public void onPause() {
        _dpsSystemWebView.onPause();
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        _dpsSystemWebView.setLayoutParams(layoutParams);
    }

    @Override
    public void addScrollListener(DpsAbstractWebView.ScrollListener scrollListener) {
        _dpsSystemWebView.addScrollListener(scrollListener);
    }

    @Override
    public void removeScrollListener(DpsAbstractWebView.ScrollListener scrollListener) {
        _dpsSystemWebView.removeScrollListener(scrollListener);
    }

    @Override
    public DpsSystemWebViewClient getWebViewClient() {
        // The client is owned by the view, so this reflects whatever client the view holds at call
        // time.
        return _dpsSystemWebView.getDpsWebViewClient();
    }

    public DpsSystemWebView getWebView() {
        return _dpsSystemWebView;
    }
}
