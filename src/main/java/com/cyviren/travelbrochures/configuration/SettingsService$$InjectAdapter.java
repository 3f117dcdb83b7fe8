/*
 * Supplies SettingsService instances to the Dagger graph. attach requests one binding for each
 * constructor argument by its fully qualified type name. getDependencies reports all seven
 * bindings so they can be resolved before use. get then takes an instance from each binding and
 * passes them to the constructor in its declared order. get relies on attach having filled every
 * field first.
 */
package com.cyviren.travelbrochures.configuration;

import com.cyviren.travelbrochures.utils.BackdoorUtils;
import com.cyviren.travelbrochures.utils.HttpUtils;
import com.cyviren.travelbrochures.utils.NetworkUtils;
import com.cyviren.travelbrochures.utils.PreferencesService;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SettingsService$$InjectAdapter extends Binding<SettingsService>
    implements
      Provider<SettingsService>
{
  /**
   * There is one field for each SettingsService constructor parameter, and each stays null until
   * attach assigns it.
   */
  private Binding<LocalSettingsReader> localSettingsReader;
  private Binding<BackgroundExecutor> backgroundExecutor;
  private Binding<NetworkUtils> networkUtils;
  private Binding<BackdoorUtils> backdoorUtils;
  private Binding<ConfigurationService> configurationService;
  private Binding<HttpUtils> httpUtils;
  private Binding<PreferencesService> preferencesService;

  public SettingsService$$InjectAdapter()
  {
    // The two strings are the provide key and the members-injection key for SettingsService.
    super(
          "com.cyviren.travelbrochures.configuration.SettingsService",
          "members/com.cyviren.travelbrochures.configuration.SettingsService",
          true, SettingsService.class);
  }

  
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker)
  {
    // Every request names SettingsService as the requester and uses this adapter's class loader.
    localSettingsReader = (Binding<LocalSettingsReader>) linker.requestBinding("com.cyviren.travelbrochures.configuration.LocalSettingsReader",
                                                                                               SettingsService.class, getClass().getClassLoader());
    backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor",
                                                                                                 SettingsService.class, getClass().getClassLoader());
    networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.NetworkUtils",
                                                                                     SettingsService.class, getClass().getClassLoader());
    backdoorUtils = (Binding<BackdoorUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.BackdoorUtils",
                                                                                       SettingsService.class, getClass().getClassLoader());
    configurationService = (Binding<ConfigurationService>) linker.requestBinding("com.cyviren.travelbrochures.configuration.ConfigurationService",
                                                                                                 SettingsService.class, getClass().getClassLoader());
    httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.HttpUtils",
                                                                                   SettingsService.class, getClass().getClassLoader());
    preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.cyviren.travelbrochures.utils.PreferencesService",
                                                                                                   SettingsService.class, getClass().getClassLoader());
  }


  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    getBindings.add(localSettingsReader);
    getBindings.add(backgroundExecutor);
    getBindings.add(networkUtils);
    getBindings.add(backdoorUtils);
    getBindings.add(configurationService);
    getBindings.add(httpUtils);
    getBindings.add(preferencesService);
  }


  @Override
  public SettingsService get()
  {
    // The argument order must match the constructor signature: local settings reader, background
    // executor, network utils, backdoor utils, configuration service, http utils, preferences
    // service. Building the service reads the local settings file, registers a network-change
    // handler and queues an endpoint refresh, so every call to get starts that work again.
    SettingsService result = new SettingsService(localSettingsReader.get(), backgroundExecutor.get(), networkUtils.get(), backdoorUtils.get(), configurationService.get(), httpUtils.get(), preferencesService.get());
    return result;
  }
}
