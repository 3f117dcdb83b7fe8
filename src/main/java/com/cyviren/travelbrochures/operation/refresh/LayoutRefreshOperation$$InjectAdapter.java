/*
 * Fills the injectable fields of a LayoutRefreshOperation through Dagger's Binding and Linker
 * protocol. attach resolves the entity factory, the background executor and a members binding for
 * EntityRefreshOperation. getDependencies lists all three bindings. injectMembers assigns the two
 * local fields and then lets the parent binding fill the inherited services.
 */
package com.cyviren.travelbrochures.operation.refresh;

import com.cyviren.travelbrochures.model.factory.EntityFactory;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class LayoutRefreshOperation$$InjectAdapter extends Binding<LayoutRefreshOperation> implements MembersInjector<LayoutRefreshOperation> {
  private Binding<EntityFactory> _entityFactory;
  private Binding<BackgroundExecutor> _executor;
  private Binding<EntityRefreshOperation> supertype;

  public LayoutRefreshOperation$$InjectAdapter() {
    // With a null provide key this binding only injects an existing object and never constructs
    // one.
    super(null, "members/com.cyviren.travelbrochures.operation.refresh.LayoutRefreshOperation", false, LayoutRefreshOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.cyviren.travelbrochures.model.factory.EntityFactory", LayoutRefreshOperation.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor", LayoutRefreshOperation.class, getClass().getClassLoader());
    // Requesting the parent by its members key chains injection up through EntityRefreshOperation
    // and then Operation.
    supertype = (Binding<EntityRefreshOperation>) linker.requestBinding("members/com.cyviren.travelbrochures.operation.refresh.EntityRefreshOperation", LayoutRefreshOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(LayoutRefreshOperation object) {
    object._entityFactory = _entityFactory.get();
    object._executor = _executor.get();
    // The subclass fields are set first, and then the parent chain runs on the same object.
    supertype.injectMembers(object);
  }
  
}
