package com.cyviren.travelbrochures.webview;

import android.view.View;
import android.view.ViewGroup;

/**
 * The Cordova engine of a DPS web view, as its owner sees it. Implemented by
 * {@link DpsSystemWebViewEngine}; getView and destroy come from the Cordova engine.
 */
public interface DpsCordovaWebViewEngine {

    View getView();

    /**
     * Starts loading the given URL. True when the load was started.
     */
    boolean loadContent(String url);

    void unloadContent();

    void onResume();

    void onPause();

    void setLayoutParams(ViewGroup.LayoutParams layoutParams);

    void addScrollListener(DpsAbstractWebView.ScrollListener scrollListener);

    void removeScrollListener(DpsAbstractWebView.ScrollListener scrollListener);

    DpsSystemWebViewClient getWebViewClient();

    void destroy();
}
