/*
 * Controls how a WebView loads pages for in-app browsing. For dynamic content, navigation requests
 * and resource requests both first pass through SharedResourceUtils, which may map a URI to
 * another one. Navigation is left to the WebView only when UriUtils finds the resulting URI
 * resolvable, and mapped resource requests are served from local files. A flag shared by
 * onPageStarted and onPageFinished lets the page's window.onAppear hook run at most once per page
 * load.
 */
package com.cyviren.travelbrochures.webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.ContentElement;
import com.cyviren.travelbrochures.model.DynamicContent;
import com.cyviren.travelbrochures.model.SharedResource;
import com.cyviren.travelbrochures.utils.NetworkUtils;
import com.cyviren.travelbrochures.utils.SharedResourceUtils;
import com.cyviren.travelbrochures.utils.UriUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

public class InAppBrowserClient extends WebViewClient {
    @Inject NetworkUtils _networkUtils;
    @Inject SharedResourceUtils _sharedResourceUtils;
    /**
     * Starts true so the first load can dispatch onAppear. onPageStarted sets it back to true, and
     * onPageFinished clears it atomically.
     */
    private final AtomicBoolean _canDispatchOnAppear = new AtomicBoolean(true);
    private final ContentElement _contentElement;
    private final Map<String, SharedResource> _sharedResources;

    public InAppBrowserClient(ContentElement contentElement, Map<String, SharedResource> sharedResources) {
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _contentElement = contentElement;
        _sharedResources = sharedResources;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);

        // Only DynamicContent elements have shared resources to map; any other element keeps the
        // plainly parsed URI.
        if (_contentElement instanceof DynamicContent) {
            uri = _sharedResourceUtils.convertSharedResourceUri((DynamicContent)_contentElement, _sharedResources, Uri.parse(url));
        }

        boolean override = true;
        // Returning true stops the WebView from loading the URL, so unresolvable URIs are blocked
        // here. The check uses the mapped URI, but a false result lets the WebView load the
        // original url string in place.
        if (!UriUtils.isResolvableUri(uri, _networkUtils)) {
            DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading TRUE for: %s", url);
        }
        else {
            DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading FALSE for: %s", url);
            override = false;
        }

        return override;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse response = null;

        if (_contentElement instanceof DynamicContent) {
            Uri uri = Uri.parse(url);
            Uri sharedUri = _sharedResourceUtils.convertSharedResourceUri((DynamicContent)_contentElement, _sharedResources, uri);

            // This is a reference comparison: a different Uri object is taken to mean the URL was
            // mapped. If the utility returns the same instance, the request is not intercepted.
            if (sharedUri != uri) {
                String mimeType = _sharedResourceUtils.getMimeType(sharedUri.toString());
                try {
                    // The mapped URI's path is opened as a local file. If the file is missing, the
                    // error is logged and null is returned, which lets the WebView fetch the URL
                    // itself.
                    File file = new File(sharedUri.getPath());
                    InputStream fis = new FileInputStream(file);

                    if(fis != null) {
                        response = new WebResourceResponse(mimeType, "UTF-8", fis);
                    }
                } catch (FileNotFoundException e) {
                    DpsLog.e(DpsLogCategory.WEBVIEW, "shouldInterceptRequest file not found: %s", sharedUri.toString());
                }
            }
        }
        // Null means the request is not intercepted; this happens for non-dynamic content,
        // unmapped URLs and missing files.
        return response;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // compareAndSet lets only the first onPageFinished after a page start run the script, even
        // if the WebView reports the page finished more than once.
        if (_canDispatchOnAppear.compareAndSet(true, false)) {
            final String javascript = "(function() {\n" +
                "    if (window.onAppear) { window.onAppear(); }\n" +
                "})();";

            // The script calls window.onAppear only if the page defines it. The null callback
            // discards the script's result.
            view.evaluateJavascript(javascript, null);
        }
    }

    /**
     * Each page load allows onAppear to be dispatched again once the page finishes.
     */
    @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
        _canDispatchOnAppear.set(true);
    }
}
