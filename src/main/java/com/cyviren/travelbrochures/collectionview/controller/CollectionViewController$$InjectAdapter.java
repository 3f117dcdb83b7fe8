/*
 * Wires seventeen collaborators into a CollectionViewController through Dagger's object graph. The
 * linker first calls attach, which looks up one Binding per dependency by its fully qualified
 * class name and stores it in a field. getDependencies then reports those bindings so the graph
 * can link and check them. Finally injectMembers copies each binding's value into the matching
 * controller field. These fields are the only state; attach writes them and the other two methods
 * read them, so attach must run before either.
 */
package com.cyviren.travelbrochures.collectionview.controller;

import com.cyviren.travelbrochures.auth.AuthenticationModel;
import com.cyviren.travelbrochures.collectionview.pinning.PinManager;
import com.cyviren.travelbrochures.content.MediaPlaybackManager;
import com.cyviren.travelbrochures.content.MemoryManager;
import com.cyviren.travelbrochures.entitlement.EntitlementService;
import com.cyviren.travelbrochures.model.factory.EntityFactory;
import com.cyviren.travelbrochures.operation.OperationFactory;
import com.cyviren.travelbrochures.operation.OperationManager;
import com.cyviren.travelbrochures.operation.download.ApplicationDownloadManager;
import com.cyviren.travelbrochures.placeholder.peekaboo.PeekabooManager;
import com.cyviren.travelbrochures.utils.NetworkUtils;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;
import com.cyviren.travelbrochures.utils.factories.ViewFactory;
import com.cyviren.travelbrochures.webview.DpsCordovaWebViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A Dagger adapter for com.cyviren.travelbrochures.collectionview.controller.CollectionViewController.
 *
 * Injects the members of the controller via dagger.MembersInjector.
 */
public final class CollectionViewController$$InjectAdapter extends Binding<CollectionViewController> implements MembersInjector<CollectionViewController> {
  /**
   * One binding per injected controller field, named after that field. Each stays null until
   * attach runs, and injectMembers would throw a NullPointerException on any binding still unset.
   */
  private Binding<BackgroundExecutor> _executor;
  private Binding<EntityFactory> _entityFactory;
  private Binding<ViewFactory> _viewFactory;
  private Binding<ViewControllerFactory> _controllerFactory;
  private Binding<MemoryManager> _memoryManager;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<MediaPlaybackManager> _mediaManager;
  private Binding<PeekabooManager> _peekabooManager;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<EntitlementService> _entitlementService;
  private Binding<CollectionViewUtils> _collectionViewUtils;
  private Binding<ApplicationDownloadManager> _applicationDownloadManager;
  private Binding<AuthenticationModel> _authenticationModel;
  private Binding<DpsCordovaWebViewFactory> _webViewFactory;
  private Binding<PinManager> _pinManager;
  private Binding<OperationManager> _operationManager;
  private Binding<OperationFactory> _operationFactory;

  /**
   * Creates a binding for Dagger's object graph.
   */
  public CollectionViewController$$InjectAdapter() {
    // A null provide key with a members key means this binding only fills the fields of a
    // controller that already exists; it does not construct one. The false flag marks it as not a
    // singleton, and the class is passed as the type that requires the binding.
    super(null, "members/com.cyviren.travelbrochures.collectionview.controller.CollectionViewController", false, CollectionViewController.class);
  }

  /**
   * Links to adapters for dependencies of this type.
   *
   * @param linker source of bindings.
   */
  @Override 
  public void attach(Linker linker) {
    // Each request passes three things: the key string, CollectionViewController.class as the type
    // that needs the dependency, and this adapter's class loader for finding the dependency's own
    // adapter. The cast is unchecked, so the key string alone decides what type the binding
    // yields. Renaming or moving a dependency class therefore means changing its key here too.
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor", CollectionViewController.class, getClass().getClassLoader());
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.cyviren.travelbrochures.model.factory.EntityFactory", CollectionViewController.class, getClass().getClassLoader());
    _viewFactory = (Binding<ViewFactory>) linker.requestBinding("com.cyviren.travelbrochures.utils.factories.ViewFactory", CollectionViewController.class, getClass().getClassLoader());
    _controllerFactory = (Binding<ViewControllerFactory>) linker.requestBinding("com.cyviren.travelbrochures.collectionview.controller.ViewControllerFactory", CollectionViewController.class, getClass().getClassLoader());
    _memoryManager = (Binding<MemoryManager>) linker.requestBinding("com.cyviren.travelbrochures.content.MemoryManager", CollectionViewController.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.concurrent.ThreadUtils", CollectionViewController.class, getClass().getClassLoader());
    _mediaManager = (Binding<MediaPlaybackManager>) linker.requestBinding("com.cyviren.travelbrochures.content.MediaPlaybackManager", CollectionViewController.class, getClass().getClassLoader());
    _peekabooManager = (Binding<PeekabooManager>) linker.requestBinding("com.cyviren.travelbrochures.placeholder.peekaboo.PeekabooManager", CollectionViewController.class, getClass().getClassLoader());
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.NetworkUtils", CollectionViewController.class, getClass().getClassLoader());
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.cyviren.travelbrochures.entitlement.EntitlementService", CollectionViewController.class, getClass().getClassLoader());
    _collectionViewUtils = (Binding<CollectionViewUtils>) linker.requestBinding("com.cyviren.travelbrochures.collectionview.controller.CollectionViewUtils", CollectionViewController.class, getClass().getClassLoader());
    _applicationDownloadManager = (Binding<ApplicationDownloadManager>) linker.requestBinding("com.cyviren.travelbrochures.operation.download.ApplicationDownloadManager", CollectionViewController.class, getClass().getClassLoader());
    _authenticationModel = (Binding<AuthenticationModel>) linker.requestBinding("com.cyviren.travelbrochures.auth.AuthenticationModel", CollectionViewController.class, getClass().getClassLoader());
    _webViewFactory = (Binding<DpsCordovaWebViewFactory>) linker.requestBinding("com.cyviren.travelbrochures.webview.DpsCordovaWebViewFactory", CollectionViewController.class, getClass().getClassLoader());
    _pinManager = (Binding<PinManager>) linker.requestBinding("com.cyviren.travelbrochures.collectionview.pinning.PinManager", CollectionViewController.class, getClass().getClassLoader());
    _operationManager = (Binding<OperationManager>) linker.requestBinding("com.cyviren.travelbrochures.operation.OperationManager", CollectionViewController.class, getClass().getClassLoader());
    // This is the last request. Adding a dependency to the controller needs four matching pieces:
    // a field above, a request here, an entry in getDependencies and an assignment in
    // injectMembers.
    _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.cyviren.travelbrochures.operation.OperationFactory", CollectionViewController.class, getClass().getClassLoader());
  }

  /**
   * Returns the direct dependencies of this type.
   *
   * @param getBindings set of direct dependencies eligible for future
   * linking with {@link #attach(dagger.internal.Linker)}.
   * @param injectMembersBindings set of direct {@code MembersInjector}
   * bindings eligible for future linking with {@link #attach(dagger.internal.Linker)}.
   */
  @Override 
  public void getDependencies(Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
    // All seventeen bindings go into injectMembersBindings, and getBindings is left unchanged,
    // because these dependencies are fed into fields rather than into a constructor. Reporting
    // them here lets the graph link each one before injectMembers calls get on it.
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_viewFactory);
    injectMembersBindings.add(_controllerFactory);
    injectMembersBindings.add(_memoryManager);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_mediaManager);
    injectMembersBindings.add(_peekabooManager);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_collectionViewUtils);
    injectMembersBindings.add(_applicationDownloadManager);
    injectMembersBindings.add(_authenticationModel);
    injectMembersBindings.add(_webViewFactory);
    injectMembersBindings.add(_pinManager);
    injectMembersBindings.add(_operationManager);
    injectMembersBindings.add(_operationFactory);
  }

  /**
   * Injects the member fields of {@code object}.
   *
   * @param object the object whose members are to be injected.
   * @throws NullPointerException if {@code object} is null
   */
  @Override 
  public void injectMembers(CollectionViewController object) {
    // Assigns straight into the controller's fields, so those fields must be visible to this class
    // from within the same package. Each get() yields whatever its binding supplies, which may be
    // a shared instance or a new one depending on how that dependency is bound. Fields are set in
    // declaration order, so a get() that throws leaves the later fields unset.
    object._executor = _executor.get();
    object._entityFactory = _entityFactory.get();
    object._viewFactory = _viewFactory.get();
    object._controllerFactory = _controllerFactory.get();
    object._memoryManager = _memoryManager.get();
    object._threadUtils = _threadUtils.get();
    object._mediaManager = _mediaManager.get();
    object._peekabooManager = _peekabooManager.get();
    object._networkUtils = _networkUtils.get();
    object._entitlementService = _entitlementService.get();
    object._collectionViewUtils = _collectionViewUtils.get();
    object._applicationDownloadManager = _applicationDownloadManager.get();
    object._authenticationModel = _authenticationModel.get();
    object._webViewFactory = _webViewFactory.get();
    object._pinManager = _pinManager.get();
    object._operationManager = _operationManager.get();
    // This is the last assignment. Any controller field not listed in this method keeps whatever
    // value it had before injection.
    object._operationFactory = _operationFactory.get();
  }

}
