/*
 * Fills the injectable fields of a CollectionRefreshOperation through Dagger's Binding and Linker
 * protocol. attach must run before the other methods: it resolves the collection dependency helper
 * by type key and resolves a members binding for the parent refresh operation. getDependencies
 * reports both as injection-time dependencies. injectMembers sets the helper and then hands the
 * same object to the parent binding, so inherited fields are filled too.
 */
package com.cyviren.travelbrochures.operation.refresh;

import com.cyviren.travelbrochures.operation.helpers.CollectionDependencyHelper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class CollectionRefreshOperation$$InjectAdapter extends Binding<CollectionRefreshOperation> implements MembersInjector<CollectionRefreshOperation> {
  private Binding<CollectionDependencyHelper> _helper;
  private Binding<EntityRefreshOperation> supertype;

  public CollectionRefreshOperation$$InjectAdapter() {
    // The null provide key means this binding only injects members of an existing object and never
    // constructs one.
    super(null, "members/com.cyviren.travelbrochures.operation.refresh.CollectionRefreshOperation", false, CollectionRefreshOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _helper = (Binding<CollectionDependencyHelper>) linker.requestBinding("com.cyviren.travelbrochures.operation.helpers.CollectionDependencyHelper", CollectionRefreshOperation.class, getClass().getClassLoader());
    supertype = (Binding<EntityRefreshOperation>) linker.requestBinding("members/com.cyviren.travelbrochures.operation.refresh.EntityRefreshOperation", CollectionRefreshOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_helper);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(CollectionRefreshOperation object) {
    object._helper = _helper.get();
    // The subclass field is assigned before the parent chain runs.
    supertype.injectMembers(object);
  }
  
}
