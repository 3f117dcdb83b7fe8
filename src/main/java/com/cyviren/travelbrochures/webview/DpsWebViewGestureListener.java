/*
 * Gesture listener for a DPS web view that decides whether touches are consumed. A view that
 * exists but is not visible acts as a tap target: a single tap loads its content and, for web
 * overlays with an HTTP or file URI, records a URL click. Touches on a visible view are consumed
 * only when user interaction is enabled, and scroll deltas pass through unchanged.
 */
package com.cyviren.travelbrochures.webview;

import android.view.MotionEvent;
import android.view.View;

import com.cyviren.travelbrochures.analytics.AnalyticsTracker;
import com.cyviren.travelbrochures.articlemodel.WebviewOverlay;
import com.cyviren.travelbrochures.collectionview.gesture.OnGestureListener;
import com.cyviren.travelbrochures.content.overlays.web.WebOverlayView;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.utils.UriUtils;

public class DpsWebViewGestureListener extends OnGestureListener.SimpleOnGestureListener {

    private final DpsAbstractWebView _dpsWebView;

    public DpsWebViewGestureListener(DpsAbstractWebView dpsWebView) {
        _dpsWebView = dpsWebView;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Consume the event when the view is not visible, or when user interaction is allowed.
        boolean result = false;
        // With no underlying view nothing is consumed, whatever the visibility.
        if (_dpsWebView.getView() != null) {
            if (_dpsWebView.getVisibility() != View.VISIBLE) {
                result = true;
            } else if (_dpsWebView.isUserInteractionEnabled()) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        boolean result = false;
        // Taps act only on a view that exists but is hidden; taps on a visible view are not
        // handled here.
        if ((_dpsWebView.getView() != null) && (_dpsWebView.getVisibility() != View.VISIBLE)) {

            // Do the action of load content
            result = _dpsWebView.loadContent();

            // Extra treatment of WebOverlayView
            if (result && (_dpsWebView instanceof WebOverlayView)) {
                WebviewOverlay webOverlay = ((WebOverlayView)_dpsWebView).getArticleOverlay();
                // Only HTTP and file URIs are tracked, reported as opened in the web viewer.
                if (UriUtils.isHttpUri(webOverlay.uri) || UriUtils.isFileUri(webOverlay.uri)) {
                    ((WebOverlayView)_dpsWebView).getTracker().trackUrlClick(webOverlay.uri.toString(), 
                            AnalyticsTracker.UrlDestination.IN_WEB_VIEWER);
                }
            }

            // The tap counts as handled even when loading failed, so it is never passed on.
            result = true;
        }
        return result;
    }

    // Logs the scroll delta and allows it unchanged.
    @Override
    public OnGestureListener.Vector2D allowScroll(OnGestureListener.Vector2D scrollDelta) {
        DpsLog.d(DpsLogCategory.WEBVIEW, "WebOverlayView allowScroll [%d, %d]", scrollDelta.x, scrollDelta.y);
        return scrollDelta;
    }
}
