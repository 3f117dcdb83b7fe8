/*
 * Supplies and fills PreflightModel instances for the dependency graph. The linker first calls
 * attach, which looks up one binding per injected field by its fully qualified key.
 * getDependencies then reports those seven bindings as members-injection dependencies so the graph
 * can check and link them. get builds a model with its no-argument constructor and passes it to
 * injectMembers, which copies each binding's value into the matching package-private field.
 */
package com.cyviren.travelbrochures.preflightview;

import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.model.factory.EntityFactory;
import com.cyviren.travelbrochures.persistence.PersistenceManager;
import com.cyviren.travelbrochures.utils.AmasParser;
import com.cyviren.travelbrochures.utils.HttpUtils;
import com.cyviren.travelbrochures.utils.PreferencesService;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing all the injectable members of PreflightModel.
 */
public final class PreflightModel$$InjectAdapter extends Binding<PreflightModel>
  implements MembersInjector<PreflightModel>, Provider<PreflightModel> {
  /**
   * There is one binding per injected field of PreflightModel. All of them stay null until attach
   * runs, so get and injectMembers are only usable after linking.
   */
  private Binding<BackgroundExecutor> _executor;
  private Binding<HttpUtils> _httpUtils;
  private Binding<AmasParser> _amasParser;
  private Binding<SettingsService> _settingsService;
  private Binding<EntityFactory> _entityFactory;
  private Binding<PersistenceManager> _persistenceManager;
  private Binding<PreferencesService> _preferencesService;

  public PreflightModel$$InjectAdapter() {
    // The first key provides the model and the "members/" key injects an existing one. true marks
    // the binding as a singleton, matching the model's own annotation.
    super("com.cyviren.travelbrochures.preflightview.PreflightModel", "members/com.cyviren.travelbrochures.preflightview.PreflightModel", true, PreflightModel.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // Each lookup passes the model class as the requester and passes this adapter's class loader
    // for loading the dependency type.
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor", PreflightModel.class, getClass().getClassLoader());
    _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.HttpUtils", PreflightModel.class, getClass().getClassLoader());
    _amasParser = (Binding<AmasParser>) linker.requestBinding("com.cyviren.travelbrochures.utils.AmasParser", PreflightModel.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.cyviren.travelbrochures.configuration.SettingsService", PreflightModel.class, getClass().getClassLoader());
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.cyviren.travelbrochures.model.factory.EntityFactory", PreflightModel.class, getClass().getClassLoader());
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.cyviren.travelbrochures.persistence.PersistenceManager", PreflightModel.class, getClass().getClassLoader());
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.cyviren.travelbrochures.utils.PreferencesService", PreflightModel.class, getClass().getClassLoader());
  }

  /**
   * Returns the binding's dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All seven go into the members set, not the get set, because the model receives them by field
    // injection rather than through constructor arguments.
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_httpUtils);
    injectMembersBindings.add(_amasParser);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_persistenceManager);
    injectMembersBindings.add(_preferencesService);
  }

  /**
   * Returns the fully-injected instance requested by a previous call to
   * Linker.requestBinding().
   */
  @Override
  public PreflightModel get() {
    // The constructor already injects the instance through the application graph, so a model made
    // here has its fields assigned twice: once in the constructor and again by injectMembers.
    PreflightModel result = new PreflightModel();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any member fields on the given instance.
   */
  @Override
  public void injectMembers(PreflightModel object) {
    object._executor = _executor.get();
    object._httpUtils = _httpUtils.get();
    object._amasParser = _amasParser.get();
    object._settingsService = _settingsService.get();
    object._entityFactory = _entityFactory.get();
    object._persistenceManager = _persistenceManager.get();
    object._preferencesService = _preferencesService.get();
  }

}
