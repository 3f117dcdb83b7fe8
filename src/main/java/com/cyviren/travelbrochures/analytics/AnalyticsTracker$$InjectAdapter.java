/*
 * Lets the dependency-injection graph create and fill an AnalyticsTracker. The linker first calls
 * attach, which looks up a binding for each of the tracker's five injected services by its
 * class-name key. getDependencies then reports those bindings so the graph can link them. After
 * that, get builds a tracker with its no-argument constructor and hands it to injectMembers, which
 * copies one value from each binding into the matching field. attach has to run before get or
 * injectMembers, because until then every binding field is null.
 */
package com.cyviren.travelbrochures.analytics;

import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.utils.AlertUtils;
import com.cyviren.travelbrochures.utils.DeviceUtils;
import com.cyviren.travelbrochures.utils.NetworkUtils;
import com.cyviren.travelbrochures.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Dagger adapter for the
 * {@link com.cyviren.travelbrochures.analytics.AnalyticsTracker} class.
 */
public final class AnalyticsTracker$$InjectAdapter extends Binding<AnalyticsTracker> implements MembersInjector<AnalyticsTracker>, Provider<AnalyticsTracker> {
  private Binding<AlertUtils> _alertUtils;
  private Binding<PreferencesService> _preferencesService;
  private Binding<SettingsService> _settingsService;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<DeviceUtils> _deviceUtils;

  public AnalyticsTracker$$InjectAdapter() {
    // The first key serves provisioning and the "members/" key serves field injection alone; true
    // marks the binding as a singleton, matching the class's @Singleton annotation.
    super("com.cyviren.travelbrochures.analytics.AnalyticsTracker", "members/com.cyviren.travelbrochures.analytics.AnalyticsTracker", true, AnalyticsTracker.class);
  }

  @Override 
  public void attach(Linker linker) {
    _alertUtils = (Binding<AlertUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.AlertUtils", AnalyticsTracker.class, getClass().getClassLoader());
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.cyviren.travelbrochures.utils.PreferencesService", AnalyticsTracker.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.cyviren.travelbrochures.configuration.SettingsService", AnalyticsTracker.class, getClass().getClassLoader());
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.NetworkUtils", AnalyticsTracker.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.DeviceUtils", AnalyticsTracker.class, getClass().getClassLoader());
  }

  @Override 
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All five go in the members set and none in the get set, because the constructor takes no
    // arguments and every dependency arrives through fields.
    injectMembersBindings.add(_alertUtils);
    injectMembersBindings.add(_preferencesService);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_deviceUtils);
  }

  @Override 
  public AnalyticsTracker get() {
    AnalyticsTracker result = new AnalyticsTracker();
    injectMembers(result);
    return result;
  }

  @Override 
  public void injectMembers(AnalyticsTracker object) {
    object._alertUtils = _alertUtils.get();
    object._preferencesService = _preferencesService.get();
    object._settingsService = _settingsService.get();
    object._networkUtils = _networkUtils.get();
    object._deviceUtils = _deviceUtils.get();
  }

}
