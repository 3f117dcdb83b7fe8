/*
 * Builds the article web view with fixed settings and ties its page load to a lifecycle delegate.
 * The state-changed handler asks for the load on the first state change and keeps asking until
 * loadContent reports success.
 */
package com.cyviren.travelbrochures.content;

import android.net.Uri;

import com.cyviren.travelbrochures.collectionview.CollectionContext;
import com.cyviren.travelbrochures.collectionview.DynamicContentContext;
import com.cyviren.travelbrochures.content.delegates.ContentLifecycleDelegateFactory;
import com.cyviren.travelbrochures.content.delegates.IContentLifecycle;
import com.cyviren.travelbrochures.signal.Signal;
import com.cyviren.travelbrochures.webview.DpsAbstractWebView;
import com.cyviren.travelbrochures.webview.IDpsWebViewSetting;

import javax.inject.Inject;

/**
 * The web view of an HTML article (or HTML page asset). Its page loads as soon as the lifecycle
 * delegate gets a state, that is when the article enters the caching window.
 */
public class HtmlAssetView extends DpsAbstractWebView
{
    @Inject ContentLifecycleDelegateFactory _contentLifecycleDelegateFactory;

    /**
     * Stays false while loadContent returns false, so later state changes try the load again.
     */
    private boolean _loadRequested = false;

    public HtmlAssetView(CollectionContext collectionContext, DynamicContentContext contentContext, Uri uri)
    {
        super(IDpsWebViewSetting.WebViewType.ARTICLE, collectionContext, contentContext, "HTMLArticle", false);

        // The constructor fails early here, before the delegate is created or any signal handler
        // is registered.
        if (uri == null)
            throw new IllegalArgumentException("Uri is null");

        _uri = uri;
        _scaleContentToFit = false;
        _useTransparentBackground = false;
        _userInteractionEnabled = true;

        // The delegate is created after the settings above, with tile-foreground priority.
        _lifecycleDelegate = _contentLifecycleDelegateFactory.createHtmlAssetLifecycleDelegate(this, LoadPriority.ContentType.TILE_FOREGROUND, _signalFactory, _threadUtils);
        _lifecycleDelegate.getStateChangedSignal().add(_stateChangedHandler);

        // Runs after the URI, settings and delegate are all set.
        postConstructInitialize();

        getView().setContentDescription(contentContext.getDynamicContent().getTitle());
    }

    private final Signal.Handler<IContentLifecycle> _stateChangedHandler = new Signal.Handler<IContentLifecycle>()
    {
        @Override
        public void onDispatch(IContentLifecycle delegate)
        {
            // Once a load has succeeded, later state changes do nothing.
            if (!_loadRequested)
            {
                _loadRequested = loadContent();
            }
        }
    };
}
