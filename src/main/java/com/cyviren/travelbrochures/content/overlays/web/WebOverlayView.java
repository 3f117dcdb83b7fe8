/*
 * A web view overlay that connects a WebviewOverlay's settings to the shared web view base class
 * and to the overlay action registry. The constructor copies the uri and display flags into base
 * fields, attaches a content lifecycle delegate whose visibility signal drives auto-start,
 * finishes base setup and then registers with the collection's OverlayBindingActionService.
 * destroy undoes these steps in reverse order. setScalingFactor resizes the view from the
 * overlay's bounds.
 */
package com.cyviren.travelbrochures.content.overlays.web;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.cyviren.travelbrochures.analytics.OverlayTracker;
import com.cyviren.travelbrochures.articlemodel.WebviewOverlay;
import com.cyviren.travelbrochures.collectionview.CollectionContext;
import com.cyviren.travelbrochures.collectionview.DynamicContentContext;
import com.cyviren.travelbrochures.content.LoadPriority;
import com.cyviren.travelbrochures.content.delegates.ContentLifecycleDelegateFactory;
import com.cyviren.travelbrochures.content.overlays.IOverlayView;
import com.cyviren.travelbrochures.model.Article;
import com.cyviren.travelbrochures.signal.Signal;
import com.cyviren.travelbrochures.webview.DpsAbstractWebView;
import com.cyviren.travelbrochures.webview.IDpsWebViewSetting;

import javax.inject.Inject;

/**
 * A web view overlay. With autoStart its page loads when the overlay comes into view (after the
 * delay); otherwise the reader's tap loads it (DpsWebViewGestureListener).
 */
public class WebOverlayView extends DpsAbstractWebView implements IOverlayView<WebviewOverlay>
{
    @Inject ContentLifecycleDelegateFactory _contentLifecycleDelegateFactory;

    private final CollectionContext _collectionContext;
    private final WebviewOverlay _overlay;
    private final OverlayTracker _tracker;
    private float _scalingFactor;
    private boolean _autoStarted = false;

    public WebOverlayView(CollectionContext collectionContext, DynamicContentContext contentContext, WebviewOverlay overlay, float scalingFactor)
    {
        super(IDpsWebViewSetting.WebViewType.OVERLAY, collectionContext, contentContext, overlay.id, false);

        _collectionContext = collectionContext;
        _overlay = overlay;
        _scalingFactor = scalingFactor;
        // The tracker gets an Article only when the dynamic content is one; any other content type
        // passes null.
        _tracker = new OverlayTracker(overlay,
                contentContext.getDynamicContent() instanceof Article ? (Article) contentContext.getDynamicContent() : null,
                contentContext.getCollectionElement());

        _uri = overlay.uri;
        _scaleContentToFit = overlay.scaleToFit;
        _useTransparentBackground = overlay.transparentBackground;
        _userInteractionEnabled = overlay.allowUserInteraction;

        _lifecycleDelegate = _contentLifecycleDelegateFactory.createHtmlAssetLifecycleDelegate(this, LoadPriority.ContentType.OVERLAY, _signalFactory, _threadUtils);
        // The handler field is already set at this point, because field initializers run right
        // after the super call and before the rest of the constructor body.
        _lifecycleDelegate.getVisibilityChangedSignal().add(_visibilityChangedHandler);

        postConstructInitialize();

        if (collectionContext.getOverlayBindingActionService() != null)
        {
            // Without a service the overlay is never registered, so no button action can target
            // it.
            collectionContext.getOverlayBindingActionService().registerOverlayView(this);
        }
    }

    public WebviewOverlay getArticleOverlay()
    {
        return _overlay;
    }

    @Override
    public WebviewOverlay getData()
    {
        return _overlay;
    }

    public OverlayTracker getTracker()
    {
        return _tracker;
    }

    /**
     * Runs on every visibility change but auto-starts at most once per view. _autoStarted is set
     * before the delayed load is posted, so a view that scrolls out and back in during the delay
     * does not post a second time.
     */
    private final Signal.Handler<Boolean> _visibilityChangedHandler = new Signal.Handler<Boolean>()
    {
        @Override
        public void onDispatch(Boolean visible)
        {
            if (visible && _overlay.autoStart && !_autoStarted)
            {
                _autoStarted = true;
                // autoStartDelay is in seconds, e.g. 1.5 becomes 1500 ms, and 0 posts with no
                // delay.
                getView().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Visibility is checked again after the delay, so an overlay that left
                        // view in the meantime is not loaded. Since _autoStarted stays true, it
                        // will not auto-start later either. trackStart runs only when loadContent
                        // returns true.
                        if (_lifecycleDelegate.isVisible() && loadContent())
                        {
                            _tracker.trackStart(true);
                        }
                    }
                }, Math.round(_overlay.autoStartDelay * 1000));
            }
        }
    };

    @Override
    public void setScalingFactor(float anchorScalingFactor, float currentScalingFactor, Rect viewport, boolean onScaleEnd)
    {
        _scalingFactor = currentScalingFactor;
        View view = getView();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Without layout params or without bounds, only the factor is stored.
        if (params != null && _overlay.bounds != null)
        {
            // The size follows the current factor, e.g. bounds of 300 by 200 at a factor of 1.5
            // give 450 by 300 pixels.
            params.width = Math.round(_overlay.bounds.width() * _scalingFactor);
            params.height = Math.round(_overlay.bounds.height() * _scalingFactor);
            view.setLayoutParams(params);
        }
    }

    @Override
    public void destroy()
    {
        // Unregistering comes first, so later action lookups no longer reach this view. The
        // service removes it only if the id still maps to this view.
        if (_collectionContext.getOverlayBindingActionService() != null)
        {
            _collectionContext.getOverlayBindingActionService().unregisterOverlayView(this);
        }
        _lifecycleDelegate.getVisibilityChangedSignal().remove(_visibilityChangedHandler);
        _lifecycleDelegate.destroy();
        super.destroy();
    }
}
