/*
 * Exposes methods that page JavaScript can call through the Android WebView bridge. The
 * constructor injects its dependencies from the application graph, then stores the two contexts, a
 * required event handler and an overlay id. openInNewWindow routes a link by its scheme: navto and
 * goto links go to the navigation controller on the UI thread, links that UriUtils classes as file
 * or http go to the controller directly, and anything else goes to the external intent handler.
 * jsEvent logs and forwards its arguments, and api15CanScroll forwards its arguments, so scroll
 * and gesture decisions live in the JavascriptEventHandler.
 */
package com.cyviren.travelbrochures.webview;

import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.google.common.base.Strings;
import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.articlemodel.parser.OverlayType;
import com.cyviren.travelbrochures.collectionview.CollectionContext;
import com.cyviren.travelbrochures.collectionview.DynamicContentContext;
import com.cyviren.travelbrochures.collectionview.controller.NavigationController;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.utils.ExternalIntentHandler;
import com.cyviren.travelbrochures.utils.UriUtils;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;

import javax.inject.Inject;

public class DpsWebViewJavascriptInterface {

    private final CollectionContext _collectionContext;
    private final DynamicContentContext _contentContext;
    private JavascriptEventHandler _handler;
    private String _webOverlayId;
    @Inject ExternalIntentHandler _externalIntentHandler;
    @Inject ThreadUtils _threadUtils;

    public DpsWebViewJavascriptInterface(CollectionContext collectionContext, DynamicContentContext contentContext,
        JavascriptEventHandler handler, String webOverlayId) {
        // Injecting here sets _threadUtils and _externalIntentHandler before any bridge method can
        // be called on this instance.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        // A null handler is rejected up front because jsEvent and api15CanScroll call it without
        // any check.
        if (handler == null) {
            throw new IllegalArgumentException("Handler cannot be null.");
        }
        _collectionContext = collectionContext;
        _contentContext = contentContext;
        _handler = handler;
        _webOverlayId = webOverlayId;
    }

    @JavascriptInterface
    public void openInNewWindow(String href) {
        // A null or empty href is ignored silently, with no logging or navigation.
        if (!Strings.isNullOrEmpty(href)) {
            DpsLog.d(DpsLogCategory.WEBVIEW, "Attempt open in new window: %s", href);

            final Uri uri = Uri.parse(href);
            // The controller is fetched here and captured as final so that the Runnables below can
            // use it.
            final NavigationController navController = _collectionContext.getNavigationController();

            // Scheme checks ignore case, so NAVTO and navto both match. navto and goto handling is
            // posted to the UI thread because JavaScript bridge calls arrive on a WebView
            // background thread.
            if ("navto".equalsIgnoreCase(uri.getScheme())) {
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        navController.handleNavToUri(uri);
                    }
                });
            } else if ("goto".equalsIgnoreCase(uri.getScheme())) {
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        navController.handleGoToUri(uri);
                    }
                });
            } else if (UriUtils.isFileUri(uri) || UriUtils.isHttpUri(uri)) {
                // File and http URIs go straight to the controller on the bridge thread, without
                // being posted to the UI thread.
                navController.handleUri(_contentContext, uri, true);
            } else if (!_externalIntentHandler.handleUriWithAnalytics(uri, _webOverlayId, OverlayType.WEBVIEW)) {
                DpsLog.e(DpsLogCategory.WEBVIEW, "No available activity for %s", href);
            }
        }
    }

    /**
     * Receives all the JS events.
     * @param eventType - event type.
     * @param scrollX - x position.
     * @param scrollY - y position.
     * @param deltaX  - delta in x over time.
     * @param deltaY  - delta in y over time.
     * @param isCancelable - If true JS wants its events to be consumed so they don't pass on.
     */
    @JavascriptInterface
    public void jsEvent(String eventType, int scrollX, int scrollY, int deltaX, int deltaY, boolean isCancelable) {
        DpsLog.d(DpsLogCategory.JS_BRIDGE,
            "Received %s event with scrollX,Y: %d,%d deltaX,Y: %d,%d consumed: %s",
            eventType, scrollX, scrollY, deltaX, deltaY,
            isCancelable);
        // The event goes to the handler unchanged, including isCancelable, so the handler decides
        // whether to consume it.
        _handler.onJSEvent(eventType, scrollX, scrollY, deltaX, deltaY, isCancelable);
    }

    /**
     * Lets JavaScript ask the handler whether the content can scroll.
     */
    @JavascriptInterface
    public boolean api15CanScroll(int x, int y, int deltaX, int deltaY) {
        // The handler's answer is returned to the calling script as a JavaScript boolean.
        return _handler.canScroll(x, y, deltaX, deltaY);
    }

}
