/*
 * Wraps a Cordova-backed web view for one piece of HTML content and ties it to that content's
 * lifecycle. The constructor injects dependencies and stores the fixed identity values. The
 * subclass then fills the protected fields and calls postConstructInitialize, which wraps this
 * object in a DpsWebViewContext and asks the factory for the engine. loadContent and unloadContent
 * switch visibility together with the load. _pageFinished holds back the onAppear/onDisappear
 * dispatch until the current page has finished loading. destroy detaches the handler and releases
 * the engine, after which getView returns null.
 */
package com.cyviren.travelbrochures.webview;

import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.collectionview.CollectionContext;
import com.cyviren.travelbrochures.collectionview.DynamicContentContext;
import com.cyviren.travelbrochures.collectionview.gesture.HasOnGestureListener;
import com.cyviren.travelbrochures.collectionview.gesture.OnGestureListener;
import com.cyviren.travelbrochures.collectionview.gesture.VisibilityOverrider;
import com.cyviren.travelbrochures.content.IContent;
import com.cyviren.travelbrochures.content.delegates.IContentLifecycle;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.ContentElement;
import com.cyviren.travelbrochures.signal.Signal;
import com.cyviren.travelbrochures.signal.SignalFactory;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;

import javax.inject.Inject;

/**
 * Base of the HTML content views (article pages, web overlays, HTML cards). A subclass sets _uri,
 * the flags and _lifecycleDelegate in its constructor, then calls postConstructInitialize(), which
 * creates the Cordova web view. The view stays invisible until loadContent() is called.
 */
public abstract class DpsAbstractWebView implements IDpsWebViewSetting, IDpsWebViewCallback, IContent,
        VisibilityOverrider, HasOnGestureListener {

    /**
     * Told about every scroll of the web view's content.
     */
    public interface ScrollListener {
        /**
         * l and t are the new horizontal and vertical scroll origins; oldl and oldt are the
         * previous ones.
         */
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    @Inject protected SignalFactory _signalFactory;
    @Inject protected ThreadUtils _threadUtils;
    /**
     * Builds the engine in postConstructInitialize.
     */
    @Inject DpsCordovaWebViewFactory _webViewFactory;

    private final WebViewType _webViewType;
    private final CollectionContext _webViewCollectionContext;
    private final DynamicContentContext _contentContext;
    private final String _webViewId;
    private final boolean _isMigrated;

    /**
     * Set by the subclass before loadContent; while it is null, loadContent returns false and the
     * view stays hidden.
     */
    protected Uri _uri = null;
    protected boolean _scaleContentToFit = false;
    protected boolean _useTransparentBackground = false;
    protected boolean _userInteractionEnabled = true;
    protected IContentLifecycle _lifecycleDelegate = null;
    /**
     * Null until postConstructInitialize and again after destroy; every method here that touches
     * it checks for null first.
     */
    protected DpsCordovaWebViewEngine _dpsCordovaWebView = null;
    protected DpsWebViewContext _webViewContext = null;

    private final OnGestureListener _gestureListener = new DpsWebViewGestureListener(this);
    /**
     * True only between onPageFinished and the next loadContent or unloadContent.
     */
    private boolean _pageFinished = false;

    /**
     * Shown pages are told they appeared or disappeared (window.onAppear / onDisappear).
     */
    private final Signal.Handler<Boolean> _appearanceHandler = new Signal.Handler<Boolean>() {
        @Override
        public void onDispatch(Boolean visible) {
            // Visibility changes that arrive before the page has finished are dropped;
            // onPageFinished sends the visible case later if the content is visible by then.
            if (_dpsCordovaWebView == null || !_pageFinished) {
                return;
            }
            DpsSystemWebViewClient client = _dpsCordovaWebView.getWebViewClient();
            // The dispatch needs the android WebView itself, so an engine with no client, or whose
            // view is some other View type, gets no notification.
            if (client != null && _dpsCordovaWebView.getView() instanceof android.webkit.WebView) {
                android.webkit.WebView webView = (android.webkit.WebView) _dpsCordovaWebView.getView();
                if (visible) {
                    client.dispatchOnAppear(webView);
                } else {
                    client.dispatchOnDisappear(webView);
                }
            }
        }
    };

    public DpsAbstractWebView(WebViewType webViewType, CollectionContext collectionContext,
            DynamicContentContext contentContext, String webViewId, boolean isMigrated) {
        // Subclasses use injected fields inside their constructors.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _webViewType = webViewType;
        _webViewCollectionContext = collectionContext;
        _contentContext = contentContext;
        _webViewId = webViewId;
        _isMigrated = isMigrated;
    }

    /**
     * Creates the web view once the subclass has set its fields.
     */
    protected void postConstructInitialize() {
        // The collection context must be non-null because its activity hosts the web view. The
        // system web view reads scaling and background from the context once, in its constructor,
        // so the subclass's flags must be set before this call.
        _webViewContext = new DpsWebViewContext(_webViewCollectionContext.getActivity(), this);
        _webViewContext.config(this, this, null, this, this);
        _dpsCordovaWebView = _webViewFactory.createWebView(_webViewContext);
        // Hidden until loadContent, so nothing is drawn before a page is requested.
        _dpsCordovaWebView.getView().setVisibility(View.INVISIBLE);
        // Registered only if the subclass assigned a delegate before this call; a delegate set
        // later never receives the handler.
        if (_lifecycleDelegate != null) {
            _lifecycleDelegate.getVisibilityChangedSignal().add(_appearanceHandler);
        }
    }

    public View getView() {
        return _dpsCordovaWebView != null ? _dpsCordovaWebView.getView() : null;
    }

    public int getVisibility() {
        View view = getView();
        return view != null ? view.getVisibility() : View.GONE;
    }

    public boolean isUserInteractionEnabled() {
        return _userInteractionEnabled;
    }

    /**
     * Shows the view and starts loading _uri. False when there is nothing to load.
     */
    public boolean loadContent() {
        if (_dpsCordovaWebView == null || _uri == null) {
            return false;
        }
        // Reset so that appearance events wait for this page's onPageFinished and are not sent on
        // the strength of the previous page.
        _pageFinished = false;
        _dpsCordovaWebView.getView().setVisibility(View.VISIBLE);
        // Returns the engine's answer on whether the load was started.
        return _dpsCordovaWebView.loadContent(_uri.toString());
    }

    public void unloadContent() {
        if (_dpsCordovaWebView != null) {
            _pageFinished = false;
            // Unloads and then hides the view; it remains usable and can be loaded again with
            // loadContent.
            _dpsCordovaWebView.unloadContent();
            _dpsCordovaWebView.getView().setVisibility(View.INVISIBLE);
        }
    }

    public void destroy() {
        if (_lifecycleDelegate != null) {
            // Detached first, so a visibility change during teardown no longer reaches this
            // object.
            _lifecycleDelegate.getVisibilityChangedSignal().remove(_appearanceHandler);
        }
        if (_dpsCordovaWebView != null) {
            _dpsCordovaWebView.destroy();
            // Clearing the field makes getView return null and turns later loadContent,
            // unloadContent and appearance dispatches into no-ops.
            _dpsCordovaWebView = null;
        }
    }

    @Override
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycleDelegate;
    }

    // IDpsWebViewCallback

    @Override
    public void onPageFinished() {
        DpsLog.d(DpsLogCategory.WEBVIEW, "[%s] page finished: %s", _webViewId, _uri);
        _pageFinished = true;
        // If the content is already visible when loading ends, the page gets its onAppear now,
        // because the earlier dispatch was dropped while _pageFinished was false.
        if (_lifecycleDelegate != null && _lifecycleDelegate.isVisible()) {
            _appearanceHandler.onDispatch(true);
        }
    }

    @Override
    public boolean rejectOnTouchEvent(MotionEvent ev) {
        // True refuses the touch whenever the subclass has turned user interaction off.
        return !_userInteractionEnabled;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldT) {
        // Only logs the scroll; listeners that need to act on scrolling are registered on the
        // engine through ScrollListener.
        DpsLog.v(DpsLogCategory.WEBVIEW, "[%s] scrolled to %d,%d", _webViewId, l, t);
    }

    // VisibilityOverrider / HasOnGestureListener

    @Override
    public boolean actingVisible() {
        // Visible only while a delegate exists and reports itself visible; the view's own
        // visibility flag is not consulted.
        return _lifecycleDelegate != null && _lifecycleDelegate.isVisible();
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }

    // IDpsWebViewSetting

    @Override
    public boolean userInteractionEnabled() {
        return _userInteractionEnabled;
    }

    @Override
    public WebViewType getWebViewType() {
        return _webViewType;
    }

    @Override
    public boolean isMigrated() {
        return _isMigrated;
    }

    @Override
    public CollectionContext getCollectionContext() {
        return _webViewCollectionContext;
    }

    @Override
    public DynamicContentContext getContentContext() {
        return _contentContext;
    }

    @Override
    public ContentElement getContentElement() {
        // Null when there is no content context.
        return _contentContext != null ? _contentContext.getDynamicContent() : null;
    }

    @Override
    public boolean useTransparentBackground() {
        return _useTransparentBackground;
    }

    @Override
    public String getWebViewId() {
        return _webViewId;
    }

    @Override
    public boolean scaleContentToFit() {
        return _scaleContentToFit;
    }
}
