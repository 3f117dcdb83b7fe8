/*
 * Fills the static SignalFactory field of DistilledCardTemplate: attach asks the linker for the
 * SignalFactory binding, and inject, which needs that binding resolved by attach first, copies its
 * value into the static field.
 */
package com.cyviren.travelbrochures.model;

import com.cyviren.travelbrochures.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * A {@code StaticInjection} implementation which resolves and injects
 * the static dependencies of {@code DistilledCardTemplate}.
 */
public final class DistilledCardTemplate$$StaticInjection extends StaticInjection {
  private Binding<SignalFactory> _signalFactory;

  @Override public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.cyviren.travelbrochures.signal.SignalFactory", DistilledCardTemplate.class, getClass().getClassLoader());
  }

  @Override public void inject() {
    // The DistilledCardTemplate constructor reads this field, so this has to run before any
    // template is built.
    DistilledCardTemplate._signalFactory = _signalFactory.get();
  }
}
