/*
 * A Cordova SystemWebView that configures itself from a DpsWebViewContext and passes page, scroll
 * and touch events back to it. The constructor applies the shared viewer settings and sets
 * viewport scaling and background from the context. It also exposes a
 * DpsWebViewJavascriptInterface to page scripts. The engine then calls initEngine, which installs
 * the DpsSystemWebViewClient. Scroll events go first to registered ScrollListeners and then to the
 * context. Touches reach normal WebView handling only when the context does not reject them.
 */
package com.cyviren.travelbrochures.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.web.WebViewUtils;

import org.apache.cordova.engine.SystemWebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;

/**
 * The system web view of a DPS web view: configured from its {@link DpsWebViewContext}, with the
 * JavaScript bridge and the {@link DpsSystemWebViewClient} installed.
 */
public class DpsSystemWebView extends SystemWebView {

    /**
     * Name under which the page scripts reach {@link DpsWebViewJavascriptInterface}.
     */
    public static final String JAVASCRIPT_INTERFACE_NAME = "DpsBridge";

    @Inject WebViewUtils _webViewUtils;

    private final DpsWebViewContext _webViewContext;
    /**
     * Copy-on-write, so listeners can be added or removed, even from inside a callback, while
     * onScrollChanged iterates over them.
     */
    private final List<DpsAbstractWebView.ScrollListener> _scrollListeners = new CopyOnWriteArrayList<DpsAbstractWebView.ScrollListener>();
    /**
     * Null until initEngine runs; getDpsWebViewClient returns null before that.
     */
    private DpsSystemWebViewClient _webViewClient = null;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public DpsSystemWebView(Context context, DpsWebViewContext webViewContext) {
        super(context);
        // Injection must come before the applyViewerConfig call below, which uses an injected
        // field.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _webViewContext = webViewContext;

        _webViewUtils.applyViewerConfig(this, true);
        // Both follow scaleContentToFit: when it is on, the page is laid out at its viewport width
        // and zoomed out to fit the screen.
        getSettings().setLoadWithOverviewMode(webViewContext.scaleContentToFit());
        getSettings().setUseWideViewPort(webViewContext.scaleContentToFit());
        if (webViewContext.useTransparentBackground()) {
            setBackgroundColor(Color.TRANSPARENT);
        }

        addJavascriptInterface(new DpsWebViewJavascriptInterface(webViewContext.getCollectionContext(),
                webViewContext.getContentContext(), new JavascriptEventToViewerGesture(this),
                webViewContext.getWebViewId()), JAVASCRIPT_INTERFACE_NAME);
    }

    /**
     * Called by the engine's constructor: installs the client that serves this view's content.
     */
    public void initEngine(DpsSystemWebViewEngine engine) {
        _webViewClient = new DpsSystemWebViewClient(engine, _webViewContext.getCollectionContext(),
                _webViewContext.getContentContext(), _webViewContext.isMigrated());
        setWebViewClient(_webViewClient);
    }

    public boolean loadContent(String url) {
        if (url == null) {
            return false;
        }
        DpsLog.d(DpsLogCategory.WEBVIEW, "[%s] loadContent %s", _webViewContext.getWebViewId(), url);
        loadUrl(url);
        return true;
    }

    public void unloadContent() {
        stopLoading();
        // stopLoading cancels any load still in progress, and about:blank then replaces the old
        // page.
        loadUrl("about:blank");
    }

    public void addScrollListener(DpsAbstractWebView.ScrollListener scrollListener) {
        // Duplicates are ignored, so a listener is called once per scroll however often it is
        // added.
        if (!_scrollListeners.contains(scrollListener)) {
            _scrollListeners.add(scrollListener);
        }
    }

    public void removeScrollListener(DpsAbstractWebView.ScrollListener scrollListener) {
        _scrollListeners.remove(scrollListener);
    }

    /**
     * The client this view installed in {@link #initEngine}.
     */
    public DpsSystemWebViewClient getDpsWebViewClient() {
        return _webViewClient;
    }

    /**
     * Called by the client once a page and its bridge scripts are loaded.
     */
    public void onPageFinished() {
        _webViewContext.onPageFinished();
    }

    public DpsWebViewContext getWebViewContext() {
        return _webViewContext;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (DpsAbstractWebView.ScrollListener listener : _scrollListeners) {
            listener.onScrollChanged(l, t, oldl, oldt);
        }
        _webViewContext.onScrollChanged(l, t, oldl, oldt);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (_webViewContext.rejectOnTouchEvent(event)) {
            // Returning false leaves the event unconsumed and keeps it from the WebView's own
            // handling, so no scrolling, link taps or zooming happen.
            return false;
        }
        return super.onTouchEvent(event);
    }
}
