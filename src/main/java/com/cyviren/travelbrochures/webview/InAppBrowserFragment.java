/*
 * Hosts one WebView that loads the URL stored in its arguments, keeps that page's history across
 * recreation, and offers a menu item that passes the current page to an external handler. Its
 * dependencies come from the application graph at construction, so they are set before any
 * lifecycle callback runs. onCreateView builds and configures the web view, then either restores
 * saved state or loads the argument URL. The later lifecycle callbacks forward to that same web
 * view, which is set to null once destroyed. goBack lets the host send the back key into page
 * history first.
 */
package com.cyviren.travelbrochures.webview;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.articlemodel.parser.OverlayType;
import com.cyviren.travelbrochures.chrome.ChromeCustomization;
import com.cyviren.travelbrochures.chrome.ChromeViewType;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.utils.ExternalIntentHandler;
import com.cyviren.travelbrochures.web.WebViewUtils;

import javax.inject.Inject;

/**
 * The in-app browser: one web view showing the URL given in the arguments ("url"). Its menu
 * offers to open the current page in the device browser.
 */
public class InAppBrowserFragment extends Fragment {

    /**
     * Bundle key that newInstance writes and onCreateView reads, but only on a first creation.
     */
    public static final String ARG_URL = "url";

    @Inject WebViewUtils _webViewUtils;
    @Inject ExternalIntentHandler _externalIntentHandler;
    @Inject WebViewClientFactory _webViewClientFactory;
    @Inject ChromeCustomization _chromeCustomization;

    /**
     * Non-null only between onCreateView and onDestroyView; onSaveInstanceState, the menu handler
     * and goBack check for null because they can run outside that span.
     */
    private WebView _webView = null;

    public InAppBrowserFragment() {
        // Filling the fields here covers both newInstance and the framework recreating the
        // fragment through this no-argument constructor.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    public static InAppBrowserFragment newInstance(String url) {
        InAppBrowserFragment fragment = new InAppBrowserFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is not called, and the open-externally item never
        // appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_in_app_browser, container, false);
        _webView = (WebView) view.findViewById(R.id.in_app_browser_web_view);
        _webViewUtils.applyViewerConfig(_webView, true);
        // The client gets no content element and no shared resources: this page is not tied to a
        // content item.
        _webView.setWebViewClient(_webViewClientFactory.createInAppBrowserClient(null, null));
        _chromeCustomization.registerGenericView(ChromeViewType.NAVIGATION_BAR_STYLE, view);

        // A saved bundle means recreation, so the web view's history is restored rather than the
        // argument URL being loaded again; the reader stays on the page they navigated to.
        if (savedInstanceState != null) {
            _webView.restoreState(savedInstanceState);
        } else {
            // A missing arguments bundle or URL is logged as null and leaves the view blank
            // instead of throwing.
            String url = getArguments() != null ? getArguments().getString(ARG_URL) : null;
            DpsLog.d(DpsLogCategory.WEBVIEW, "In-app browser opens %s", url);
            if (url != null) {
                _webView.loadUrl(url);
            }
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (_webView != null) {
            // Writes the web view's state into the bundle that onCreateView later passes to
            // restoreState.
            _webView.saveState(outState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        _webView.onResume();
    }

    @Override
    public void onPause() {
        _webView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The fragment can outlive its view and build a new one. Nulling the field after destroy
        // keeps later callbacks away from a destroyed web view.
        _webView.destroy();
        _webView = null;
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.in_app_browser, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled only when there is a page with a URL; otherwise the item falls through to the
        // default handling.
        if (item.getItemId() == R.id.in_app_browser_open_external && _webView != null && _webView.getUrl() != null) {
            _externalIntentHandler.handleUriWithAnalytics(Uri.parse(_webView.getUrl()), null, OverlayType.APPLICATION);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Goes back in the page history. False when there is no earlier page.
     */
    public boolean goBack() {
        // False both when the view is gone and when there is no earlier page, so the caller can
        // fall back to its own back handling.
        if (_webView != null && _webView.canGoBack()) {
            _webView.goBack();
            return true;
        }
        return false;
    }
}
