/*
 * Builds and fills a ViewControllerFactory for the Dagger object graph, using field injection
 * only. The constructor registers the type's keys. attach then asks the Linker for one binding per
 * injected field, and getDependencies reports all twenty of them as members-injection
 * dependencies. get and injectMembers pull an instance from each binding and store it in the
 * matching field. attach must run before the other methods, because every binding field is null
 * until then. The fields here must stay in step with the @Inject fields of ViewControllerFactory,
 * since only fields handled here are ever set.
 */
package com.cyviren.travelbrochures.collectionview.controller;

import com.cyviren.travelbrochures.analytics.ArticleEvents;
import com.cyviren.travelbrochures.analytics.BannerEvents;
import com.cyviren.travelbrochures.analytics.CollectionEvents;
import com.cyviren.travelbrochures.analytics.SearchEvents;
import com.cyviren.travelbrochures.analytics.metrics.ReferralMetrics;
import com.cyviren.travelbrochures.auth.AuthenticationModel;
import com.cyviren.travelbrochures.chrome.ChromeCustomization;
import com.cyviren.travelbrochures.collectionview.pinning.PinManager;
import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.entitlement.EntitlementService;
import com.cyviren.travelbrochures.operation.purge.PurgeManager;
import com.cyviren.travelbrochures.signal.SignalFactory;
import com.cyviren.travelbrochures.utils.DeviceUtils;
import com.cyviren.travelbrochures.utils.FontUtils;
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
 * Acts as Binding, MembersInjector and Provider at once, so the graph can either create a new
 * ViewControllerFactory or inject the fields of an instance built elsewhere.
 */
public final class ViewControllerFactory$$InjectAdapter extends Binding<ViewControllerFactory> implements MembersInjector<ViewControllerFactory>, Provider<ViewControllerFactory> {
  /**
   * One binding per injected field of ViewControllerFactory, named the same as the field it fills;
   * attach sets each one, and getDependencies and injectMembers read them.
   */
  private Binding<SignalFactory> _signalFactory;

  private Binding<ArticleViewUtils> _articleViewUtils;

  private Binding<SettingsService> _settingsService;

  private Binding<ThreadUtils> _threadUtils;

  private Binding<BackgroundExecutor> _executor;

  private Binding<DeviceUtils> _deviceUtils;

  private Binding<ViewFactory> _viewFactory;

  private Binding<NetworkUtils> _networkUtils;

  private Binding<CollectionEvents> _collectionEvents;

  private Binding<ArticleEvents> _articleEvents;

  private Binding<BannerEvents> _bannerEvents;

  private Binding<ReferralMetrics> _referralMetrics;

  private Binding<EntitlementService> _entitlementService;

  private Binding<AuthenticationModel> _authenticationModel;

  private Binding<PreferencesService> _preferencesService;

  private Binding<PurgeManager> _purgeManager;

  private Binding<SearchEvents> _searchEvents;

  private Binding<PinManager> _pinManager;

  private Binding<FontUtils> _fontUtils;

  private Binding<ChromeCustomization> _chromeCustomization;

  public ViewControllerFactory$$InjectAdapter() {
    // The first key is used to provide the type, and the second, with the members/ prefix, is used
    // to inject its fields. The true flag marks the binding as a singleton, matching the
    // @Singleton on ViewControllerFactory, and the class is given as the requirer.
    super("com.cyviren.travelbrochures.collectionview.controller.ViewControllerFactory", "members/com.cyviren.travelbrochures.collectionview.controller.ViewControllerFactory", true, ViewControllerFactory.class);
  }

  /**
   * The Linker calls this before any value is requested; the unchecked casts are needed because
   * requestBinding returns a wildcard-typed binding.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key is a fully qualified class name with no qualifier, so it matches only an
    // unqualified binding of that type. The returned binding may not be linked yet, which is why
    // values are read only later, in injectMembers, and never here. ViewControllerFactory.class is
    // named as the requester, and this adapter's class loader is used to load the type.
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.cyviren.travelbrochures.signal.SignalFactory", ViewControllerFactory.class, getClass().getClassLoader());
    _articleViewUtils = (Binding<ArticleViewUtils>) linker.requestBinding("com.cyviren.travelbrochures.collectionview.controller.ArticleViewUtils", ViewControllerFactory.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.cyviren.travelbrochures.configuration.SettingsService", ViewControllerFactory.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.concurrent.ThreadUtils", ViewControllerFactory.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor", ViewControllerFactory.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.DeviceUtils", ViewControllerFactory.class, getClass().getClassLoader());
    _viewFactory = (Binding<ViewFactory>) linker.requestBinding("com.cyviren.travelbrochures.utils.factories.ViewFactory", ViewControllerFactory.class, getClass().getClassLoader());
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.NetworkUtils", ViewControllerFactory.class, getClass().getClassLoader());
    _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("com.cyviren.travelbrochures.analytics.CollectionEvents", ViewControllerFactory.class, getClass().getClassLoader());
    _articleEvents = (Binding<ArticleEvents>) linker.requestBinding("com.cyviren.travelbrochures.analytics.ArticleEvents", ViewControllerFactory.class, getClass().getClassLoader());
    _bannerEvents = (Binding<BannerEvents>) linker.requestBinding("com.cyviren.travelbrochures.analytics.BannerEvents", ViewControllerFactory.class, getClass().getClassLoader());
    _referralMetrics = (Binding<ReferralMetrics>) linker.requestBinding("com.cyviren.travelbrochures.analytics.metrics.ReferralMetrics", ViewControllerFactory.class, getClass().getClassLoader());
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.cyviren.travelbrochures.entitlement.EntitlementService", ViewControllerFactory.class, getClass().getClassLoader());
    _authenticationModel = (Binding<AuthenticationModel>) linker.requestBinding("com.cyviren.travelbrochures.auth.AuthenticationModel", ViewControllerFactory.class, getClass().getClassLoader());
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.cyviren.travelbrochures.utils.PreferencesService", ViewControllerFactory.class, getClass().getClassLoader());
    _purgeManager = (Binding<PurgeManager>) linker.requestBinding("com.cyviren.travelbrochures.operation.purge.PurgeManager", ViewControllerFactory.class, getClass().getClassLoader());
    _searchEvents = (Binding<SearchEvents>) linker.requestBinding("com.cyviren.travelbrochures.analytics.SearchEvents", ViewControllerFactory.class, getClass().getClassLoader());
    _pinManager = (Binding<PinManager>) linker.requestBinding("com.cyviren.travelbrochures.collectionview.pinning.PinManager", ViewControllerFactory.class, getClass().getClassLoader());
    _fontUtils = (Binding<FontUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.FontUtils", ViewControllerFactory.class, getClass().getClassLoader());
    _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("com.cyviren.travelbrochures.chrome.ChromeCustomization", ViewControllerFactory.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All twenty bindings go into injectMembersBindings and none into getBindings, because the
    // constructor takes no arguments and every dependency arrives through a field. The Linker uses
    // these sets to check that each dependency can be satisfied.
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_articleViewUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_viewFactory);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_collectionEvents);
    injectMembersBindings.add(_articleEvents);
    injectMembersBindings.add(_bannerEvents);
    injectMembersBindings.add(_referralMetrics);
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_authenticationModel);
    injectMembersBindings.add(_preferencesService);
    injectMembersBindings.add(_purgeManager);
    injectMembersBindings.add(_searchEvents);
    injectMembersBindings.add(_pinManager);
    injectMembersBindings.add(_fontUtils);
    injectMembersBindings.add(_chromeCustomization);
  }

  @Override
  public ViewControllerFactory get() {
    ViewControllerFactory result = new ViewControllerFactory();
    // Fields are filled only after the no-argument constructor has returned, so any code in that
    // constructor would see all of them as null.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ViewControllerFactory object) {
    // Each binding's get may itself build its object. Fields are assigned in declaration order, so
    // an exception from one binding leaves every later field unset. Writing the fields of object
    // directly works only because they are package-private and in this same package.
    object._signalFactory = _signalFactory.get();
    object._articleViewUtils = _articleViewUtils.get();
    object._settingsService = _settingsService.get();
    object._threadUtils = _threadUtils.get();
    object._executor = _executor.get();
    object._deviceUtils = _deviceUtils.get();
    object._viewFactory = _viewFactory.get();
    object._networkUtils = _networkUtils.get();
    object._collectionEvents = _collectionEvents.get();
    object._articleEvents = _articleEvents.get();
    object._bannerEvents = _bannerEvents.get();
    object._referralMetrics = _referralMetrics.get();
    object._entitlementService = _entitlementService.get();
    object._authenticationModel = _authenticationModel.get();
    object._preferencesService = _preferencesService.get();
    object._purgeManager = _purgeManager.get();
    object._searchEvents = _searchEvents.get();
    object._pinManager = _pinManager.get();
    object._fontUtils = _fontUtils.get();
    object._chromeCustomization = _chromeCustomization.get();
  }
}
