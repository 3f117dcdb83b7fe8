/*
 * Cordova web view client that adapts page loading to the app's content model. Each URL is first
 * rewritten through the shared-resource rules of the dynamic content, then checked for
 * resolvability. "navto" and "goto" schemes are posted to the collection's NavigationController on
 * the UI thread. Requests are answered in order by Cordova, by bundled plugin JavaScript assets,
 * or by converted shared resources read from local files. Bridge scripts from the assets are
 * injected when a page starts and finishes, and the first and current zoom scale are recorded for
 * callers. The constructor needs the application graph to inject its fields before it reads any of
 * them.
 */
package com.cyviren.travelbrochures.webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.google.common.io.Closer;
import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.collectionview.CollectionContext;
import com.cyviren.travelbrochures.collectionview.DynamicContentContext;
import com.cyviren.travelbrochures.collectionview.controller.NavigationController;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.utils.DeviceUtils;
import com.cyviren.travelbrochures.utils.ExtensibilityUtils;
import com.cyviren.travelbrochures.utils.NetworkUtils;
import com.cyviren.travelbrochures.utils.SharedResourceUtils;
import com.cyviren.travelbrochures.utils.UriUtils;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;

import javax.inject.Inject;

import org.apache.cordova.engine.SystemWebViewClient;

/**
 * Any of the two context arguments may be null: a null content context turns on extensibility and
 * disables shared-resource conversion, and a null collection context disables navto/goto handling
 * in shouldOverrideUrlLoading.
 */
public class DpsSystemWebViewClient extends SystemWebViewClient {

    // Scale factor reported by the first scale change; NaN until then.
    private float _initialScaleFactor = Float.NaN;

    // Current scale factor of the view.
    private float _scaleFactor = Float.NaN;

    // Whether extensibility is enabled for the current content
    private final boolean _extensibilityEnabled;

    private final CollectionContext _collectionContext;
    private final DynamicContentContext _contentContext;
    private final boolean _isMigrated;

    // Injected dependencies
    @Inject NetworkUtils _networkUtils;
    @Inject SharedResourceUtils _sharedResourceUtils;
    @Inject DpsPluginJSInterceptor _dpsPluginJSInterceptor;
    @Inject ExtensibilityUtils _extensibilityUtils; 
    @Inject ThreadUtils _threadUtils;
    @Inject DeviceUtils _deviceUtils;
    
    public DpsSystemWebViewClient(DpsSystemWebViewEngine dpsSystemWebViewEngine, CollectionContext collectionContext, DynamicContentContext contentContext, boolean isMigrated) {
        super(dpsSystemWebViewEngine);
        // Injection has to come before the next lines, which read _extensibilityUtils and
        // _deviceUtils; without it both would still be null.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    	_collectionContext = collectionContext;
        _contentContext = contentContext;
        _isMigrated = isMigrated;
        // With no content context there is no content to test, so extensibility defaults to
        // enabled.
        _extensibilityEnabled = _contentContext != null ? _extensibilityUtils.isExtensibilityEnabled(_contentContext.getDynamicContent()) : true;
        
        // The scale starts at the device density, so getScaleFactor reports density until the
        // first onScaleChanged call.
        _scaleFactor = _deviceUtils.getDeviceDensity();
    }

    /**
     * Returning true stops the WebView from loading the URL. An unresolvable converted URI is
     * always blocked; otherwise Cordova decides only when extensibility is on, and with it off the
     * result stays false.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean res = false;

        Uri newUri = Uri.parse(url);
        if (_contentContext != null) {
            newUri = _sharedResourceUtils.convertSharedResourceUri(
                    _contentContext.getDynamicContent(), _contentContext.getSharedResources(), Uri.parse(url));
        }

        // Check if the specified url is resolvable, if not set the result to true. 
        if (!UriUtils.isResolvableUri(newUri, _networkUtils)) {
            res = true;
        } else if (_extensibilityEnabled) {
            res = super.shouldOverrideUrlLoading(view, newUri.toString());
        }

        // Hand navto/goto links to the navigation controller
        if (!res && _collectionContext != null) {
            final NavigationController navController = _collectionContext.getNavigationController();

            // The scheme is taken from the original URL, not from the shared-resource conversion.
            final Uri uriToOverride = Uri.parse(url);
            if ("navto".equalsIgnoreCase(uriToOverride.getScheme())) {
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        navController.handleNavToUri(uriToOverride);
                    }
                });
                res = true;
            }

            if ("goto".equalsIgnoreCase(uriToOverride.getScheme())) {
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        navController.handleGoToUri(uriToOverride);
                    }
                });
                res = true;
            }
        }

        DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading %b for: %s", res, url);

        return res;
    }

    // Overridden so that references to shared resources in the html are
    // served from their converted URIs.
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String request) {
        // A null response lets the WebView fetch the request itself.
        WebResourceResponse response = null;

        if (_extensibilityEnabled) {
        	// Let Cordova answer the request first.
            response =  super.shouldInterceptRequest(view, request);

            // Cordova responded to the request
            if (response != null) {
                return response;
            }

            // The extension is read from the request URL; only ".js" requests are candidates for
            // plugin asset serving.
            String ext = MimeTypeMap.getFileExtensionFromUrl(request);

        	// Otherwise try to serve plugin JS files from the app assets.
            if (ext.equalsIgnoreCase("js")) {
            
                // A null path means the request is not a known plugin script, so handling falls
                // through to the content context.
                String fileName = _dpsPluginJSInterceptor.getPluginJSAssetPath(request);

                if (fileName != null) {
                    try {
                        String mimeType = _sharedResourceUtils.getMimeType(fileName);

                        // Open the asset and serve it as UTF-8.
                        InputStream is = view.getContext().getAssets().open(fileName);

                        // Return the data to the system.
                        return new WebResourceResponse(mimeType, "UTF-8", is);
                    } catch (IOException e) {
                        // A missing or unreadable asset is only logged, and the request continues
                        // to the shared-resource handling below.
                        DpsLog.e(DpsLogCategory.PLUGIN, "%s is NOT loaded", fileName);
                    }
                }
            }
        }
        // Without a content context there is nothing to convert, so the WebView handles the
        // request, including navto/goto URLs.
        if (_contentContext == null) {
            DpsLog.e(DpsLogCategory.WEBVIEW, "shouldInterceptRequest invalid ContentElement type.");
            return null;
        }

        final NavigationController navController = _collectionContext.getNavigationController();
        final Uri uri = Uri.parse(request);

        // Unlike shouldOverrideUrlLoading, dispatching navto/goto here does not end the method;
        // the request still goes through conversion below.
        if ("navto".equalsIgnoreCase(uri.getScheme())) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    navController.handleNavToUri(uri);
                }
            });
        }

        if ("goto".equalsIgnoreCase(uri.getScheme())) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    navController.handleGoToUri(uri);
                }
            });
        }

        Uri newUri = _sharedResourceUtils.convertSharedResourceUri(_contentContext.getDynamicContent(),
                _contentContext.getSharedResources(), uri);

        // This compares object identity, so only a Uri instance different from the one parsed
        // above counts as converted and is served from disk.
        if (newUri != uri) {
            // Serve the converted shared resource from its local file.
            String mimeType = _sharedResourceUtils.getMimeType(newUri.toString());
            try {
                // The converted URI's path is used directly as a local file path.
                File file = new File(newUri.getPath());
                InputStream is = new BufferedInputStream(new FileInputStream(file));
                if (is != null) {
                    response = new WebResourceResponse(mimeType, "UTF-8", is);
                }
            } catch (FileNotFoundException e) {
                DpsLog.e(DpsLogCategory.WEBVIEW, "shouldInterceptRequest file not found: %s", newUri.toString());
            }
        }

        // Add a 'Cache-Control' header to the response to prevent caching of the served resource.
        if (null != response && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                HashMap<String, String> headersMap = new HashMap<String, String>();
                headersMap.put("Cache-Control", "no-store, no-cache, must-revalidate, max-age=0");
                response.setResponseHeaders(headersMap);
            } catch (IllegalStateException e) {
                DpsLog.e(DpsLogCategory.WEBVIEW, e, "Unable to set response header to prevent resource caching.");
            }
        }

        return response;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The error is logged before Cordova's own handling runs.
        DpsLog.e(DpsLogCategory.WEBVIEW, "Received Error [\"%d: %s\"] for url: %s", errorCode, description, failingUrl);
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        // Inject the early adobe event bridge js file for migrated content.
        if (!url.equals("about:blank")) {
            DpsLog.d(DpsLogCategory.WEBVIEW, "onPageStarted for url: %s", url);

            if (_isMigrated) {
                String jsPath = (_isMigrated ? "webview_migrated" : "webview_jupiter")
                        + File.separator + "adobe_event_bridge_early.js";
                // readFile returns null when the asset cannot be read; the result is injected as
                // is.
                String earlyJs = readFile(view, jsPath);
                injectJavascript(view, earlyJs);
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // inject adobe js to bridge between DPS shell and publish js.
        DpsLog.d(DpsLogCategory.WEBVIEW, "onPageFinished for url: %s", url);

        // Three scripts are injected in a fixed order: the event bridge first, then the DOM
        // walker, then the shared new-windows script. The asset folder depends on whether the
        // content is migrated. The view is notified only after all three have been evaluated.
        if (!url.equals("about:blank")) {
            // load android assets
            String assetDir = _isMigrated ? "webview_migrated" : "webview_jupiter";
            String jsPath = assetDir + File.separator + "adobe_event_bridge.js";
            String eventBridgeJs = readFile(view, jsPath);
            injectJavascript(view, eventBridgeJs);

            jsPath = assetDir + File.separator + "adobedps_walk_dom_elements.js";
            String walkDomJs = readFile(view, jsPath);
            injectJavascript(view, walkDomJs);

            jsPath = "webview_shared/adobedps_new_windows.js";
            String newWindowsJs = readFile(view, jsPath);
            injectJavascript(view, newWindowsJs);

            ((DpsSystemWebView) view).onPageFinished();
        }
    }
    
    /**
     * The call is guarded in JavaScript, so pages without a window.onAppear handler are left
     * unchanged.
     */
    public void dispatchOnAppear(WebView view) {
        String js = "(function() {\n" + 
                "    if (window.onAppear) { window.onAppear(); }\n" + 
                "})();";
        injectJavascript(view, js);
    }

    /**
     * Same guard as dispatchOnAppear, calling window.onDisappear only when the page defines it.
     */
    public void dispatchOnDisappear(WebView view) {
        String js = "(function() {\n" + 
                "    if (window.onDisappear) { window.onDisappear(); }\n" + 
                "})();";
        injectJavascript(view, js);
    }
    
    /**
     * The first call fixes the initial scale. For example, calls (2.0, 2.5) then (2.5, 3.0) leave
     * _initialScaleFactor at 2.5 and _scaleFactor at 3.0.
     */
    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        DpsLog.d(DpsLogCategory.WEBVIEW, "[%s] DpsSystemWebViewClient onScaleChanged(%s, %s) _initialScaleFactor = %s", hashCode(), oldScale, newScale, _initialScaleFactor);

        if (Float.isNaN(_initialScaleFactor)) {
            _initialScaleFactor = newScale;
        }

        _scaleFactor = newScale;
    }
    
    public float getScaleFactor() {
        return _scaleFactor;
    }

    public float getInitialScaleFactor() {
        // Before any scale change the initial scale is still NaN, so the device density is
        // returned instead.
        return Float.isNaN(_initialScaleFactor) ? _deviceUtils.getDeviceDensity() : _initialScaleFactor;
    }
    
    // Helper method to inject javascript from the given jsString argument
    private void injectJavascript(WebView webView, String jsString) {
        // The null callback discards whatever value the script evaluates to.
        webView.evaluateJavascript(jsString,null);
    }

    /**
     * Reads a bundled asset as UTF-8 text. The Closer closes the asset stream on both success and
     * failure, and any error from closing is ignored. Returns null when the asset cannot be opened
     * or read.
     */
    private String readFile(WebView webview, String filePath) {
        String fileAsString = null;
        Closer closer = Closer.create();
        try {
            InputStream is = closer.register(webview.getContext().getAssets().open(filePath));
            final Reader reader = new InputStreamReader(is, Charsets.UTF_8);
            fileAsString = CharStreams.toString(reader);
        } catch (IOException e) {
            DpsLog.e(DpsLogCategory.WEBVIEW, e, "Cannot read %s", filePath);
        } finally {
            try {
                closer.close();
            } catch (IOException e) {
            }
        }
        return fileAsString;
    }
}
