/*
 * Builds the paywall panel for one locked content element. After inflation, postConstruct stores
 * its services, wires the sign-in button and fills the offer list from the entitlement service's
 * current offers, then starts an offer refresh in the background. While the view is attached it
 * listens to the offers-changed signal and rebuilds the list on the UI thread, so refreshed offers
 * replace the first ones. Each offer button starts a purchase operation for its product id on the
 * background executor; the view itself never decides access.
 */
package com.cyviren.travelbrochures.collectionview.paywall;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.auth.AuthenticationModel;
import com.cyviren.travelbrochures.auth.NativeAuthenticationFragment;
import com.cyviren.travelbrochures.auth.WebViewAuthenticationFragment;
import com.cyviren.travelbrochures.chrome.ChromeCustomization;
import com.cyviren.travelbrochures.chrome.ChromeViewType;
import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.entitlement.EntitlementService;
import com.cyviren.travelbrochures.model.Collection;
import com.cyviren.travelbrochures.model.ContentElement;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationFactory;
import com.cyviren.travelbrochures.purchasing.PurchasingService;
import com.cyviren.travelbrochures.signal.Signal;
import com.cyviren.travelbrochures.utils.DeviceUtils;
import com.cyviren.travelbrochures.utils.DpsActivity;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;

import java.util.List;
import java.util.Map;

/**
 * The paywall over locked content: a buy button per store offer for the collection's products
 * (none without a store), and a sign-in button when the project has sign-in and the user is
 * signed out. Whether the content opens stays with the entitlements; this view only starts
 * purchases and sign-ins.
 */
public class PaywallView extends LinearLayout {

    private Collection _collection;
    private ContentElement<?> _contentElement;
    private EntitlementService _entitlementService;
    private AuthenticationModel _authenticationModel;
    private ThreadUtils _threadUtils;
    private BackgroundExecutor _executor;
    private PurchasingService _purchasingService;

    private LinearLayout _offersView;
    private TextView _noOffersView;
    private Button _signInButton;

    /**
     * The signal may dispatch on any thread, so the rebuild is posted to the UI thread; the
     * product ids passed along go unused, because showOffers reads all offers again.
     */
    private final Signal.Handler<List<String>> _offersChangedHandler = new Signal.Handler<List<String>>() {
        @Override
        public void onDispatch(List<String> productIds) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showOffers();
                }
            });
        }
    };

    /**
     * Inflation constructor; every field stays null until postConstruct has run.
     */
    public PaywallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called once by ViewFactory after inflation. purchasingService is null without a store.
     */
    public void postConstruct(Collection collection, ContentElement contentElement, EntitlementService entitlementService,
            AuthenticationModel authenticationModel, ThreadUtils threadUtils, BackgroundExecutor executor,
            SettingsService settingsService, PurchasingService purchasingService, DeviceUtils deviceUtils,
            ChromeCustomization chromeCustomization) {
        _collection = collection;
        _contentElement = contentElement;
        _entitlementService = entitlementService;
        _authenticationModel = authenticationModel;
        _threadUtils = threadUtils;
        _executor = executor;
        _purchasingService = purchasingService;

        _offersView = (LinearLayout) findViewById(R.id.paywall_offers);
        _noOffersView = (TextView) findViewById(R.id.paywall_no_offers);
        _signInButton = (Button) findViewById(R.id.paywall_sign_in);
        _signInButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = getActivity();
                // The authentication model decides which sign-in dialog opens; both get the
                // activity found by walking the context chain.
                if (_authenticationModel.isAuthenticationUsingWebView()) {
                    WebViewAuthenticationFragment.showAuthenticationDialog(activity);
                } else {
                    NativeAuthenticationFragment.showAuthenticationDialog(activity);
                }
            }
        });
        // Lets the chrome customization style this view like the navigation bar.
        chromeCustomization.registerGenericView(ChromeViewType.NAVIGATION_BAR_STYLE, this);

        // Shows the offers already known before the refresh, so the panel is not empty while it
        // runs.
        showOffers();
        // Without a store there is nothing to refresh; the result comes back through the
        // offers-changed signal, which reaches this view only while it is attached.
        if (_purchasingService != null && _contentElement != null) {
            try {
                MainApplication.getApplication().getApplicationGraph().get(OperationFactory.class)
                        .createRefreshOffersOperation(_contentElement).start(_executor);
            } catch (Operation.DoubleStartException e) {
                // A second start of the same operation is logged and otherwise ignored.
                DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Offer refresh started twice");
            }
        }
    }

    /**
     * Shows the sign-in button only while it can help.
     */
    public void updateAuthenticationState() {
        // Example: a project with sign-in and a signed-out user shows the button; a signed-in
        // user, or a project without sign-in, hides it.
        boolean canSignIn = _authenticationModel.hasAuthentication() && !_authenticationModel.isSignedIn();
        _signInButton.setVisibility(canSignIn ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching can happen before postConstruct, while the service is still null; then no
        // handler is added.
        if (_entitlementService != null) {
            _entitlementService.getOffersChangedSignal().add(_offersChangedHandler);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Mirrors the add in onAttachedToWindow, so a detached paywall gets no more offer updates.
        if (_entitlementService != null) {
            _entitlementService.getOffersChangedSignal().remove(_offersChangedHandler);
        }
        super.onDetachedFromWindow();
    }

    private void showOffers() {
        // Clearing first keeps repeated calls from stacking duplicate buttons.
        _offersView.removeAllViews();
        // The map goes from product id to the text shown on its buy button; with no collection
        // there are no offers.
        Map<String, String> offers = _collection == null ? null : _entitlementService.getOffers(_collection.getProductIds());
        // Example: a null or empty map shows only the "no offers" text; two entries hide it and
        // add two buttons, in the map's iteration order.
        if (offers == null || offers.isEmpty()) {
            _noOffersView.setVisibility(View.VISIBLE);
            return;
        }
        _noOffersView.setVisibility(View.GONE);
        for (final Map.Entry<String, String> offer : offers.entrySet()) {
            Button button = new Button(getContext());
            button.setText(getContext().getString(R.string.paywall_buy, offer.getValue()));
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The entry is final, so each listener keeps its own product id.
                    purchase(offer.getKey());
                }
            });
            _offersView.addView(button);
        }
    }

    private void purchase(String productId) {
        Activity activity = getActivity();
        // A purchase needs a DpsActivity and a content element; otherwise the tap does nothing.
        if (!(activity instanceof DpsActivity) || _contentElement == null) {
            return;
        }
        try {
            MainApplication.getApplication().getApplicationGraph().get(OperationFactory.class)
                    .createPurchaseOperation(_contentElement, productId, (DpsActivity) activity).start(_executor);
        } catch (Operation.DoubleStartException e) {
            DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Purchase of %s started twice", productId);
        }
    }

    /**
     * Walks the wrapped contexts until it reaches an Activity, since the view's context may wrap
     * one; returns null when there is none.
     */
    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
