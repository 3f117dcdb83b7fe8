/*
 * Tracks whether the HUD is shown and whether it is locked, and applies that to the app bar view
 * found inside the drawer layout. show, hide and toggle only call applyVisibility when the flag
 * really changes. Until setCollectionDrawerLayout supplies a layout, those changes are only
 * recorded; the layout then receives the current state at once. setActionBarMenu stores the menu
 * and refreshes the search item from the current publication. After onDestroy drops both
 * references, later visibility changes and updateSearch calls no longer touch any view.
 */
package com.cyviren.travelbrochures.collectionview.controller;

import android.app.SearchManager;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.analytics.SearchEvents;
import com.cyviren.travelbrochures.analytics.metrics.ReferralMetrics;
import com.cyviren.travelbrochures.auth.AuthenticationModel;
import com.cyviren.travelbrochures.chrome.ChromeCustomization;
import com.cyviren.travelbrochures.collectionview.view.CollectionDrawerLayout;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.entitlement.EntitlementService;
import com.cyviren.travelbrochures.model.Publication;
import com.cyviren.travelbrochures.model.joins.UnversionedReference;
import com.cyviren.travelbrochures.utils.DeviceUtils;
import com.cyviren.travelbrochures.utils.FontUtils;
import com.cyviren.travelbrochures.utils.NetworkUtils;
import com.cyviren.travelbrochures.utils.PreferencesService;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;
import com.cyviren.travelbrochures.utils.factories.ViewFactory;

/**
 * The heads-up display of the collection activity: the app bar with the toolbar and its menu. A
 * tap toggles it; while locked (drawer open, action mode) it stays shown.
 */
public class HudViewController {
    /**
     * Supplies the search system service and the component name that updateSearch needs.
     */
    private final AppCompatActivity _activity;
    private final ThreadUtils _threadUtils;
    private final ReferralMetrics _referralMetrics;
    private final BackgroundExecutor _executor;
    private final NetworkUtils _networkUtils;
    private final EntitlementService _entitlementService;
    private final AuthenticationModel _authenticationModel;
    private final ViewFactory _viewFactory;
    private final PreferencesService _preferencesService;
    private final DeviceUtils _deviceUtils;
    private final SearchEvents _searchEvents;
    private final FontUtils _fontUtils;
    private final ChromeCustomization _chromeCustomization;

    private CollectionDrawerLayout _drawerLayout;
    private Menu _actionBarMenu;
    /**
     * Starts true, so the app bar shows when the layout is first set unless hide ran earlier.
     */
    private boolean _visible = true;
    /**
     * Only hide checks this flag; show, lockShown and a toggle into the shown state all work
     * regardless.
     */
    private boolean _locked = false;

    public HudViewController(AppCompatActivity activity, ThreadUtils threadUtils, ReferralMetrics referralMetrics,
                             BackgroundExecutor executor, NetworkUtils networkUtils, EntitlementService entitlementService,
                             AuthenticationModel authenticationModel, ViewFactory viewFactory,
                             PreferencesService preferencesService, DeviceUtils deviceUtils, SearchEvents searchEvents,
                             FontUtils fontUtils, ChromeCustomization chromeCustomization) {
        _activity = activity;
        _threadUtils = threadUtils;
        _referralMetrics = referralMetrics;
        _executor = executor;
        _networkUtils = networkUtils;
        _entitlementService = entitlementService;
        _authenticationModel = authenticationModel;
        _viewFactory = viewFactory;
        _preferencesService = preferencesService;
        _deviceUtils = deviceUtils;
        _searchEvents = searchEvents;
        _fontUtils = fontUtils;
        _chromeCustomization = chromeCustomization;
    }

    public void setCollectionDrawerLayout(CollectionDrawerLayout drawerLayout) {
        _drawerLayout = drawerLayout;
        // Applies the flag now, because show or hide calls made before a layout existed changed
        // only the field.
        applyVisibility();
    }

    /**
     * The menu of the toolbar (share, refresh), which lives in the app bar the HUD shows and hides.
     */
    public void setActionBarMenu(Menu menu) {
        _actionBarMenu = menu;
        // Refreshes right away, since updateSearch returns early while the menu is null.
        updateSearch();
    }

    /**
     * The search field shows when the publication allows search; a query it submits comes back to
     * the activity as a search intent.
     */
    public void updateSearch() {
        MenuItem searchItem = _actionBarMenu != null ? _actionBarMenu.findItem(R.id.search_button) : null;
        if (searchItem == null) {
            return;
        }
        UnversionedReference<Publication> publicationReference = MainApplication.getPublication();
        Publication publication = publicationReference != null ? publicationReference.getCurrent() : null;
        // Search shows only when there is a current publication that is not a shell and has search
        // enabled. A missing reference or a missing current publication hides the item.
        boolean searchEnabled = publication != null && !publication.isShell() && publication.isSearchEnabled();
        searchItem.setVisible(searchEnabled);
        // setSearchableInfo is only called for a support SearchView, using the searchable
        // configuration registered for this activity's component.
        if (searchEnabled && searchItem.getActionView() instanceof SearchView) {
            SearchManager searchManager = (SearchManager) _activity.getSystemService(Context.SEARCH_SERVICE);
            ((SearchView) searchItem.getActionView()).setSearchableInfo(searchManager.getSearchableInfo(_activity.getComponentName()));
        }
    }

    public boolean isVisible() {
        return _visible;
    }

    public void show() {
        // Returns without logging or touching the view when the HUD is already shown.
        if (!_visible) {
            _visible = true;
            applyVisibility();
        }
    }

    /**
     * Hides the HUD unless it is locked shown.
     */
    public void hide() {
        // While locked, _visible stays true and nothing is applied.
        if (_visible && !_locked) {
            _visible = false;
            applyVisibility();
        }
    }

    public void toggle() {
        // Example: visible and locked, toggle calls hide, which does nothing, so a tap leaves the
        // HUD shown.
        if (_visible) {
            hide();
        } else {
            show();
        }
    }

    /**
     * Shows the HUD and keeps it shown until unlock.
     */
    public void lockShown() {
        // Sets the lock first; show then reveals the HUD only if an earlier hide had hidden it.
        _locked = true;
        show();
    }

    public void unlock() {
        // Unlocking does not hide the HUD; it stays shown until the next hide or toggle.
        _locked = false;
    }

    public boolean isLocked() {
        return _locked;
    }

    private void applyVisibility() {
        // Without a layout the flag is kept and applied later by setCollectionDrawerLayout.
        if (_drawerLayout == null) {
            return;
        }
        DpsLog.v(DpsLogCategory.VIEW_CONTROLLER, "HUD visible: %b", _visible);
        View appBar = _drawerLayout.findViewById(R.id.app_bar_layout);
        if (appBar != null) {
            // GONE, unlike INVISIBLE, also takes the app bar out of the layout, so it no longer
            // occupies space.
            appBar.setVisibility(_visible ? View.VISIBLE : View.GONE);
        }
    }

    public void onDestroy() {
        // After this, both applyVisibility and updateSearch return early until a new layout and
        // menu are set.
        _drawerLayout = null;
        _actionBarMenu = null;
    }
}
