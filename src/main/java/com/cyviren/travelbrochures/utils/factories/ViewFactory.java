/*
 * Singleton that builds the app's views and the collection fragment. Most methods inflate a layout
 * resource through a LayoutInflater and cast its root to the expected view class, and several then
 * finish setup by handing the new view services held in this object. Those ten fields are filled
 * by field injection after construction, so any method that reads them needs an injected instance
 * rather than one made with new. createCollectionDrawerLayout also sizes margins around the status
 * and navigation bars, and createCollectionFragment either restores a saved fragment or adds a new
 * one.
 */
package com.cyviren.travelbrochures.utils.factories;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.analytics.CollectionEvents;
import com.cyviren.travelbrochures.auth.AuthenticationModel;
import com.cyviren.travelbrochures.browseview.view.BrowseView;
import com.cyviren.travelbrochures.browseview.view.HtmlCardView;
import com.cyviren.travelbrochures.browseview.view.ImageCardView;
import com.cyviren.travelbrochures.browseview.view.UpdatePill;
import com.cyviren.travelbrochures.chrome.ChromeCustomization;
import com.cyviren.travelbrochures.chrome.ChromeStyleDescriptor;
import com.cyviren.travelbrochures.chrome.ChromeViewType;
import com.cyviren.travelbrochures.collectionview.CollectionFragment;
import com.cyviren.travelbrochures.collectionview.paywall.PaywallView;
import com.cyviren.travelbrochures.collectionview.pinning.PinManager;
import com.cyviren.travelbrochures.collectionview.pinning.PinView;
import com.cyviren.travelbrochures.collectionview.view.ArticleView;
import com.cyviren.travelbrochures.collectionview.view.CollectionDrawerLayout;
import com.cyviren.travelbrochures.collectionview.view.CollectionView;
import com.cyviren.travelbrochures.collectionview.view.EntityView;
import com.cyviren.travelbrochures.collectionview.view.SplashScreenView;
import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.content.ScrollView2D;
import com.cyviren.travelbrochures.entitlement.EntitlementService;
import com.cyviren.travelbrochures.model.Collection;
import com.cyviren.travelbrochures.model.ContentElement;
import com.cyviren.travelbrochures.model.enums.Orientation;
import com.cyviren.travelbrochures.purchasing.PurchasingService;
import com.cyviren.travelbrochures.utils.DeviceUtils;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ViewFactory {

    /**
     * These are set by injection after the constructor runs; createPaywallView, createUpdatePill,
     * createPinView and createCollectionDrawerLayout read them.
     */
    @Inject EntitlementService _entitlementService;
    @Inject AuthenticationModel _authModel;
    @Inject ThreadUtils _threadUtils;
    @Inject BackgroundExecutor _executor;
    @Inject SettingsService _settingsService;
    @Inject PinManager _pinManager;
    @Inject CollectionEvents _collectionEvents;
    @Inject PurchasingService _purchasingService;
    @Inject DeviceUtils _deviceUtils;
    @Inject ChromeCustomization _chromeCustomization;

    @Inject
    public ViewFactory() {

    }

    /**
     * Inflating with no root means the layout's own layout_ attributes are not turned into layout
     * params and the view is not attached, so the caller must add it to a parent; a root element
     * that is not a ScrollView2D makes the cast throw ClassCastException.
     */
    public ScrollView2D createScrollView(Activity activity) {
        final LayoutInflater layoutInflater =
                (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return (ScrollView2D) layoutInflater.inflate(R.layout.view_scrollview2d, null /* root */);
    }

    /**
     * Passing a non-null container without attachToRoot adds the inflated overlay to container;
     * the return value is ignored, so callers reach the overlay's views through container.
     */
    public void inflateVideoOverlayView(Context context, ViewGroup container) {
        final LayoutInflater layoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.video_overlay, container);
    }

    /**
     * This inflates the same way as inflateVideoOverlayView, appending the controls layout to
     * container.
     */
    public void inflateVideoControls(Context context, ViewGroup container) {
        final LayoutInflater layoutInflater =
                (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.video_controls, container);
    }

    /**
     * This is a detached inflation, and the fullscreen video layout's root must be a ViewGroup for
     * the cast to succeed.
     */
    public ViewGroup createFullscreenVideoView(Activity activity) {
        final LayoutInflater layoutInflater =
                (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return (ViewGroup) layoutInflater.inflate(R.layout.activity_fullscreen_video,
                null /* root */);
    }

    /**
     * The view is built in code rather than inflated, so no layout resource is involved.
     */
    public ArticleView createArticleView(Activity activity) {
        return new ArticleView(activity);
    }

    /**
     * Creates a new {@link EntityView} from R.layout.view_browse_view_container.
     */
    public EntityView createBrowseView(Activity activity) {
        // Like createScrollView, this inflates with no root and leaves the view detached for the
        // caller to place.
        final LayoutInflater layoutInflater =
                (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return (EntityView) layoutInflater.inflate(R.layout.view_browse_view_container,
                null /* root */);
    }

    /**
     * Creates a new {@link SplashScreenView} from R.layout.view_splash_screen.
     */
    public SplashScreenView createSplashScreenView(Activity activity, ViewGroup parent) {
        final LayoutInflater layoutInflater =
                (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // parent is used only to build layout params from the XML root; attachToRoot false keeps
        // the splash screen out of parent until the caller adds it.
        final SplashScreenView splashScreen = (SplashScreenView) layoutInflater.inflate(
                R.layout.view_splash_screen,
                parent,
                false /* attachToRoot */);
        // The view is returned only after postConstruct has run, so callers receive it already set
        // up.
        splashScreen.postConstruct();
        return splashScreen;
    }

    /**
     * Creates a new {@link PaywallView} from R.layout.view_paywall.
     */
    public PaywallView createPaywallView(Activity activity, ViewGroup parent, Collection collection, ContentElement contentElement) {
        final LayoutInflater layoutInflater =
                (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final PaywallView paywallView = (PaywallView)layoutInflater.inflate(R.layout.view_paywall,
                parent, false /* attachToRoot */);

        // The paywall receives its collection and element plus eight of the injected services, so
        // this method needs an injected ViewFactory.
        paywallView.postConstruct(collection, contentElement, _entitlementService, _authModel,
                _threadUtils, _executor, _settingsService, _purchasingService, _deviceUtils, _chromeCustomization);
        return paywallView;
    }

    public UpdatePill createUpdatePill(Activity activity, ViewGroup parent) {
        final LayoutInflater layoutInflater =
                (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final UpdatePill updatePill = (UpdatePill)layoutInflater.inflate(R.layout.view_update_pill,
                parent, false /* attachToRoot */);
        // The pill is handed to ChromeCustomization under UPDATE_PILL_STYLE before the caller gets
        // it.
        _chromeCustomization.registerViews(ChromeViewType.UPDATE_PILL_STYLE, updatePill);
        return updatePill;
    }

    public PinView createPinView(Activity activity, ViewGroup parent) {
        final LayoutInflater layoutInflater =
                (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final PinView pinButton = (PinView)layoutInflater.inflate(R.layout.view_pin_button,
                parent, false /* attachToRoot */);

        // The pin button takes the style descriptor of NAVIGATION_BAR_STYLE, not of a type of its
        // own, so it shares the navigation bar's chrome style.
        final ChromeStyleDescriptor ccsd = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.NAVIGATION_BAR_STYLE);
        pinButton.postConstruct(_pinManager, _threadUtils, _collectionEvents, ccsd);
        return pinButton;
    }

    /**
     * The inflater comes from the parent's context, so no Activity argument is needed; parent
     * supplies the layout params, but the card is not attached.
     */
    public ImageCardView createImageCardView(ViewGroup parent) {
        final LayoutInflater layoutInflater =
                (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return (ImageCardView) layoutInflater.inflate(R.layout.image_card_view,
                parent, false /* attachToRoot*/ );
    }

    public HtmlCardView createHtmlCardView(BrowseView browseView) {
        return new HtmlCardView(browseView);
    }

    /**
     * LayoutInflater.from yields the same inflater service as the getSystemService lookups used
     * elsewhere here; the root is returned as a plain View without a cast.
     */
    public View createSpinningWheelCardView(ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        return layoutInflater.inflate(R.layout.spinning_wheel, parent, false/* attachToRoot*/);
    }

    /**
     *
     * Creates a new {@link CollectionView} from R.layout.fragment_collection.
     */
    public CollectionView createCollectionFragmentLayout(Activity activity) {
        // This is a detached inflation whose root must be a CollectionView.
        final LayoutInflater layoutInflater =
                (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return (CollectionView) layoutInflater.inflate(R.layout.fragment_collection,
                null /* root */);
    }

    /**
     *
     * Creates a new {@link CollectionDrawerLayout} from R.layout.activity_collection.
     */
    public CollectionDrawerLayout createCollectionDrawerLayout(Activity activity) {
        final LayoutInflater layoutInflater =
                (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated detached, so the margins set below on its children's layout
        // params take effect once the caller attaches it.
        CollectionDrawerLayout layout = (CollectionDrawerLayout) layoutInflater.inflate(R.layout.activity_collection,
                null /* root */);

        /** status bar spacer **/
        int statusBarHeight = _deviceUtils.getStatusBarHeight();

        // The drawer must sit directly in a DrawerLayout and the toolbar in an AppBarLayout for
        // these casts to hold. Both get a top margin equal to the status bar height; a height of
        // 24, for example, shifts each down by 24 so neither sits under the status bar.
        View drawer = layout.findViewById(R.id.drawer);
        DrawerLayout.LayoutParams drawerLayoutParams =
                (DrawerLayout.LayoutParams) drawer.getLayoutParams();
        drawerLayoutParams.topMargin = statusBarHeight;

        View appBar = layout.findViewById(R.id.toolbar);
        AppBarLayout.LayoutParams appBarLayoutParams =
                (AppBarLayout.LayoutParams) appBar.getLayoutParams();
        appBarLayoutParams.topMargin = statusBarHeight;

        /** soft navbar spacer **/
        if(Orientation.LANDSCAPE == _deviceUtils.getCurrentOrientation() && !MainApplication.isTablet()) {
            // Only a non-tablet in landscape takes this branch, which gives the app bar container
            // a right margin equal to the soft navigation bar width; exactly one of the two
            // navigation bar margins is ever set.
            View appBarContainer = layout.findViewById(R.id.app_bar_layout);
            FrameLayout.LayoutParams appBarContainerParams = (FrameLayout.LayoutParams) appBarContainer.getLayoutParams();
            appBarContainerParams.rightMargin = _deviceUtils.getSoftNavigationBarWidthInActivity(activity);
        } else {
            // Portrait on any device and landscape on a tablet both end here, reserving the
            // navigation bar height as a bottom margin on the drawer.
            drawerLayoutParams.bottomMargin = _deviceUtils.getSoftNavigationBarHeightInActivity(activity);
        }
        return layout;
    }

    /**
     * Restores the {@link CollectionFragment} saved under the given tag, or adds a new one
     * to R.id.collection_container.
     */
    public CollectionFragment createCollectionFragment(FragmentActivity activity,
        Bundle savedInstanceState, String fragmentTag) {
        // A null savedInstanceState means a fresh start, so a new fragment is added. Otherwise
        // fragmentTag is used as the bundle key to look up the saved fragment, and a new one is
        // added if that lookup returns null.
        CollectionFragment collectionFragment = null;
        if (savedInstanceState == null) {
            collectionFragment = addFragment(activity, fragmentTag);
        } else {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            collectionFragment =
                (CollectionFragment)fragmentManager.getFragment(savedInstanceState, fragmentTag);
            if (collectionFragment == null) {
                collectionFragment = addFragment(activity, fragmentTag);
            }
        }
        return collectionFragment;
    }

    /**
     * commit only schedules the transaction, so the returned fragment is not yet attached to
     * R.id.collection_container when this returns; commit also throws IllegalStateException if
     * called after the activity has saved its state.
     */
    private CollectionFragment addFragment(FragmentActivity activity, String fragmentTag) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // fragmentTag is also the transaction tag, so findFragmentByTag with the same string can
        // locate this fragment later.
        CollectionFragment collectionFragment = new CollectionFragment();
        fragmentTransaction.add(R.id.collection_container, collectionFragment,
                fragmentTag);
        fragmentTransaction.commit();
        return collectionFragment;
    }
}
