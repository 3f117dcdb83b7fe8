package com.cyviren.travelbrochures.webview;

/**
 * HtmlContract
 * When requesting WebView creation this class provides helper methods to make contracts with the
 * WebView.
 */
public interface IHtmlContract {
    /**
     * Is the viewer able to navigate to arbitrary URIs
     */
    boolean isViewerNavigationEnabled();
}
