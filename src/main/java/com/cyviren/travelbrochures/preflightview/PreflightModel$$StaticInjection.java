/*
 * Fills PreflightModel's static signal factory field: attach looks up the binding and inject
 * assigns it. This must happen before any PreflightModel is constructed, because the constructor
 * calls createSignal on that field.
 */
package com.cyviren.travelbrochures.preflightview;

import com.cyviren.travelbrochures.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class PreflightModel$$StaticInjection extends StaticInjection {

  private Binding<SignalFactory> _signalFactory;

  public PreflightModel$$StaticInjection() {
  }

  @Override
  public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.cyviren.travelbrochures.signal.SignalFactory", PreflightModel.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    PreflightModel._signalFactory = _signalFactory.get();
  }
}
