/*
 * Fills the injected fields of SharedResourceJsonDownloadOperation using Dagger's Binding and
 * Linker. attach looks up the EntitlementService binding and the members binding of
 * FileListDownloadOperation. getDependencies reports both as members-injection dependencies.
 * injectMembers sets the field and then hands the same object to the superclass binding. Both
 * bindings stay null until attach runs, so attach must come before injectMembers.
 */
package com.cyviren.travelbrochures.operation.download;

import com.cyviren.travelbrochures.entitlement.EntitlementService;
import com.cyviren.travelbrochures.operation.FileListDownloadOperation;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class SharedResourceJsonDownloadOperation$$InjectAdapter extends Binding<SharedResourceJsonDownloadOperation> implements MembersInjector<SharedResourceJsonDownloadOperation> {
  private Binding<EntitlementService> _entitlementService;
  private Binding<FileListDownloadOperation> supertype;

  public SharedResourceJsonDownloadOperation$$InjectAdapter() {
    // The null provide key means this binding only fills fields on an instance that already
    // exists; it never creates one.
    super(null, "members/com.cyviren.travelbrochures.operation.download.SharedResourceJsonDownloadOperation", false, SharedResourceJsonDownloadOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.cyviren.travelbrochures.entitlement.EntitlementService", SharedResourceJsonDownloadOperation.class, getClass().getClassLoader());
    // The "members/" prefix asks for the superclass's field injector, not a way to construct it.
    supertype = (Binding<FileListDownloadOperation>) linker.requestBinding("members/com.cyviren.travelbrochures.operation.FileListDownloadOperation", SharedResourceJsonDownloadOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(SharedResourceJsonDownloadOperation object) {
    object._entitlementService = _entitlementService.get();
    // The subclass field is set first, then the superclass's own fields are filled on the same
    // object.
    supertype.injectMembers(object);
  }
}
