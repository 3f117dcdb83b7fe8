/*
 * Per-web-view context that combines a fixed activity and setting with optional collaborators
 * supplied later. The activity and setting are set at construction. The visibility overrider,
 * gesture listeners, content and callback start null and are filled by config. Getters for
 * collection, element, id, type and display flags delegate to the setting. Collaborator-backed
 * methods return a neutral default (false, null or no-op) when config has not been called or was
 * given null, so callers can use them before configuration.
 */
package com.cyviren.travelbrochures.webview;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.cyviren.travelbrochures.articlemodel.Overlay;
import com.cyviren.travelbrochures.collectionview.CollectionContext;
import com.cyviren.travelbrochures.collectionview.DynamicContentContext;
import com.cyviren.travelbrochures.collectionview.gesture.HasOnDoubleTapListener;
import com.cyviren.travelbrochures.collectionview.gesture.HasOnGestureListener;
import com.cyviren.travelbrochures.collectionview.gesture.OnGestureListener;
import com.cyviren.travelbrochures.collectionview.gesture.VisibilityOverrider;
import com.cyviren.travelbrochures.content.IContent;
import com.cyviren.travelbrochures.content.delegates.IContentLifecycle;
import com.cyviren.travelbrochures.content.overlays.IOverlayView;
import com.cyviren.travelbrochures.model.ContentElement;
import com.cyviren.travelbrochures.utils.DpsActivity;

public class DpsWebViewContext {
    private final DpsActivity _dpsActivity;
    private final IDpsWebViewSetting _dpsWebViewSetting;

    /**
     * These five are null until config runs.
     */
    private VisibilityOverrider _visibilityOverrider = null;
    private HasOnGestureListener _hasOnGestureListener = null;
    private HasOnDoubleTapListener _hasOnDoubleTapListener = null;
    private IContent _content = null;
    private IDpsWebViewCallback _dpsWebViewCallback = null;

    public DpsWebViewContext(DpsActivity dpsActivity, IDpsWebViewSetting dpsWebViewSetting) {
        _dpsActivity = dpsActivity;
        _dpsWebViewSetting = dpsWebViewSetting;
    }

    /**
     * Replaces all five collaborators at once; passing null for any of them reverts that part to
     * its default behaviour.
     */
    public void config(VisibilityOverrider visibilityOverrider, HasOnGestureListener hasOnGestureListener,
            HasOnDoubleTapListener hasOnDoubleTapListener, IContent content, IDpsWebViewCallback dpsWebViewCallback) {
        _visibilityOverrider = visibilityOverrider;
        _hasOnGestureListener = hasOnGestureListener;
        _hasOnDoubleTapListener = hasOnDoubleTapListener;
        _content = content;
        _dpsWebViewCallback = dpsWebViewCallback;
    }

    public DpsActivity getDpsActivity() {
        return _dpsActivity;
    }

    public CollectionContext getCollectionContext() {
        return _dpsWebViewSetting.getCollectionContext();
    }

    public ContentElement getContentElement() {
        return _dpsWebViewSetting.getContentElement();
    }

    public String getWebViewId() {
        return _dpsWebViewSetting.getWebViewId();
    }

    public IDpsWebViewSetting.WebViewType getWebViewType() {
        return _dpsWebViewSetting.getWebViewType();
    }

    public boolean isMigrated() {
        return _dpsWebViewSetting.isMigrated();
    }

    public boolean scaleContentToFit() {
        return _dpsWebViewSetting.scaleContentToFit();
    }

    public boolean useTransparentBackground() {
        return _dpsWebViewSetting.useTransparentBackground();
    }

    public boolean userInteractionEnabled() {
        return _dpsWebViewSetting.userInteractionEnabled();
    }

    /**
     * Without an overrider the view is treated as not acting visible.
     */
    public boolean actingVisible() {
        return _visibilityOverrider != null ? _visibilityOverrider.actingVisible() : false;
    }

    public OnGestureListener getOnGestureListener() {
        return _hasOnGestureListener != null ? _hasOnGestureListener.getOnGestureListener() : null;
    }

    public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
        return _hasOnDoubleTapListener != null ? _hasOnDoubleTapListener.getOnDoubleTapListener() : null;
    }

    public IContentLifecycle getLifecycleDelegate() {
        // Null when no content is configured.
        return _content != null ? _content.getLifecycleDelegate() : null;
    }

    public Overlay getData() {
        // Only overlay-view content carries overlay data; other content, or null content, yields
        // null.
        return _content instanceof IOverlayView ? ((IOverlayView) _content).getData() : null;
    }

    public DynamicContentContext getContentContext() {
        return _dpsWebViewSetting.getContentContext();
    }
    
    public boolean rejectOnTouchEvent(MotionEvent event) {
        // With no callback, touch events are never rejected.
        return _dpsWebViewCallback != null ? _dpsWebViewCallback.rejectOnTouchEvent(event) : false;
    }

    /**
     * Forwarded only when a callback is configured; otherwise nothing happens.
     */
    public void onPageFinished() {
        if (_dpsWebViewCallback != null) {
            _dpsWebViewCallback.onPageFinished();
        }
    }

    /**
     * Scroll offsets are passed on as received, current then previous; with no callback the call
     * is dropped.
     */
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (_dpsWebViewCallback != null) {
            _dpsWebViewCallback.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
