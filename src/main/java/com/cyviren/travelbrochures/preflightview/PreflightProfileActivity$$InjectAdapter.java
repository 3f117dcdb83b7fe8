/*
 * Supplies and fills PreflightProfileActivity instances for the dependency graph. attach looks up
 * bindings for the two injected fields and for the members of DpsActivity, and getDependencies
 * reports all three as members-injection dependencies. injectMembers assigns the two fields and
 * then hands the object to the superclass binding so inherited fields are filled too.
 */
package com.cyviren.travelbrochures.preflightview;

import com.cyviren.travelbrochures.collectionview.pinning.PinManager;
import com.cyviren.travelbrochures.utils.DeviceUtils;
import com.cyviren.travelbrochures.utils.DpsActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing all the injectable members of PreflightProfileActivity.
 */
public final class PreflightProfileActivity$$InjectAdapter extends Binding<PreflightProfileActivity>
  implements MembersInjector<PreflightProfileActivity>, Provider<PreflightProfileActivity> {
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<PinManager> _pinManager;
  private Binding<DpsActivity> supertype;

  public PreflightProfileActivity$$InjectAdapter() {
    // false marks the binding as not a singleton, so each get builds a new activity.
    super("com.cyviren.travelbrochures.preflightview.PreflightProfileActivity", "members/com.cyviren.travelbrochures.preflightview.PreflightProfileActivity", false, PreflightProfileActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.cyviren.travelbrochures.utils.DeviceUtils", PreflightProfileActivity.class, getClass().getClassLoader());
    _pinManager = (Binding<PinManager>) linker.requestBinding("com.cyviren.travelbrochures.collectionview.pinning.PinManager", PreflightProfileActivity.class, getClass().getClassLoader());
    // This is requested by its "members/" key because only the parent's fields are injected, never
    // a parent instance. The false flag allows DpsActivity to have no injected members.
    supertype = (Binding<DpsActivity>) linker.requestBinding("members/com.cyviren.travelbrochures.utils.DpsActivity", PreflightProfileActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Returns the binding's dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_pinManager);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns the fully-injected instance requested by a previous call to
   * Linker.requestBinding().
   */
  @Override
  public PreflightProfileActivity get() {
    // The activity's constructor also injects itself through the application graph, so the fields
    // of an instance from get are assigned twice.
    PreflightProfileActivity result = new PreflightProfileActivity();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any member fields on the given instance.
   */
  @Override
  public void injectMembers(PreflightProfileActivity object) {
    object._deviceUtils = _deviceUtils.get();
    object._pinManager = _pinManager.get();
    supertype.injectMembers(object);
  }

}
