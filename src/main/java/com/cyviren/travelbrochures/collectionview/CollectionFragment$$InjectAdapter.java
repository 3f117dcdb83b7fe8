/*
 * Supplies CollectionFragment instances to the Dagger object graph and fills in their four
 * injected fields. The linker first calls attach, which resolves each dependency binding by its
 * key string. getDependencies then reports those bindings, and get and injectMembers read from
 * them, so attach must have run before either. Fields are written directly, so they must stay
 * visible to this class within the same package.
 */
package com.cyviren.travelbrochures.collectionview;

import com.cyviren.travelbrochures.chrome.ChromeCustomization;
import com.cyviren.travelbrochures.collectionview.controller.CollectionViewUtils;
import com.cyviren.travelbrochures.collectionview.controller.ViewControllerFactory;
import com.cyviren.travelbrochures.signal.SignalFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class CollectionFragment$$InjectAdapter extends Binding<CollectionFragment> implements MembersInjector<CollectionFragment>, Provider<CollectionFragment> {
  private Binding<ViewControllerFactory> _controllerFactory;
  private Binding<CollectionViewUtils> _collectionViewUtils;
  private Binding<SignalFactory> _signalFactory;
  private Binding<ChromeCustomization> _chromeCustomization;

  public CollectionFragment$$InjectAdapter() {
    // The arguments are the provide key, the members-injection key, false for not a singleton, and
    // the class that requires the binding. Because of false, every get call builds a new fragment.
    super("com.cyviren.travelbrochures.collectionview.CollectionFragment", "members/com.cyviren.travelbrochures.collectionview.CollectionFragment", false, CollectionFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    _controllerFactory = (Binding<ViewControllerFactory>) linker.requestBinding("com.cyviren.travelbrochures.collectionview.controller.ViewControllerFactory", CollectionFragment.class, getClass().getClassLoader());
    _collectionViewUtils = (Binding<CollectionViewUtils>) linker.requestBinding("com.cyviren.travelbrochures.collectionview.controller.CollectionViewUtils", CollectionFragment.class, getClass().getClassLoader());
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.cyviren.travelbrochures.signal.SignalFactory", CollectionFragment.class, getClass().getClassLoader());
    _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("com.cyviren.travelbrochures.chrome.ChromeCustomization", CollectionFragment.class, getClass().getClassLoader());
  }

  /**
   * Adds the bindings needed for member injection to the given sets.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four bindings go into the members-injection set and none into getBindings. The fragment
    // is built with its no-argument constructor, so construction needs nothing.
    injectMembersBindings.add(_controllerFactory);
    injectMembersBindings.add(_collectionViewUtils);
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_chromeCustomization);
  }

  @Override
  public CollectionFragment get() {
    // Construction and injection happen back to back, so a fragment returned by get already has
    // all four fields set.
    CollectionFragment result = new CollectionFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(CollectionFragment object) {
    object._controllerFactory = _controllerFactory.get();
    object._collectionViewUtils = _collectionViewUtils.get();
    object._signalFactory = _signalFactory.get();
    object._chromeCustomization = _chromeCustomization.get();
  }

}
