/*
 * Builds PinManager instances for Dagger's runtime graph without reflection. The linker first
 * calls attach, which looks up one binding for each of the ten constructor dependencies by fully
 * qualified type name and keeps them in fields. The linker then calls getDependencies, which
 * reports those bindings so the graph can check and link them. Finally get pulls a value from each
 * binding and passes it to the PinManager constructor.
 */
package com.cyviren.travelbrochures.collectionview.pinning;

import com.cyviren.travelbrochures.analytics.CollectionEvents;
import com.cyviren.travelbrochures.operation.OperationFactory;
import com.cyviren.travelbrochures.signal.SignalFactory;
import com.cyviren.travelbrochures.utils.ActivityLifecycleService;
import com.cyviren.travelbrochures.utils.DatabaseUtils;
import com.cyviren.travelbrochures.utils.ExceptionUtils;
import com.cyviren.travelbrochures.utils.NetworkUtils;
import com.cyviren.travelbrochures.utils.PreferencesService;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PinManager$$InjectAdapter extends Binding<PinManager> implements Provider<PinManager> {
  /**
   * Each field is null until attach runs, so calling get or getDependencies earlier would fail or
   * report null entries.
   */
  private Binding<OperationFactory> operationFactory;
  private Binding<BackgroundExecutor> executor;
  private Binding<SignalFactory> signalFactory;
  private Binding<NetworkUtils> networkUtils;
  private Binding<ActivityLifecycleService> activityLifecycleService;
  private Binding<DatabaseUtils> databaseUtils;
  private Binding<PreferencesService> preferenceService;
  private Binding<CollectionEvents> collectionEvents;
  private Binding<ExceptionUtils> exceptionUtils;
  private Binding<PinUtils> pinUtils;

  public PinManager$$InjectAdapter() {
    super("com.cyviren.travelbrochures.collectionview.pinning.PinManager", "members/com.cyviren.travelbrochures.collectionview.pinning.PinManager", true, PinManager.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // PinManager.class is passed as the requester so that a missing binding can be reported
    // against it; the adapter's own class loader resolves each named type.
    operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.cyviren.travelbrochures.operation.OperationFactory", PinManager.class, getClass().getClassLoader());
    executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor", PinManager.class, getClass().getClassLoader());
    signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.cyviren.travelbrochures.signal.SignalFactory", PinManager.class, getClass().getClassLoader());
    networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.NetworkUtils", PinManager.class, getClass().getClassLoader());
    activityLifecycleService = (Binding<ActivityLifecycleService>) linker.requestBinding("com.cyviren.travelbrochures.utils.ActivityLifecycleService", PinManager.class, getClass().getClassLoader());
    databaseUtils = (Binding<DatabaseUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.DatabaseUtils", PinManager.class, getClass().getClassLoader());
    preferenceService = (Binding<PreferencesService>) linker.requestBinding("com.cyviren.travelbrochures.utils.PreferencesService", PinManager.class, getClass().getClassLoader());
    collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("com.cyviren.travelbrochures.analytics.CollectionEvents", PinManager.class, getClass().getClassLoader());
    exceptionUtils = (Binding<ExceptionUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.ExceptionUtils", PinManager.class, getClass().getClassLoader());
    pinUtils = (Binding<PinUtils>) linker.requestBinding("com.cyviren.travelbrochures.collectionview.pinning.PinUtils", PinManager.class, getClass().getClassLoader());
  }

  /**
   * Only getBindings is filled, because PinManager is built purely by constructor injection and
   * has no injected fields.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(operationFactory);
    getBindings.add(executor);
    getBindings.add(signalFactory);
    getBindings.add(networkUtils);
    getBindings.add(activityLifecycleService);
    getBindings.add(databaseUtils);
    getBindings.add(preferenceService);
    getBindings.add(collectionEvents);
    getBindings.add(exceptionUtils);
    getBindings.add(pinUtils);
  }

  @Override
  public PinManager get() {
    // The arguments must stay in the same order as PinManager's constructor parameters. Each call
    // runs that constructor, which subscribes to network and activity signals and either unpins
    // everything or queues background work to resume interrupted pins.
    PinManager result = new PinManager(operationFactory.get(), executor.get(), signalFactory.get(), networkUtils.get(), activityLifecycleService.get(), databaseUtils.get(), preferenceService.get(), collectionEvents.get(), exceptionUtils.get(), pinUtils.get());
    return result;
  }

}
