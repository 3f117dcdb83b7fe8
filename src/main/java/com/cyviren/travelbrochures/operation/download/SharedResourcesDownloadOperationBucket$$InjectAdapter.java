/*
 * Fills the injected fields of SharedResourcesDownloadOperationBucket using Dagger's Binding and
 * Linker. attach looks up the OperationFactory binding and the members binding of OperationBucket.
 * getDependencies lists both as members-injection dependencies. injectMembers sets the factory and
 * then lets the superclass binding fill the rest, so attach has to run before injectMembers.
 */
package com.cyviren.travelbrochures.operation.download;

import com.cyviren.travelbrochures.operation.OperationBucket;
import com.cyviren.travelbrochures.operation.OperationFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class SharedResourcesDownloadOperationBucket$$InjectAdapter extends Binding<SharedResourcesDownloadOperationBucket> implements MembersInjector<SharedResourcesDownloadOperationBucket> {
  private Binding<OperationFactory> _operationFactory;
  private Binding<OperationBucket> supertype;

  public SharedResourcesDownloadOperationBucket$$InjectAdapter() {
    // The null provide key limits this binding to filling fields on existing instances.
    super(null, "members/com.cyviren.travelbrochures.operation.download.SharedResourcesDownloadOperationBucket", false, SharedResourcesDownloadOperationBucket.class);
  }

  @Override
  public void attach(Linker linker) {
    _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.cyviren.travelbrochures.operation.OperationFactory", SharedResourcesDownloadOperationBucket.class, getClass().getClassLoader());
    // The "members/" key asks for the superclass's field injector, not a constructor.
    supertype = (Binding<OperationBucket>) linker.requestBinding("members/com.cyviren.travelbrochures.operation.OperationBucket", SharedResourcesDownloadOperationBucket.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(SharedResourcesDownloadOperationBucket object) {
    object._operationFactory = _operationFactory.get();
    // The subclass field is set first, then the superclass fields are filled on the same object.
    supertype.injectMembers(object);
  }
}
