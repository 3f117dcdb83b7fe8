/*
 * Fills the injectable fields of an EntityRefreshOperation through Dagger's Binding and Linker
 * protocol. attach must run first: it resolves five service bindings by fully qualified type key
 * and a members binding for the Operation superclass. getDependencies lists all six bindings as
 * injection-time dependencies, so the linker can prepare them before any object is injected.
 * injectMembers copies one instance from each service binding into the matching package-visible
 * field and then passes the object up to the Operation binding.
 */
package com.cyviren.travelbrochures.operation.refresh;

import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.logging.LoggingService;
import com.cyviren.travelbrochures.model.factory.EntityFactory;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.VersionedEntityMimeTypes;
import com.cyviren.travelbrochures.utils.HttpUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class EntityRefreshOperation$$InjectAdapter extends Binding<EntityRefreshOperation> implements MembersInjector<EntityRefreshOperation> {
  private Binding<HttpUtils> _httpUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<EntityFactory> _entityFactory;
  private Binding<LoggingService> _loggingService;
  private Binding<VersionedEntityMimeTypes> _versionedMimeTypes;
  private Binding<Operation> supertype;

  public EntityRefreshOperation$$InjectAdapter() {
    // The key starts with "members/" and the provide key is null, so this binding only injects an
    // existing object; it is not a singleton and it never constructs one.
    super(null, "members/com.cyviren.travelbrochures.operation.refresh.EntityRefreshOperation", false, EntityRefreshOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.HttpUtils", EntityRefreshOperation.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.cyviren.travelbrochures.configuration.SettingsService", EntityRefreshOperation.class, getClass().getClassLoader());
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.cyviren.travelbrochures.model.factory.EntityFactory", EntityRefreshOperation.class, getClass().getClassLoader());
    _loggingService = (Binding<LoggingService>) linker.requestBinding("com.cyviren.travelbrochures.logging.LoggingService", EntityRefreshOperation.class, getClass().getClassLoader());
    _versionedMimeTypes = (Binding<VersionedEntityMimeTypes>) linker.requestBinding("com.cyviren.travelbrochures.operation.VersionedEntityMimeTypes", EntityRefreshOperation.class, getClass().getClassLoader());
    // The superclass is looked up by its members key rather than its type key, because only its
    // field injection is needed, not a way to create an Operation.
    supertype = (Binding<Operation>) linker.requestBinding("members/com.cyviren.travelbrochures.operation.Operation", EntityRefreshOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_httpUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_loggingService);
    injectMembersBindings.add(_versionedMimeTypes);
    // Nothing goes into getBindings, because this binding provides no instances of its own.
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(EntityRefreshOperation object) {
    object._httpUtils = _httpUtils.get();
    object._settingsService = _settingsService.get();
    object._entityFactory = _entityFactory.get();
    object._loggingService = _loggingService.get();
    object._versionedMimeTypes = _versionedMimeTypes.get();
    // The fields of this class are set first, and then the Operation chain runs on the same
    // object.
    supertype.injectMembers(object);
  }
  
}
