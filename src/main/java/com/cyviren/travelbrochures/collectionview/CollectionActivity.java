package com.cyviren.travelbrochures.collectionview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.analytics.AnalyticsTracker;
import com.cyviren.travelbrochures.analytics.CollectionEvents;
import com.cyviren.travelbrochures.analytics.SearchEvents;
import com.cyviren.travelbrochures.analytics.metrics.ReferralMetrics;
import com.cyviren.travelbrochures.articlemodel.Dimension;
import com.cyviren.travelbrochures.auth.AuthenticationModel;
import com.cyviren.travelbrochures.auth.NativeAuthenticationFragment;
import com.cyviren.travelbrochures.auth.WebViewAuthenticationFragment;
import com.cyviren.travelbrochures.browseview.view.ImageCardView;
import com.cyviren.travelbrochures.chrome.ChromeCustomization;
import com.cyviren.travelbrochures.chrome.ChromeStyleDescriptor;
import com.cyviren.travelbrochures.chrome.ChromeViewType;
import com.cyviren.travelbrochures.collectionview.controller.CollectionScrollPositionManager;
import com.cyviren.travelbrochures.collectionview.controller.CollectionViewUtils;
import com.cyviren.travelbrochures.collectionview.controller.HudViewController;
import com.cyviren.travelbrochures.collectionview.controller.LoadAt;
import com.cyviren.travelbrochures.collectionview.controller.NavigationController;
import com.cyviren.travelbrochures.collectionview.controller.ViewControllerFactory;
import com.cyviren.travelbrochures.collectionview.drawer.DrawerMenuItem;
import com.cyviren.travelbrochures.collectionview.drawer.DrawerView;
import com.cyviren.travelbrochures.collectionview.gesture.DpsGestureDetector;
import com.cyviren.travelbrochures.collectionview.gesture.DpsGestureListener;
import com.cyviren.travelbrochures.collectionview.gesture.OnGestureListener;
import com.cyviren.travelbrochures.collectionview.paywall.PaywallDialogFragment;
import com.cyviren.travelbrochures.collectionview.view.CollectionDrawerLayout;
import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.content.RendererFactory;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.image.BitmapFactory;
import com.cyviren.travelbrochures.library.settings.SettingsActivity;
import com.cyviren.travelbrochures.model.Collection;
import com.cyviren.travelbrochures.model.CollectionScrollPosition;
import com.cyviren.travelbrochures.model.Publication;
import com.cyviren.travelbrochures.model.enums.Orientation;
import com.cyviren.travelbrochures.model.joins.CollectionElement;
import com.cyviren.travelbrochures.model.joins.UnversionedReference;
import com.cyviren.travelbrochures.model.preflight.MasterAccount;
import com.cyviren.travelbrochures.placeholder.TestActivity;
import com.cyviren.travelbrochures.preflightview.PreflightModel;
import com.cyviren.travelbrochures.preflightview.PreflightNavigator;
import com.cyviren.travelbrochures.push.DpsGcmListenerService;
import com.cyviren.travelbrochures.push.PushService;
import com.cyviren.travelbrochures.signal.PropertyChange;
import com.cyviren.travelbrochures.signal.Signal;
import com.cyviren.travelbrochures.signal.collection.ISignalingPagedChunk;
import com.cyviren.travelbrochures.socialshare.SocialShareService;
import com.cyviren.travelbrochures.transition.SimpleTransitionListener;
import com.cyviren.travelbrochures.utils.DeviceUtils;
import com.cyviren.travelbrochures.utils.DpsActivity;
import com.cyviren.travelbrochures.utils.GenerateCoverageReport;
import com.cyviren.travelbrochures.utils.NetworkUtils;
import com.cyviren.travelbrochures.utils.PerformanceLogger;
import com.cyviren.travelbrochures.utils.PreferencesService;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;
import com.cyviren.travelbrochures.utils.factories.ViewFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.inject.Inject;

/**
 * Hosts the collection view: a drawer layout with a toolbar and one CollectionFragment under the
 * tag "fragment_tag", which each in-task navigation replaces and pushes onto the back stack. It
 * also handles NAVTO deep links, recreation when the orientation or multi-window size no longer
 * matches, preflight access checks, HUD visibility and share analytics.
 */
public class CollectionActivity extends DpsActivity {

    /** URI to navigate to if this collection was opened via a "NAVTO" intent */
    private static Uri _navToUri = null;

    // DI properties
    @Inject
    SocialShareService _socialShareService;
    @Inject
    ViewControllerFactory _controllerFactory;
    @Inject
    RendererFactory _rendererFactory;
    @Inject
    BitmapFactory _bitmapFactory;
    @Inject
    BackgroundExecutor _executor;
    @Inject
    DpsGestureDetector _gestureDetector;
    @Inject
    DpsGestureListener _gestureListener;
    @Inject
    ViewFactory _viewFactory;
    @Inject
    DeviceUtils _deviceUtils;
    @Inject
    SettingsService _settingsService;
    @Inject
    PreferencesService _preferencesService;
    @Inject
    ReferralMetrics _referralMetrics;
    @Inject
    CollectionViewUtils _collectionViewUtils;
    @Inject
    ThreadUtils _threadUtils;
    @Inject
    AuthenticationModel _authenticationModel;
    @Inject
    PreflightModel _preflightModel;
    @Inject
    AnalyticsTracker _analyticsTracker;
    @Inject
    NetworkUtils _networkUtils;
    @Inject
    PushService _pushService;
    @Inject
    SearchEvents _searchEvents;
    @Inject
    CollectionEvents _collectionEvents;
    @Inject
    ChromeCustomization _chromeCustomization;

    // Instance variables
    private ActionBarDrawerToggle _drawerToggle = null;
    private CollectionDrawerLayout _drawerLayout = null;
    private CollectionFragment _fragment = null;
    private Menu _menu;
    private HudViewController _hudController;
    /**
     * Set by onDown when that touch hid the HUD, so the single tap that follows does not show it
     * again straight away.
     */
    private boolean _hudAlreadyHidden = false;
    /**
     * True only between onSupportActionModeStarted and onSupportActionModeFinished, and only below
     * Lollipop.
     */
    private boolean _isSupportActionModeActive = false;
    private boolean _isDrawerDisabled = false;
    private ActionMode _actionMode = null;
    /**
     * Result of the app-side orientation check. It is null until first asked for and never reset,
     * so the check runs once per instance.
     */
    private Boolean _activityInWrongOrientation = null;
    /**
     * Screen size and orientation captured in onCreate. Later checks compare current values
     * against these to decide whether to recreate.
     */
    private Dimension _activityDimension = null;
    private Orientation _activityOrientation = null;
    /**
     * Latched to true by shouldRecreate or a forced reload, and cleared only in
     * onConfigurationChanged. The recreate override does nothing while it is false.
     */
    private boolean _shouldRecreate = false;
    /**
     * Lets super.recreate run at most once per instance, even when several delayed recreate posts
     * fire.
     */
    private boolean _calledRecreate = false;
    private BroadcastReceiver _socialShareReceiver;
    /**
     * Random per-instance suffix of the share broadcast action. Each instance's receiver only
     * hears chooser results for shares it started itself.
     */
    private String _socialShareReceiverId;
    private DrawerView _drawerView;
    private TextView _previewModeLabel;
    private View _preflightMyProjectsButton;

    // Current collection element states
    private CollectionContext _collectionContext;

    /**
     * A refresh of the preflight account list re-runs the access check. The handler is added in
     * onStart.
     */
    private Signal.Handler<List<MasterAccount>> _accountListRefreshedHandler = new Signal.Handler<List<MasterAccount>>() {
        @Override
        public void onDispatch(final List<MasterAccount> data) {
            // This Handler is removed in onStop, so this Activity
            // reference will not cause memory leaks
            checkAndRevokePreflightAccess();
        }
    };

    /**
     * Registered only while a support action mode is active below Lollipop. It ends the action
     * mode once the focused element changes, so the mode does not outlive the content it was
     * started on.
     */
    private final Signal.Handler<PropertyChange<CollectionScrollPositionManager>> _collectionScrollPositionChangeHandler = new Signal.Handler<PropertyChange<CollectionScrollPositionManager>>() {
        @Override
        public void onDispatch(final PropertyChange<CollectionScrollPositionManager> change) {
            // Other property names are ignored. For this property, both the old and new values are
            // cast to CollectionScrollPosition.
            if ("scrollPosition".equals(change.getPropertyName())) {
                int newFocusIndex = ((CollectionScrollPosition) change.getNewValue()).getFocusIndex();
                int oldFocusIndex = ((CollectionScrollPosition) change.getOldValue()).getFocusIndex();
                // A scroll that keeps the same focus index leaves the action mode running.
                if (newFocusIndex != oldFocusIndex && _actionMode != null) {
                    _actionMode.finish();
                }
            }
        }
    };

    public CollectionActivity() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    //region Lifecycle

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
    	// Content transitions must be requested before any content is added to the window. Calling
    	// this after setContentView throws.
    	getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);

        super.onCreate(savedInstanceState);

        // Styles are initialised first because customizeChrome and shouldHideDrawer read them.
        _chromeCustomization.initStyles();
        customizeChrome();
        _isDrawerDisabled = _chromeCustomization.shouldHideDrawer();

        // A second instance started into an existing task closes itself at once. This covers a
        // launcher MAIN intent and the "dps.action.finish" intent that navigateTo sends. It
        // returns before any view, controller or receiver is created, so onDestroy finds those
        // fields null.
        if(!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if(intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                DpsLog.w(DpsLogCategory.ACTIVITY, "Main activity is not the task root. Finishing.");
                finish();
                return;
            } else if ("dps.action.finish".equals(action)) {
                DpsLog.d(DpsLogCategory.ACTIVITY, "Started activity with ACTION_FINISH. Finishing activity.");
                finish();
                return;
            }
        }

        // Captured before the orientation check. shouldRecreate and the multi-window check compare
        // later values against these.
        _activityDimension = _deviceUtils.getUsableScreenDimensions(this);
        _activityOrientation = _deviceUtils.getCurrentOrientation();

        // In the wrong orientation all setup is skipped and a recreate is expected from onStart or
        // onConfigurationChanged. onCreateOptionsMenu also returns false in this state.
        if(this.activityInWrongOrientation()) {
            DpsLog.d(DpsLogCategory.ACTIVITY, "Not creating activity due to being in the wrong orientation");
            return;
        }

        // Previews served from a PhoneGap server skip the preflight access check, here and in
        // onResume.
        if (MainApplication.isPreflight() && !isPreviewFromPhoneGapServer()) {
            checkAndRevokePreflightAccess();
            if (isFinishing()) {
                return;
            }
        }

        // Reset gesture detector before initialization
        _gestureDetector.reset();

        // The drawer layout becomes the content view. The toolbar, drawer list, preview label and
        // "My Projects" button are all looked up inside it.
        _drawerLayout = _viewFactory.createCollectionDrawerLayout(this);
        setContentView(_drawerLayout);

        Toolbar toolbar = (Toolbar) _drawerLayout.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Initialize hud
        _hudController = _controllerFactory.createHudViewController(this);

        // Set the default volume control stream to media to make the volume controls operate on media rather than ringer.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Hand the drawer layout to the hud controller
        _hudController.setCollectionDrawerLayout(_drawerLayout);

        // Initialize drawer toggle button for home action bar button
        _drawerToggle = new ActionBarDrawerToggle(this, _drawerLayout, R.string.openDrawer, R.string.closeDrawer) {

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
            	super.onDrawerOpened(drawerView);

                // The HUD stays shown while the drawer is open. onDrawerClosed releases the lock.
                _hudController.lockShown();

                // Hide the keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard can only be hidden through a focused view's window token, so
                // nothing happens when no view has focus.
                if (imm != null && getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
            }

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
            	super.onDrawerClosed(view);

                _hudController.unlock();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);

                // An offset of 0 means fully closed. Any positive offset during a drag keeps the
                // HUD locked shown.
                if (slideOffset > 0f) {
                    _hudController.lockShown();
                } else {
                    _hudController.unlock();
                }
            }
        };
        _drawerLayout.setDrawerListener(_drawerToggle);
        // Show the drawer indicator unless the drawer is disabled
        _drawerToggle.setDrawerIndicatorEnabled(!_isDrawerDisabled);

        // Check to see if activity is being opened using NAVTO intent
        // If so grab the uri we want to navigate to
        if (getIntent() != null && "dps.action.NAVTO".equals(getIntent().getAction())) {
            // The NAVTO uri is held until a collection context exists. onResume or
            // setCollectionContext then consumes it.
            _navToUri = getIntent().getData();
        }
        // or check if the intent carries a navTo value
        String navTo = _collectionViewUtils.getNavToFromIntent(getIntent());
        // A navTo value carried in the intent is assigned second, so it wins over a NAVTO intent's
        // data uri.
        if(navTo != null) {
            _navToUri = Uri.parse(navTo);
        }

        // Restores or creates the fragment under "fragment_tag". This is the same key
        // onSaveInstanceState uses and the same tag navigateTo replaces.
        _fragment = _viewFactory.createCollectionFragment(this, savedInstanceState, "fragment_tag");
        // A collection that fails to open pops itself off the back stack: the field follows every
        // pop, not only those of onBackPressed.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                _fragment = (CollectionFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag");
            }
        });

        // Aligns the toggle's indicator with the drawer's current open or closed state.
        _drawerToggle.syncState();

        // Populate drawer adapter
        _drawerView = (DrawerView)findViewById(R.id.drawer_list_container);
        if (_drawerView != null) {
            _drawerView.init();
            // Applies a collection context the fragment may already have reported while it was
            // being created.
            if (_collectionContext != null) {
                _drawerView.setCollectionContext(_collectionContext);
            }
        }

        // Initialize the preview mode label
        _previewModeLabel = (TextView)findViewById(R.id.menu_preview_label);
        if(_previewModeLabel != null) {
            // The preview label is shown only in preview mode outside preflight.
            if(!_settingsService.isPreview() || MainApplication.isPreflight()) {
                _previewModeLabel.setVisibility(View.GONE);
            } else {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) _previewModeLabel.getLayoutParams();
                mlp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
                _previewModeLabel.setVisibility(View.VISIBLE);
            }
        }

        // Initialize the "Back to My Projects" button
        _preflightMyProjectsButton = findViewById(R.id.back_to_my_projects);
        if (_preflightMyProjectsButton != null) {
            // The "Back to My Projects" button exists only in preflight builds and is hidden
            // otherwise.
            if(MainApplication.isPreflight()) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) _preflightMyProjectsButton.getLayoutParams();
                mlp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
                _preflightMyProjectsButton.setVisibility(View.VISIBLE);
                _preflightMyProjectsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears the stored preflight orientation and publication before leaving
                        // for the project list, the same as back at the root in onBackPressed.
                        _preferencesService.setString("PreflightOrientation", null);
                        _preferencesService.setString("PreflightPublication", null);
                        PreflightNavigator.goToDrawerActivity(CollectionActivity.this);
                    }
                });
            } else {
                _preflightMyProjectsButton.setVisibility(View.GONE);
            }
        }

        // Receives the share chooser's callback. The chosen component is reported together with
        // the element in focus at the moment the broadcast arrives, not when the share started.
        _socialShareReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only broadcasts addressed to this app's package are counted.
                if(intent.getPackage().equals(MainApplication.getAppContext().getPackageName())) {
                    ComponentName cn = intent.getExtras().getParcelable(Intent.EXTRA_CHOSEN_COMPONENT);
                    CollectionElement ce = getCollectionElementInFocus();
                    _socialShareService.sendAnalytics(cn, ce);
                }
            }
        };
        _socialShareReceiverId = UUID.randomUUID().toString();
        // Registered on the application context and unregistered from it in onDestroy. The
        // per-instance action keeps receivers of different instances apart.
        getApplicationContext().registerReceiver(_socialShareReceiver, new IntentFilter("social.analytics."+_socialShareReceiverId));
    }

    /**
     * Applies the ARTICLE background colour to the window and the STATUS_BAR_STYLE colour to the
     * status bar. Each step is skipped when its descriptor or colour is null.
     */
    private void customizeChrome() {

        // BACKGROUND COLOR
        ChromeStyleDescriptor style = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.ARTICLE);
        if(style != null) {
            if(style.backgroundColor != null) {
                Drawable drawable = new ColorDrawable(style.backgroundColor.intValue());
                getWindow().setBackgroundDrawable(drawable);
            }
        }

        // STATUS BAR
        style = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.STATUS_BAR_STYLE);
        if(style != null) {
            if(style.backgroundColor != null) {
                final Window window = this.getWindow();
                // setStatusBarColor only takes effect when the window draws system bar
                // backgrounds. The colour itself is applied on Lollipop and above only.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.setStatusBarColor(style.backgroundColor);
                }
            }
        }
    }

    /**
     * True when the launch extras contain the "phonegapServer" key; its value is not read. Such
     * previews skip the preflight access check and the account-list handler.
     */
    private boolean isPreviewFromPhoneGapServer() {
        Bundle extras = getIntent().getExtras();
        return extras != null && extras.containsKey("phonegapServer");
    }

    /**
     * Checks the current publication by name. When viewing is no longer permitted, the revoke
     * prompt is posted through runOnUiThread so it shows on the UI thread whichever thread runs
     * the check.
     */
    private void checkAndRevokePreflightAccess() {
        // Started from the launcher, no project is chosen yet: the producer signs in first and
        // picks one in My Projects.
        if (MainApplication.getPublication() == null) {
            if (!isFinishing()) {
                PreflightNavigator.goToLoginActivity(this);
            }
            return;
        }
        String publicationId = MainApplication.getPublication().getCurrent().getName();
        if (!_preflightModel.isPublicationViewPermitted(publicationId)) {
            // Show the revoke access prompt on the UI thread
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _preflightModel.showRevokeAccessPrompt(CollectionActivity.this);
                }
            });
        }
    }

    /**
     * If the DrawerToggle is not disabled hide the top back button if in TLC.
     *
     * @param collectionElement CollectionElement that owns the current Collection
     */
    private void updateDrawerToggle(final CollectionElement collectionElement) {
        // A null element counts as top level. With the drawer disabled, non-top-level collections
        // get the up arrow. With the drawer enabled, they lose the drawer indicator instead.
        if (_drawerToggle != null) {
            if (_isDrawerDisabled) {
                ActionBar supportActionBar = getSupportActionBar();
                if (supportActionBar != null) {
                    if (collectionElement != null && !collectionElement.isTopLevelCollection()) {
                        supportActionBar.setDisplayHomeAsUpEnabled(true);
                    } else {
                        supportActionBar.setDisplayHomeAsUpEnabled(false);
                    }
                }
            } else if (collectionElement != null && !collectionElement.isTopLevelCollection()) {
                _drawerToggle.setDrawerIndicatorEnabled(false);
            } else {
                _drawerToggle.setDrawerIndicatorEnabled(true);
            }
        }
    }

    /**
     * Called when the state of the activity is needing to be saved; before
     * it gets destroyed in case it gets resumed later.
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Persist the current fragment
        if (_fragment != null) {
            // Stores a reference under "fragment_tag". createCollectionFragment receives the same
            // bundle and key in onCreate.
            getSupportFragmentManager().putFragment(outState, "fragment_tag", _fragment);
        }

        // Persist the state of the drawer
        if (_drawerLayout != null && _drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            // Only an open drawer is recorded. On restore, a missing key reads as closed.
            outState.putBoolean("drawerOpen", true);
        }
    }

    /**
     * Called when the instance state is recreating itself when the activity is unloaded
     * and reloaded due to a configuration change (such as a rotation)
     */
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restore drawer state
        if (savedInstanceState.getBoolean("drawerOpen", false)) {
            // Set drawer state
            _drawerLayout.openDrawer(Gravity.LEFT);
            // The toggle's callback is invoked directly, so the HUD locks and the keyboard hides
            // immediately instead of waiting for the drawer to settle.
            _drawerToggle.onDrawerOpened(_drawerLayout.findViewById(R.id.drawer));
        }
    }

    /**
     * Called when the activity is starting
     */
    @Override
    protected void onStart() {
        super.onStart();

        // A pending recreate skips the rest of onStart. With SCREEN_ORIENTATION_USER the recreate
        // is delayed 1000 ms; otherwise it is delayed 1 ms.
        if (shouldRecreate()) {
            recreateActivity(isDualOrientation() ? 1000 : 1);
        } else {
            // Display opt-in modal if required
            if (_analyticsTracker.isOptInDialogRequired()) {
                _analyticsTracker.showEnableUsageTrackerPrompt(CollectionActivity.this);
            } else {
                // Null keeps the default privacy status.
                _analyticsTracker.setPrivacyStatus(null); // Use default privacy value
            }

            // The stored push opt-in is re-applied on every start.
            _pushService.setUserPushOptIn(_preferencesService.getBoolean(PreferencesService.PUSH_ENABLED_STATUS));

            // Setup the gesture detection
            _gestureListener.setRoot(this.getWindow().getDecorView());
            _gestureListener.setExternalOnGestureListener(new OnGestureListener.SimpleOnGestureListener() {
                /*
                * Hide the HUD on a touch down event if the hud is visible.
                */
                @Override
                public boolean onDown(MotionEvent e) {
                    // A touch-down on a visible HUD hides it and consumes the event. The flag
                    // tells the following single tap not to show the HUD again.
                    boolean consumed = false;
                    _hudAlreadyHidden = false;
                    if (_hudController != null && _hudController.isVisible()) {
                        _hudController.hide();
                        _hudAlreadyHidden = true;
                        consumed = true;
                    }
                    return consumed;
                }

                /*
                * Show/Hide the HUD on a single tap.
                */
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    boolean consumed = false;

                    // Hide the keyboard if necessary
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

                    // Also clear focus
                    getCurrentFocus().clearFocus();
                    }

                    // A tap whose touch-down already hid the HUD does not toggle it back on.
                    if (_hudController != null && !_hudAlreadyHidden) {
                        toggleHud();
                        consumed = true;
                    }

                    return consumed;
                }
            });

            // Register signal handler on Activity start instead of Activity creation
            if (MainApplication.isPreflight() && !isPreviewFromPhoneGapServer()) {
                // Added on start and removed in onStop, so the handler is only registered while
                // the activity is started.
                _preflightModel.getAccountListRefreshedSignal().add(_accountListRefreshedHandler);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (MainApplication.isPreflight() && !isPreviewFromPhoneGapServer()) {
            // Access is re-checked on every resume, because permissions may have changed while the
            // activity was in the background.
            checkAndRevokePreflightAccess();
        }

        // If NAVTO links, navigate to desired Uri, else do nothing (default opening behavior).
        if(_navToUri != null && _collectionContext != null) {
            _collectionContext.getNavigationController().handleNavToUri(_navToUri);
            _navToUri = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Unregister signal handler
        if (MainApplication.isPreflight()) {
            _preflightModel.getAccountListRefreshedSignal().remove(_accountListRefreshedHandler);
        }
    }

    /**
     * Every handled item closes the drawer afterwards. Unknown item types return early and leave
     * the drawer open.
     */
    public void onDrawerItemSelected(DrawerMenuItem item) {
        switch (item.type) {
            case COLLECTION_ELEMENT:
                final CollectionElement navTo = (CollectionElement)item.extra;
                // Navigation to the chosen element is posted with a 155 ms delay instead of
                // running inside the click.
                _threadUtils.postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        navigateToTlcElement(navTo);
                    }
                }, 155, false);
                break;

            case SETTINGS:
                Intent intent = new Intent(this, SettingsActivity.class);
                this.startActivity(intent);
                break;

            case SIGN_IN:
                // The sign-in item acts as a toggle: when already signed in, selecting it signs
                // out.
                if (_authenticationModel.isSignedIn()) {
                    _authenticationModel.signOut();
                } else {
                    if (_authenticationModel.isAuthenticationUsingWebView()) {
                        // Web-view authentication needs a connection. When offline, only an alert
                        // is shown.
                        if (_networkUtils.isOnline()) {
                            WebViewAuthenticationFragment.showAuthenticationDialog(this);
                        } else {
                            new AlertDialog.Builder(this).setMessage(R.string.authenticationNoNetwork)
                                    .setPositiveButton(R.string.alert_ok, null).create().show();
                        }
                    } else { // default to showing the app's native UI
                        NativeAuthenticationFragment.showAuthenticationDialog(this);
                    }
                }
                break;

            case TEST_ACTIVITY:
                Intent testIntent = new Intent(MainApplication.getCurrentActivity(), TestActivity.class);
                this.startActivity(testIntent);
                break;

            default:
                return;
        }

        _drawerLayout.closeDrawer(Gravity.LEFT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumed go to the shared gesture detector.
        return _gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();

        // Renderer and bitmap resources are released only when the activity is finishing, not when
        // it is destroyed for recreation.
        if (this.isFinishing()) {
            _rendererFactory.logResourceInformation();
            _bitmapFactory.releaseResources();
        }

        if(_hudController != null) {
            _hudController.onDestroy();
        }

        // Cleanup the receiver
        if(_socialShareReceiver != null) {
            // Matches the application-context registration in onCreate. The field is still null
            // when onCreate returned early.
            getApplicationContext().unregisterReceiver(_socialShareReceiver);
        }

        if (_drawerView != null) {
            _drawerView.getDrawerAdapter().onDestroy();
        }
    }
    //endregion

    //region Menu
    /**
     * Create the menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // No menu is built in the wrong orientation; in that state onCreate skipped setup and the
        // HUD controller was never created.
        if(activityInWrongOrientation()) return false;

    	MenuInflater inflater = this.getMenuInflater();
    	inflater.inflate(R.menu.activity_article, menu);
        _menu = menu;

        // Hand reference to action bar menu over to the HudViewController
        _hudController.setActionBarMenu(menu);

        // Add performance profiling menu items if enabled
        if (MainApplication.isPerformance()) {
            // Group 1 items with ids 1 to 6. onOptionsItemSelected matches these same literal ids.
            menu.add(1, 1, 0, "Enable Performance Log");
            menu.add(1, 2, 1, "Disable Performance Log");
            menu.add(1, 3, 2, "Write Performance Log");
            menu.add(1, 4, 3, "Delete Performance Log");
            menu.add(1, 5, 4, "Write Network Log");
            menu.add(1, 6, 5, "Write Code Coverage Data");

        }

        return true;
    }

	/**
     * Respond to action bar events
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // If the fragment handles the event, return here
        if (_fragment != null && _fragment.onOptionsItemSelected(item)) {
        	// The fragment gets the first chance, then the drawer toggle, then the cases below.
        	return true;
        } else
            // Allow the drawer toggle to handle its own clicks
            if (_drawerToggle.onOptionsItemSelected(item)) {
                return true;
            } else {

                // Allow activity level events to resolve
                switch (item.getItemId()) {
                    case android.R.id.home:
                        // If the event is home and the fragment doesn't handle it
                        // manually trigger back
                        CollectionContext collectionContext = _fragment.getCollectionContext();
                        if (collectionContext != null) {
                            _referralMetrics.setMetrics(collectionContext.getCollectionElementInFocus(), ReferralMetrics.GestureType.UP);
                        }

                        // With an empty back stack, up opens the first viewable child of the
                        // drawer collection instead of going back.
                        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                            // open first child of the drawer collection
                            if (collectionContext != null) {
                                Collection drawerCollection = _collectionContext.getDrawerCollection();
                                // A shell drawer collection or an empty leading chunk leaves the
                                // view unchanged, but the event still counts as handled.
                                if (!drawerCollection.isShell()) {
                                    ISignalingPagedChunk elements = drawerCollection.getLeadingChunk();
                                    if (elements != null) {
                                        // The viewable elements are copied into a list so the
                                        // first one can be taken by index.
                                        ArrayList<CollectionElement> children = new ArrayList<CollectionElement>(elements.getViewableElements());
                                        if (!children.isEmpty()) {
                                            navigateToTlcElement(children.get(0));
                                        }
                                    }
                                }
                            }
                        } else {
                            onBackPressed();
                        }

                        return true;

                    case R.id.social_share_button:
                        actionSocialShare();
                        return true;

                    case R.id.refresh_button:
                        refreshCollection();
                        return true;

                    // Enabling Performance Logging
                    case 1:
                        PerformanceLogger.isPerformanceLogEnabled = true;
                        return true;
                    // Disabling Performance Logging
                    case 2:
                        PerformanceLogger.isPerformanceLogEnabled = false;
                        return true;
                    // Making Performance Log File
                    case 3:
                        PerformanceLogger.writePerformanceMetricToFile();
                        return true;
                    // Deleting Performance Log File
                    case 4:
                        PerformanceLogger.deletePerformanceMetricFile();
                        return true;
                    // Making Network Log File
                    case 5:
                        PerformanceLogger.writeNetworkLog();
                        return true;
                    // Writing Test Coverage File
                    case 6:
                        GenerateCoverageReport.write();
                        return true;

                    // Otherwise default to event not handled
                    default:
                        return super.onOptionsItemSelected(item);
                }
            }
    }

    /**
     * Open the device share ui for the collection element in focus.
     */
    private void actionSocialShare() {
        // Nothing is shared when no element is in focus. The intent carries the receiver id so the
        // chooser result reaches this instance's receiver.
        CollectionElement ce = getCollectionElementInFocus();
        if (ce != null) {
            Intent shareIntent = _socialShareService.getShareIntent(getApplicationContext(), ce, _socialShareReceiverId);
            startActivity(shareIntent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onNewIntent()", getClass().getSimpleName(), Integer.toHexString(hashCode()));

        // A deep link from a new intent is stored and followed on the next resume.
        String navTo = _collectionViewUtils.getNavToFromIntent(intent);
        if(navTo != null) {
            _navToUri = Uri.parse(navTo);
        }
        // Search is handled only when the current publication has search enabled; otherwise the
        // intent falls through to the branches below.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())
                && MainApplication.getPublication().getCurrent().isSearchEnabled()) {
            // This activity was launched with this intent because this is the searchable activity.
            _collectionEvents.ignoreNextView();
            _searchEvents.setSearchTerm(intent.getStringExtra(SearchManager.QUERY));
            _searchEvents.trackSearchExecution(_collectionContext.getCollectionElement());

            LoadAt loadAt = _collectionViewUtils.getLoadAtFromIntent(intent);
            navigateTo(loadAt, null, false);
        } else if (MainApplication.isPreflight() && intent.hasExtra("PreflightPublication")) {
            String targetProjectId = intent.getExtras().getString("PreflightPublication");
            String currentProjectId = null;
            if(targetProjectId != null && _collectionContext != null) {
                UnversionedReference<Publication> publicationRef = _collectionContext.getPublication();
                if(publicationRef != null) {
                    Publication publication = publicationRef.getCurrent();
                    if(publication != null) {
                        currentProjectId = publication.getName();
                    }
                }
            }
            if(!Objects.equals(currentProjectId, targetProjectId)) {
                resetAndRecreateActivity();
            }
        } else if(intent.hasExtra(DpsGcmListenerService.INTENT_SOURCE) && intent.getStringExtra(DpsGcmListenerService.INTENT_SOURCE).equals(DpsGcmListenerService.PUSH)) {
            setIntent(intent);
        } else {
            LoadAt loadAt = _collectionViewUtils.getLoadAtFromIntent(intent);

            // Of the remaining intents, only sideloading load-at targets trigger navigation.
            if (loadAt != null && loadAt.getType() == LoadAt.Type.LOAD_VIA_SIDELOADING) {
                navigateTo(loadAt, null, false);
            }
        }
    }

    /**
     * This handles the scenario where the activity needs to change orientations.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // If the activity is in the right orientation again, the pending flag is cleared and the
        // change is handled normally. Otherwise it is recreated after 1 ms.
        if (shouldRecreate()) {
            if (activityInWrongOrientation()) {
                recreateActivity(1);
                return;
            } else {
                _shouldRecreate = false;
            }
        }

        // Pass any configuration change to the drawer toggle
        if (_drawerToggle != null) {
            _drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Once true, this stays true until onConfigurationChanged clears it. It needs the activity
     * started, the screen interactive, and either a wrong orientation or a changed multi-window
     * size. isInteractive is used from API 20 and isScreenOn below that.
     */
    public boolean shouldRecreate() {
        if (!_shouldRecreate) {
            final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            boolean isInteractive;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                isInteractive = pm.isInteractive();
            } else {
                isInteractive = pm.isScreenOn();
            }
            _shouldRecreate = !isActivityStopped()
                    && isInteractive
                    && (activityInWrongOrientation() || isActivityDimensionChangedInMultiWindow());
        }
        return _shouldRecreate;
    }

    /**
     * Applies only in multi-window mode on API 24 and above. Width and height are compared with
     * the size captured in onCreate. For example, 1080x1920 becoming 1080x960 after a split
     * returns true.
     */
    private boolean isActivityDimensionChangedInMultiWindow() {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode()) {
            Dimension currentDimension = _deviceUtils.getUsableScreenDimensions(this);
            DpsLog.v(DpsLogCategory.ACTIVITY, "Dimension changed:%s", !_activityDimension.equals(currentDimension));
            if (_activityDimension.width != currentDimension.width
                    || _activityDimension.height != currentDimension.height) {
                result = true;
            }
        } else {
            DpsLog.v(DpsLogCategory.ACTIVITY, "Dimension changed:false");
        }
        return result;
    }

    /**
     * This handles the scenario where the activity needs to rotate itself to the correct orientation
     *
     * @return true if activity is not in correct orientation
     */
    private boolean activityInWrongOrientation() {
        return activityInWrongOrientationFromApp()
                || activityInWrongOrientationFromDevice();
    }

    /**
     * This gets the value from _deviceUtils and adjust for multi-window on Android 24+
     *
     * @return true if activity is not in correct orientation
     */
    private boolean activityInWrongOrientationFromApp() {
        // Computed on the first call only and then cached. On API 24+ in multi-window mode, a
        // wrong orientation reported by the device utility is treated as correct.
        if (_activityInWrongOrientation == null) {
            _activityInWrongOrientation = _deviceUtils.setOrientation(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && _activityInWrongOrientation) {
                _activityInWrongOrientation = !isInMultiWindowMode();
            }
        }
        DpsLog.v(DpsLogCategory.ACTIVITY, "Wrong orientation from app:%s", _activityInWrongOrientation);
        return _activityInWrongOrientation;
    }

    /**
     * This handles the scenario where the device rotates to another orientation
     *
     * @return true if the current orientation does not match the activity orientation
     */
    private boolean activityInWrongOrientationFromDevice() {
        boolean result = false;
        // Only applies when the requested orientation is SCREEN_ORIENTATION_USER. It compares the
        // device orientation with the one captured in onCreate.
        if (isDualOrientation()) {
            if (_activityOrientation != _deviceUtils.getCurrentOrientation()) {
                result = true;
            } else {
                result = false;
            }
        }
        DpsLog.v(DpsLogCategory.ACTIVITY, "Wrong orientation from device:%s", result);
        return result;
    }

    private boolean isDualOrientation() {
        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_USER;
    }

    /**
     * The recreate is posted after the given delay in milliseconds. The recreate override still
     * ignores it unless a recreate was flagged.
     */
    private void recreateActivity(long delay) {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - recreateActivity()", getClass().getSimpleName(), Integer.toHexString(hashCode()));

        // Post to UI.
        _threadUtils.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                recreate();
            }
        }, delay, false);
    }

    /**
     * Every fragment is removed before recreating, so the new instance loads a fresh fragment
     * instead of restoring old state from the saved bundle.
     */
    private void resetAndRecreateActivity() {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - resetAndRecreateActivity()", getClass().getSimpleName(), Integer.toHexString(hashCode()));

        // Post to UI.
        _threadUtils.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Remove current fragments, so that this method of force reload creates and loads a
                // new fragment, without old state (e.g. old collection scroll positions)
                final FragmentManager fm = getSupportFragmentManager();
                final List<Fragment> list = fm.getFragments();
                // getFragments may return null when nothing has been added yet.
                if (list != null) {
                    final FragmentTransaction ft = fm.beginTransaction();
                    for (final Fragment fragment : list) {
                        if (fragment != null) {
                            ft.remove(fragment);
                        }
                    }
                    ft.commit();
                }
                // Cleared so onSaveInstanceState does not store the removed fragment.
                _fragment = null;
                // Flagged, so that the recreate override lets this forced reload through.
                _shouldRecreate = true;
                recreate();
            }
        }, 1, false);
    }

    @Override
    public void recreate() {
        // Runs super.recreate only once per instance, and only while a recreate is flagged.
        if (!_calledRecreate && _shouldRecreate) {
            _calledRecreate = true;
            DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - CALLING RECREATE", CollectionActivity.class.getSimpleName(), Integer.toHexString(hashCode()));
            super.recreate();
        }
    }

    @Override
    public void onBackPressed() {
        if (MainApplication.isPerformance()) {
            PerformanceLogger.startTimeStamp("backButton", "back button pressed");
        }
        if (_fragment != null && _fragment.getTransitionView() != null) {
            // The transition view is made visible before popping, so the return transition has a
            // view to animate.
            _fragment.getTransitionView().setVisibility(View.VISIBLE);
        }
        _drawerLayout.closeDrawers();

        // In preflight, back at the root of the stack returns to the project list instead of
        // leaving the activity.
        if (MainApplication.isPreflight()
                && !isPreviewFromPhoneGapServer()
                && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            _preferencesService.setString("PreflightOrientation", null);
            _preferencesService.setString("PreflightPublication", null);
            PreflightNavigator.goToDrawerActivity(this);
        } else {
            super.onBackPressed();
            // The pop replaces the fragment under "fragment_tag". The field is re-pointed to the
            // restored fragment, and its context is forwarded to the drawer and toggle.
            _fragment = (CollectionFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag");
            if(_fragment != null && _fragment.getCollectionContext() != null) {
                setCollectionContext(_fragment.getCollectionContext());
            }
        }
        if (MainApplication.isPerformance()) {
            PerformanceLogger.endTimeStamp("backButton", "back button pressed");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // The back key first tries the collection's own back history, after recording the back
            // gesture for referral metrics.
            CollectionContext collectionContext = _fragment.getCollectionContext();
            if (collectionContext != null) {
                _referralMetrics.setMetrics(collectionContext.getCollectionElementInFocus(), ReferralMetrics.GestureType.BACK);
                // if there is a back entry in this Collection navigate there
                if (collectionContext.getNavigationController() != null && collectionContext.getNavigationController().handleBackNavigation()) {
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only populates accessibility events on the first activity launch; later events are
     * reported as handled.
     *
     * @param event a11y event for the current activity
     * @return boolean result of dispatchPopulateAccessibilityEvent
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Only the first activity launch populates the accessibility event. Later calls report it
        // as handled without populating it.
        boolean handled;
        if (MainApplication.getIsFirstActivityLaunch()) {
            MainApplication.setIsFirstActivityLaunch(false);
            handled = super.dispatchPopulateAccessibilityEvent(event);
        } else {
            handled = true;
        }
        return handled;
    }

    /**
     * Check the collection element in focus for updated content if it is a Collection that is
     * not a shell.
     */
    private void refreshCollection() {
        // Only a Collection in focus is refreshed. The shell check and the update check both run
        // on the background executor.
        final CollectionElement element = getCollectionElementInFocus();
        if (element != null && element.getContentElement() instanceof Collection) {
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (!element.getContentElement().isShell()) {
                        element.getUnversionedReference().checkForUpdate();
                    }
                }
            });
        }
    }

    /**
     * Returns null when the fragment has no context yet, or when the focus index is outside the
     * viewable list, for example -1 or equal to its size.
     */
    private CollectionElement getCollectionElementInFocus() {
        if (_fragment.getCollectionContext() != null) {
            CollectionScrollPosition scrollPosition = _fragment.getCollectionContext().getScrollPositionManager().getScrollPosition();
            List<CollectionElement> collectionElements = scrollPosition.getViewableElements();
            if (scrollPosition.getFocusIndex() >= 0 && scrollPosition.getFocusIndex() < collectionElements.size()) {
                return collectionElements.get(scrollPosition.getFocusIndex());
            }
        }
        return null;
    }
    //endregion

    //region Accessors

    public HudViewController getHudViewController() {
        return _hudController;
    }

    //endregion

    //region Navigation

    /**
     * CollectionFragment need to inform the activity of its current CollectionContext
     *
     * @param context CollectionContext for the CollectionFragment
     */
    public void setCollectionContext(CollectionContext context) {
        // The context is updated on every report from the fragment. A pending deep link is
        // followed only while the activity is not stopped; otherwise it waits for onResume.
        _collectionContext = context;
        if (_drawerView != null) {
            _drawerView.setCollectionContext(context);
        }
        updateDrawerToggle(context.getCollectionElement());
        // if we need to navigate to an artifact, do it if not stopped
        if (_navToUri != null && !isActivityStopped()) {
            _collectionContext.getNavigationController().handleNavToUri(_navToUri);
            _navToUri = null;
        }
    }
    /**
     * Navigate to the given uri, or keep it until the activity is able to handle it.
     *
     * @param uri to navigate to
     */
    public void navigateTo(Uri uri) {
        DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER, "CollectionActivity.navigateTo: %s", uri);

        // While stopped, or before any context exists, the uri is stored instead of followed.
        if (!isActivityStopped() && _collectionContext != null) {
            _collectionContext.getNavigationController().handleNavToUri(uri);
        } else {
            _navToUri = uri;
        }

        // A stopped activity starts a "dps.action.finish" intent in a new task. That instance
        // finishes itself in onCreate because it is not the task root, which brings this task
        // forward to consume the stored uri in onResume.
        if (isActivityStopped()) {
            Intent intent = new Intent(MainApplication.getAppContext(), CollectionActivity.class);
            intent.setAction("dps.action.finish");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MainApplication.getAppContext().startActivity(intent);
        }
        // auto dismiss any paywall prompts
        PaywallDialogFragment.dismissDialog(this);
    }

    /**
     * Navigate to the location specified, create a new collection fragment at
     * that location.
     *
     * @param loadAt        Criteria for classes that can be navigated to
     * @param sharedElement shared element in the transition
     */
    public void navigateTo(LoadAt loadAt, View sharedElement) {
        navigateTo(loadAt, sharedElement, false);
    }

    /**
     * Navigate to the location specified, create a new collection fragment at
     * that location.
     *
     * @param loadAt         Criteria for classes that can be navigated to
     * @param sharedElement  shared element in the transition
     * @param flushBackStack true if the back stack should be cleared
     */
    @SuppressLint("NewApi")
    public void navigateTo(final LoadAt loadAt, final View sharedElement, final boolean flushBackStack) {
        // There are three paths. Flushing starts a fresh task. A fragment that is not resumed
        // defers the call until it resumes. Otherwise a new fragment replaces the current one on
        // the back stack. A non-null sharedElement is cast to ImageCardView.
        DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER, "CollectionActivity.navigateTo: loadAt=%s, flushBackStack=%b", loadAt, flushBackStack);

        if (flushBackStack) {
            // FLAG_ACTIVITY_CLEAR_TASK discards the existing task and its back stack. The target
            // travels as the "load_at" extra, and all animations are suppressed.
            Intent intent = new Intent(this, CollectionActivity.class);
            intent.putExtra(CollectionViewUtils.EXTRA_LOAD_AT, loadAt);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            overridePendingTransition(0, 0);
        } else
            if (_fragment != null && !_fragment.isResumed()) {
                // The call is retried once, on the UI thread, after the current fragment resumes.
                _fragment.getResumedSignal().addOnce(new Signal.Handler<Void>() {
                    @Override
                    public void onDispatch(final Void data) {
                        _threadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                navigateTo(loadAt, sharedElement, flushBackStack);
                            }
                        });
                    }
                });
            } else {
                // Get fragment manager and start transaction
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                final TransitionInflater inflator = TransitionInflater.from(this);
                Transition trans = null;

                if (_fragment != null && inflator != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // If device is running Lollipop enable exit transition from current fragment
                    trans = inflator.inflateTransition(android.R.transition.move);
                    Fade exitFade = new Fade();
                    // The old fragment fades out only after the move transition's duration, so the
                    // shared element moves first.
                    exitFade.setStartDelay(trans.getDuration());
                    _fragment.setExitTransition(exitFade);

                    // If device is running Lollipop enable return transition for going back to previous fragment
                    _fragment.setReenterTransition(new Fade());
                }
                // The field points at the new fragment before the transaction commits.
                _fragment = new CollectionFragment();

                if (inflator != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (sharedElement != null) {
                        if (sharedElement instanceof ImageCardView) {
                            ((ImageCardView) sharedElement).showTransitionView();
                        }
                        // add shared motion for going to the opening a Collection
                        _fragment.setSharedElementEnterTransition(trans);
                        // add shared motion for coming back
                        Transition transReturn = inflator.inflateTransition(android.R.transition.move);
                        _fragment.setSharedElementReturnTransition(transReturn);
                        transReturn.addListener(new SimpleTransitionListener() {
                            @Override
                            public void onTransitionEnd(Transition transition) {
                                _threadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((ImageCardView) sharedElement).hideTransitionView();
                                    }
                                });
                            }
                        });
                    }

                    // trans is null when there was no previous fragment, so no end listener is
                    // attached.
                    if (trans != null) {
                        // hide the fragment's transition view after the transition has finished
                        trans.addListener(new SimpleTransitionListener() {
                            @Override
                            public void onTransitionEnd(Transition transition) {
                                _threadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        _fragment.hideTransitionView();
                                    }
                                });
                            }
                        });
                    }
                }

                // With a null loadAt, the new fragment gets no arguments.
                if (loadAt != null) {
                    Bundle arguments = new Bundle();
                    arguments.putSerializable(CollectionViewUtils.EXTRA_LOAD_AT, loadAt);
                    _fragment.setArguments(arguments);
                }

                if (sharedElement != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Has to use the transition view
                    View transView = ((ImageCardView) sharedElement).getTransitionView();
                    // The new fragment takes the same transition name as the card's transition
                    // view, which pairs them for the shared-element move.
                    _fragment.setTransitionName(transView.getTransitionName());
                    transaction.addSharedElement(transView, transView.getTransitionName());
                }

                // Every in-task navigation adds a back stack entry that onBackPressed pops.
                transaction.addToBackStack(null);
                transaction.replace(R.id.collection_container, _fragment, "fragment_tag");
                transaction.commit();
            }
    }

    /**
     * Navigate to the given tlc element, either by navigating inside the current collection if it was part of the top
     * level content, or by navigating back to the top level content collection and navigating to the element from there.
     *
     * @param tlcElement - a CollectionElement that is part of the top level content collection.
     */
    private void navigateToTlcElement(CollectionElement tlcElement) {
        CollectionContext currentContext = _fragment.getCollectionContext();
        // The element can be navigated to in place only when the current collection is the drawer
        // collection itself.
        boolean isTlcInCurrentCollection = (currentContext != null &&
            currentContext.getCollection().equals(currentContext.getDrawerCollection()));
        if (isTlcInCurrentCollection) {
            NavigationController navController = currentContext.getNavigationController();
            Collection tlcCollection = (Collection) MainApplication.getPublication().getCurrent().getTopLevelContent().getContentElement();
            boolean enableAnimation = tlcCollection.isHorizontalNavigationEnabled();
            navController.navTo(tlcElement, enableAnimation);
            navController.clearBackStack(); // Clear so we don't navigate back to an element in the Collection that is no longer open
        } else { // Not in same Collection
            // Persist the fragment contents
            CollectionElement topLevelContent = MainApplication.getPublication().getCurrent().getTopLevelContent();
            // The top-level content's scroll position is set to the element by name and persisted
            // in the background. The activity then restarts on the top-level content in a new
            // task.
            topLevelContent.setScrollPosition(new CollectionScrollPosition(tlcElement.getContentElement().getName()),
                new NavigationController.ScrollDescriptor(this, false), false);
            topLevelContent.backgroundPersist();

            LoadAt loadAt = new LoadAt(LoadAt.Type.LOAD_VIA_TOP_LEVEL_CONTENT, Integer.valueOf(topLevelContent.getId()), null, null, currentContext, null);
            navigateTo(loadAt, null, true);
        }

    }

    /**
     * Presses back, one press per posted run, until the current collection element changes or the
     * back stack is empty. The element is compared by identity.
     */
    private class NavToParentRunnable implements Runnable {
        private final CollectionElement _currentCollectionElement;

        NavToParentRunnable(final CollectionElement currentCollectionElement) {
            _currentCollectionElement = currentCollectionElement;
        }

        @Override
        public void run() {
            if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
                onBackPressed();
                if (_fragment.getCollectionContext().getCollectionElement() == _currentCollectionElement) {
                    // The back pressed did not work, enqueue another back pressed call
                    _threadUtils.postOnUiThread(new NavToParentRunnable(_currentCollectionElement), 0, false);
                }
            }
        }
    }

    /**
     * Navigate back through the back stack until the current collection element changes.
     */
    public void navigateToParent() {
        // Post to the UI thread so that we exit the event loop and the changes to the back stack
        // are made.
        _threadUtils.postOnUiThread(new NavToParentRunnable(_fragment.getCollectionContext().getCollectionElement()), 0, false);
    }

    /**
     * Handle the hud visibility toggling.
     */
    public void toggleHud() {
        if (_hudController != null) {
            _hudController.toggle();
        }
    }
    //endregion

    /**
     * Gets the current CollectionFragment in the current CollectionActivity.
     *
     * @return current CollectionFragment
     */
    public CollectionFragment getFocusCollectionFragment() {
        return _fragment;
    }

    /**
     * Return if SupportActionMode is active.
     *
     * @return true while a support action mode is active below Lollipop
     */
    public boolean isSupportActionModeActive() {
        return _isSupportActionModeActive;
    }

    @Override
    public void onSupportActionModeStarted(ActionMode mode) {
        // Below Lollipop the scroll handler is attached and the mode is remembered. On all
        // versions the HUD is locked shown until the mode finishes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && _fragment != null) {
            CollectionContext collectionContext = _fragment.getCollectionContext();
            if (collectionContext != null) {
                collectionContext.getScrollPositionManager().getPositionChangedSignal().add(_collectionScrollPositionChangeHandler);
            }
            _actionMode = mode;
            _isSupportActionModeActive = true;
        }
        _hudController.lockShown();
        super.onSupportActionModeStarted(mode);
    }

    @Override
    public void onSupportActionModeFinished(ActionMode mode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && _fragment != null) {
            CollectionContext collectionContext = _fragment.getCollectionContext();
            if (collectionContext != null) {
                // Detaches the handler added when the mode started, so later scrolls no longer end
                // an action mode.
                collectionContext.getScrollPositionManager().getPositionChangedSignal().remove(_collectionScrollPositionChangeHandler);
            }

            _isSupportActionModeActive = false;
        }

        _hudController.unlock();
        super.onSupportActionModeFinished(mode);
    }
}
