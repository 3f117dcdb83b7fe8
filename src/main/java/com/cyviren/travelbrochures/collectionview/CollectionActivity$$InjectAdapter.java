/*
 * Builds and fills CollectionActivity for the Dagger 1 object graph without reflection. The linker
 * first calls attach, which looks up one binding for each injected field of the activity plus the
 * members binding of its DpsActivity superclass. getDependencies then hands all of these bindings
 * to the graph for checking. After that, get creates an instance, and injectMembers copies a value
 * from each binding into the matching package-visible field before running the superclass
 * injection. attach must run before get or injectMembers, because until then every binding field
 * is null and the first get call on one throws NullPointerException.
 */
package com.cyviren.travelbrochures.collectionview;

import com.cyviren.travelbrochures.analytics.AnalyticsTracker;
import com.cyviren.travelbrochures.analytics.CollectionEvents;
import com.cyviren.travelbrochures.analytics.SearchEvents;
import com.cyviren.travelbrochures.analytics.metrics.ReferralMetrics;
import com.cyviren.travelbrochures.auth.AuthenticationModel;
import com.cyviren.travelbrochures.chrome.ChromeCustomization;
import com.cyviren.travelbrochures.collectionview.controller.CollectionViewUtils;
import com.cyviren.travelbrochures.collectionview.controller.ViewControllerFactory;
import com.cyviren.travelbrochures.collectionview.gesture.DpsGestureDetector;
import com.cyviren.travelbrochures.collectionview.gesture.DpsGestureListener;
import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.content.RendererFactory;
import com.cyviren.travelbrochures.image.BitmapFactory;
import com.cyviren.travelbrochures.preflightview.PreflightModel;
import com.cyviren.travelbrochures.push.PushService;
import com.cyviren.travelbrochures.socialshare.SocialShareService;
import com.cyviren.travelbrochures.utils.DeviceUtils;
import com.cyviren.travelbrochures.utils.DpsActivity;
import com.cyviren.travelbrochures.utils.NetworkUtils;
import com.cyviren.travelbrochures.utils.PreferencesService;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;
import com.cyviren.travelbrochures.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link dagger.internal.Binding} implementation that creates the {@link com.cyviren.travelbrochures.collectionview.CollectionActivity}
 */
public final class CollectionActivity$$InjectAdapter extends Binding<CollectionActivity> implements MembersInjector<CollectionActivity>, Provider<CollectionActivity> {
    private Binding<SocialShareService> _socialShareService;
    private Binding<ViewControllerFactory> _controllerFactory;
    private Binding<RendererFactory> _rendererFactory;
    private Binding<BitmapFactory> _bitmapFactory;
    private Binding<BackgroundExecutor> _executor;
    private Binding<DpsGestureDetector> _gestureDetector;
    private Binding<DpsGestureListener> _gestureListener;
    private Binding<ViewFactory> _viewFactory;
    private Binding<DeviceUtils> _deviceUtils;
    private Binding<SettingsService> _settingsService;
    private Binding<PreferencesService> _preferencesService;
    private Binding<ReferralMetrics> _referralMetrics;
    private Binding<CollectionViewUtils> _collectionViewUtils;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<AuthenticationModel> _authenticationModel;
    private Binding<PreflightModel> _preflightModel;
    private Binding<AnalyticsTracker> _analyticsTracker;
    private Binding<NetworkUtils> _networkUtils;
    private Binding<PushService> _pushService;
    private Binding<SearchEvents> _searchEvents;
    private Binding<CollectionEvents> _collectionEvents;
    private Binding<ChromeCustomization> _chromeCustomization;
    /**
     * Members-injection binding of DpsActivity, so that fields the superclass injects are filled
     * through that class's own binding instead of being repeated here.
     */
    private Binding<DpsActivity> supertype;

    public CollectionActivity$$InjectAdapter() {
        // The first key is the plain class name, under which the graph provides whole instances
        // through get. The second key, with the "members/" prefix, is used for injecting fields
        // into an existing object. Passing false for the singleton flag means every get call
        // builds a new activity, and CollectionActivity.class is recorded as the object requiring
        // this binding.
        super("com.cyviren.travelbrochures.collectionview.CollectionActivity", "members/com.cyviren.travelbrochures.collectionview.CollectionActivity", false, CollectionActivity.class);
    }

    /**
     * {@inheritDoc}
     *
     * @param linker The linker that may be used to lookup any required dependencies.
     */
    @Override
    public void attach(Linker linker) {
        // Each lookup is keyed by the fully qualified name of the injected type, with
        // CollectionActivity.class as the requester and this adapter's class loader for loading
        // whatever binding answers the key. Changing a field's type in CollectionActivity means
        // changing both the key string and the cast here. The cast is unchecked, so a mismatch
        // only shows up as a ClassCastException when the value is assigned in injectMembers.
        _socialShareService = (Binding<SocialShareService>) linker.requestBinding("com.cyviren.travelbrochures.socialshare.SocialShareService", CollectionActivity.class, getClass().getClassLoader());
        _controllerFactory = (Binding<ViewControllerFactory>) linker.requestBinding("com.cyviren.travelbrochures.collectionview.controller.ViewControllerFactory", CollectionActivity.class, getClass().getClassLoader());
        _rendererFactory = (Binding<RendererFactory>) linker.requestBinding("com.cyviren.travelbrochures.content.RendererFactory", CollectionActivity.class, getClass().getClassLoader());
        _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("com.cyviren.travelbrochures.image.BitmapFactory", CollectionActivity.class, getClass().getClassLoader());
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor", CollectionActivity.class, getClass().getClassLoader());
        _gestureDetector = (Binding<DpsGestureDetector>) linker.requestBinding("com.cyviren.travelbrochures.collectionview.gesture.DpsGestureDetector", CollectionActivity.class, getClass().getClassLoader());
        _gestureListener = (Binding<DpsGestureListener>) linker.requestBinding("com.cyviren.travelbrochures.collectionview.gesture.DpsGestureListener", CollectionActivity.class, getClass().getClassLoader());
        _viewFactory = (Binding<ViewFactory>) linker.requestBinding("com.cyviren.travelbrochures.utils.factories.ViewFactory", CollectionActivity.class, getClass().getClassLoader());
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.DeviceUtils", CollectionActivity.class, getClass().getClassLoader());
        _settingsService = (Binding<SettingsService>) linker.requestBinding("com.cyviren.travelbrochures.configuration.SettingsService", CollectionActivity.class, getClass().getClassLoader());
        _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.cyviren.travelbrochures.utils.PreferencesService", CollectionActivity.class, getClass().getClassLoader());
        _referralMetrics = (Binding<ReferralMetrics>) linker.requestBinding("com.cyviren.travelbrochures.analytics.metrics.ReferralMetrics", CollectionActivity.class, getClass().getClassLoader());
        _collectionViewUtils = (Binding<CollectionViewUtils>) linker.requestBinding("com.cyviren.travelbrochures.collectionview.controller.CollectionViewUtils", CollectionActivity.class, getClass().getClassLoader());
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.concurrent.ThreadUtils", CollectionActivity.class, getClass().getClassLoader());
        _authenticationModel = (Binding<AuthenticationModel>) linker.requestBinding("com.cyviren.travelbrochures.auth.AuthenticationModel", CollectionActivity.class, getClass().getClassLoader());
        _preflightModel = (Binding<PreflightModel>) linker.requestBinding("com.cyviren.travelbrochures.preflightview.PreflightModel", CollectionActivity.class, getClass().getClassLoader());
        _analyticsTracker = (Binding<AnalyticsTracker>) linker.requestBinding("com.cyviren.travelbrochures.analytics.AnalyticsTracker", CollectionActivity.class, getClass().getClassLoader());
        _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.NetworkUtils", CollectionActivity.class, getClass().getClassLoader());
        _pushService = (Binding<PushService>) linker.requestBinding("com.cyviren.travelbrochures.push.PushService", CollectionActivity.class, getClass().getClassLoader());
        _searchEvents = (Binding<SearchEvents>) linker.requestBinding("com.cyviren.travelbrochures.analytics.SearchEvents", CollectionActivity.class, getClass().getClassLoader());
        _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("com.cyviren.travelbrochures.analytics.CollectionEvents", CollectionActivity.class, getClass().getClassLoader());
        _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("com.cyviren.travelbrochures.chrome.ChromeCustomization", CollectionActivity.class, getClass().getClassLoader());
        // Unlike the lookups above, this one asks for the superclass's members key. It passes
        // false for mustHaveInjections, so DpsActivity need not declare any @Inject fields of its
        // own. It passes true for library, so the graph does not report the binding as unused.
        supertype = (Binding<DpsActivity>) linker.requestBinding("members/com.cyviren.travelbrochures.utils.DpsActivity", CollectionActivity.class, getClass().getClassLoader(), false, true);
    }

    /**
     * {@inheritDoc}
     *
     * @param getBindings          A set of all the concrete bindings required by this binding.  If a binding
     *                             attempted to lookup a missing related binding with
     *                             {@code required=true}, this will include a placeholder binding instead
     *                             of throwing an exception immediately.
     * @param injectMembersBindings A set of all the members injection bindings required by this binding.
     *                             If this binding attempted to lookup a missing related binding with
     *                             {@code required=true}, this will include a placeholder binding instead
     *                             of throwing an exception immediately.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All twenty-three bindings go into the members-injection set and none into getBindings,
        // because the activity is built with a no-argument constructor and everything it needs
        // arrives through field injection. The graph checks these sets for completeness, so a
        // binding requested in attach but left out here would escape that check.
        injectMembersBindings.add(_socialShareService);
        injectMembersBindings.add(_controllerFactory);
        injectMembersBindings.add(_rendererFactory);
        injectMembersBindings.add(_bitmapFactory);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_gestureDetector);
        injectMembersBindings.add(_gestureListener);
        injectMembersBindings.add(_viewFactory);
        injectMembersBindings.add(_deviceUtils);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_preferencesService);
        injectMembersBindings.add(_referralMetrics);
        injectMembersBindings.add(_collectionViewUtils);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_authenticationModel);
        injectMembersBindings.add(_preflightModel);
        injectMembersBindings.add(_analyticsTracker);
        injectMembersBindings.add(_networkUtils);
        injectMembersBindings.add(_pushService);
        injectMembersBindings.add(_searchEvents);
        injectMembersBindings.add(_collectionEvents);
        injectMembersBindings.add(_chromeCustomization);
        injectMembersBindings.add(supertype);
    }

    /**
     * {@inheritDoc}
     *
     * @return the fully injected {@link com.cyviren.travelbrochures.collectionview.CollectionActivity} instance.
     * @see javax.inject.Provider#get()
     */
    @Override
    public CollectionActivity get() {
        // Requires the public no-argument constructor. The new instance goes straight to
        // injectMembers, so the caller receives an activity whose fields, including those of
        // DpsActivity, are already set.
        CollectionActivity result = new CollectionActivity();
        injectMembers(result);
        return result;
    }

    /**
     * {@inheritDoc}
     *
     * @param object An object with members to be injected.
     * @throws NullPointerException if {@code object} is {@code null}
     * @see dagger.MembersInjector#injectMembers(Object)
     */
    @Override
    public void injectMembers(CollectionActivity object) {
        // Fields are filled in declaration order, each value coming from get on its binding.
        // Depending on how that binding was declared, get may create a new object or return a
        // shared one. Passing a null object fails on this first assignment.
        object._socialShareService = _socialShareService.get();
        object._controllerFactory = _controllerFactory.get();
        object._rendererFactory = _rendererFactory.get();
        object._bitmapFactory = _bitmapFactory.get();
        object._executor = _executor.get();
        object._gestureDetector = _gestureDetector.get();
        object._gestureListener = _gestureListener.get();
        object._viewFactory = _viewFactory.get();
        object._deviceUtils = _deviceUtils.get();
        object._settingsService = _settingsService.get();
        object._preferencesService = _preferencesService.get();
        object._referralMetrics = _referralMetrics.get();
        object._collectionViewUtils = _collectionViewUtils.get();
        object._threadUtils = _threadUtils.get();
        object._authenticationModel = _authenticationModel.get();
        object._preflightModel = _preflightModel.get();
        object._analyticsTracker = _analyticsTracker.get();
        object._networkUtils = _networkUtils.get();
        object._pushService = _pushService.get();
        object._searchEvents = _searchEvents.get();
        object._collectionEvents = _collectionEvents.get();
        object._chromeCustomization = _chromeCustomization.get();
        // Runs last, after this class's own fields are set, and fills the fields DpsActivity
        // declares through the members-key binding requested in attach.
        supertype.injectMembers(object);
    }

}
