package com.cyviren.travelbrochures.auth;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.google.common.base.Strings;
import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.analytics.AnalyticsTracker;
import com.cyviren.travelbrochures.chrome.ChromeAlertDialog;
import com.cyviren.travelbrochures.chrome.ChromeCustomization;
import com.cyviren.travelbrochures.chrome.ChromeStyleDescriptor;
import com.cyviren.travelbrochures.chrome.ChromeTextView;
import com.cyviren.travelbrochures.chrome.ChromeViewType;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.entitlement.EntitlementService;
import com.cyviren.travelbrochures.utils.DeviceUtils;
import com.cyviren.travelbrochures.utils.FontUtils;
import com.cyviren.travelbrochures.utils.HttpUtils;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;
import com.cyviren.travelbrochures.web.WebViewUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Modal dialog that shows the web authentication page in a web view.
 */
public class WebViewAuthenticationFragment extends DialogFragment {
    /**
     * Filled by the application graph inside the constructor, so these fields can be used from the
     * rest of the constructor body onward.
     */
    @Inject AnalyticsTracker _analyticsTracker;
    @Inject BackgroundExecutor _executor;
    @Inject DeviceUtils _deviceUtils;
    @Inject EntitlementService _entitlementService;
    @Inject HttpUtils _httpUtils;
    @Inject WebViewUtils _webViewUtils;
    @Inject ChromeCustomization _chromeCustomization;
    @Inject FontUtils _fontUtils;

    /**
     * Set in onCreateView; finishAuthentication reads it, so that method relies on the view having
     * been created.
     */
    protected WebView _webViewAuth = null;
    private ChromeTextView _closeButton = null;
    private LinearLayout _view = null;
    /**
     * Navigation-bar style read once in the constructor and possibly null; both the layout
     * background and the error alert use it.
     */
    private ChromeStyleDescriptor _ccsd = null;

    public WebViewAuthenticationFragment() {
        // Injection has to happen before the style lookup below, which calls _chromeCustomization.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.WebAuthenticationDialog);
        _ccsd = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.NAVIGATION_BAR_STYLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _view = (LinearLayout) inflater.inflate(R.layout.view_authentication_web_view, container);

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.WebAuthenticationDialog);

        // Each style part is optional: a null color or a null opacity leaves the layout's own
        // value in place.
        if (_ccsd != null) {
            if (_ccsd.backgroundColor != null)
                _view.setBackgroundColor(_ccsd.backgroundColor);
            if (_ccsd.backgroundOpacity != null)
                _view.setAlpha(_ccsd.backgroundOpacity);
        }


        _webViewAuth = (WebView) _view.findViewById(R.id.authentication_view);
        _webViewUtils.applyViewerConfig(_webViewAuth, true);
        _webViewAuth.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("aemm://auth")) {
                    finishAuthentication(url);
                    return true;
                }
                view.loadUrl(url);
                return true;
            }

            // These three error hooks only pass through to the default handling, so load failures
            // are not surfaced to the user from here.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }
        });


        // Loading starts as soon as the views are found, before the close button is wired.
        _webViewAuth.loadUrl(buildAuthenticationUrl());

        _closeButton = (ChromeTextView) _view.findViewById(R.id.auth_close);
        _closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing without state loss checks allows closing even after the host activity
                // has saved its state.
                dismissAllowingStateLoss();
            }
        });

        //Link the views with the chrome customization component.
        _chromeCustomization.registerViews(ChromeViewType.NAVIGATION_BAR_STYLE, _closeButton);

        return _view;
    }

    /**
     * Hides the web content at once, so nothing further of the page shows while the outcome is
     * handled.
     */
    private void finishAuthentication(String callbackUrl) {
        _webViewAuth.setVisibility(View.INVISIBLE);

        Uri uri = Uri.parse(callbackUrl);
        String errorCode = uri.getQueryParameter("errorCode");
        final String requestId = uri.getQueryParameter("requestId");

        // An absent or empty errorCode counts as success. With errorCode=error the alert shows and
        // an error is logged. With errorCode=user_cancelled there is only an info log and no
        // alert. Any other non-empty code shows the alert and is logged as unknown.
        if (! Strings.isNullOrEmpty(errorCode)) {
            final String errorMessage = uri.getQueryParameter("errorMessage");

            if ("user_cancelled".equals(errorCode)) {
                DpsLog.i(DpsLogCategory.AUTHENTICATION, "Web auth cancelled by user. %s: %s. RequestId: %s)", errorCode, errorMessage, requestId);
            } else {
                // The alert is attached to the host activity and uses the same navigation-bar
                // style; it is created before this dialog dismisses below.
                new ChromeAlertDialog(this.getActivity(), _ccsd, _fontUtils)
                        .setMessage(R.string.authenticationWebError)
                        .setPositiveButton(R.string.alert_ok, null).create().show();

                if ("error".equals(errorCode)) {
                    DpsLog.e(DpsLogCategory.AUTHENTICATION, "Web auth error. %s: %s. RequestId: %s)", errorCode, errorMessage, requestId);
                } else {
                    DpsLog.e(DpsLogCategory.AUTHENTICATION, "Unknown web auth error. %s: %s. RequestId: %s)", errorCode, errorMessage, requestId);
                }
            }
        } else {
            DpsLog.i(DpsLogCategory.AUTHENTICATION, "Web auth success. RequestId: %s)", requestId);
        }

        // The dialog closes on every outcome, whether success, error or cancellation.
        this.dismissAllowingStateLoss();

        // Entitlements are refreshed after every callback, including a cancelled one. The work
        // runs on the background executor, and an IOException from the project-info refresh is
        // only logged.
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                _entitlementService.clearNonEntitlements();
                try {
                    _entitlementService.refreshProjectInfo();
                } catch (IOException e) {
                    DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Integrators refresh failed");
                }
            }
        });
    }

    protected String buildAuthenticationUrl() {
        // Keys name the variables that the base URL template can reference. redirectUrl is itself
        // a template whose query carries the three parameters that finishAuthentication reads
        // back.
        Map<String, String> vars = new HashMap<String, String>();
        vars.put("uuid", _analyticsTracker.getDeviceId());
        vars.put("bundleVersion", _deviceUtils.getMarketingVersion());
        vars.put("bundleId", _entitlementService.getBundleId());
        vars.put("redirectUrl", "aemm://auth{?errorCode,errorMessage,requestId}");

        return _httpUtils.expandTemplates(_entitlementService.getWebAuthenticationBaseURL(), vars);
    }

    /**
     * Presents the web authentication fragment
     */
    public static void showAuthenticationDialog(Activity activity) {
        // If the activity is null, or it returns no fragment manager, the call does nothing.
        FragmentManager fm = (activity == null) ? null : activity.getFragmentManager();

        if (fm != null) {
            String fragmentTag = "WebViewAuthenticationFragment";
            Fragment existingFragment = fm.findFragmentByTag(fragmentTag);
            // The tag lookup prevents a second dialog from stacking over a visible one.
            // executePendingTransactions commits the show immediately, so a later call in the same
            // pass finds the fragment by its tag.
            if (existingFragment == null) {
                WebViewAuthenticationFragment overlayFragment = new WebViewAuthenticationFragment();
                overlayFragment.show(fm, fragmentTag);
                fm.executePendingTransactions();
            }
        }
    }
}
