/*
 * Supplies ApplicationDownloadManager instances to the Dagger object graph. attach looks up the
 * bindings for ThreadUtils, PinManager and OperationManager by their keys. getDependencies reports
 * those three so the graph can link and check them. get builds a manager from their current
 * values. attach must run before get, because the binding fields start out null.
 */
package com.cyviren.travelbrochures.operation.download;

import com.cyviren.travelbrochures.collectionview.pinning.PinManager;
import com.cyviren.travelbrochures.operation.OperationManager;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ApplicationDownloadManager$$InjectAdapter extends Binding<ApplicationDownloadManager> implements Provider<ApplicationDownloadManager> {
  private Binding<ThreadUtils> threadUtils;
  private Binding<PinManager> pinManager;
  private Binding<OperationManager> operationManager;

  public ApplicationDownloadManager$$InjectAdapter() {
    // The last two arguments mark the binding as a singleton and name the class that requires it.
    super("com.cyviren.travelbrochures.operation.download.ApplicationDownloadManager", "members/com.cyviren.travelbrochures.operation.download.ApplicationDownloadManager", true, ApplicationDownloadManager.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each request names ApplicationDownloadManager as the requiring class, so a missing binding
    // can be reported against it.
    threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.concurrent.ThreadUtils", ApplicationDownloadManager.class, getClass().getClassLoader());
    pinManager = (Binding<PinManager>) linker.requestBinding("com.cyviren.travelbrochures.collectionview.pinning.PinManager", ApplicationDownloadManager.class, getClass().getClassLoader());
    operationManager = (Binding<OperationManager>) linker.requestBinding("com.cyviren.travelbrochures.operation.OperationManager", ApplicationDownloadManager.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only constructor dependencies are reported; injectMembersBindings stays empty because no
    // fields are injected.
    getBindings.add(threadUtils);
    getBindings.add(pinManager);
    getBindings.add(operationManager);
  }

  @Override
  public ApplicationDownloadManager get() {
    // Each call constructs a new manager; any single shared instance comes from the graph's
    // handling of the singleton flag.
    ApplicationDownloadManager result = new ApplicationDownloadManager(threadUtils.get(), pinManager.get(), operationManager.get());
    return result;
  }

}
