/*
 * Sets the static PersistenceManager field of DynamicBanner: attach looks up the
 * PersistenceManager binding through the linker, and inject, run after attach, stores that
 * binding's value in the static field.
 */
package com.cyviren.travelbrochures.model;

import com.cyviren.travelbrochures.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * A {@code StaticInjection} implementation which resolves and injects
 * the static dependencies of {@code DynamicBanner}.
 */
public final class DynamicBanner$$StaticInjection extends StaticInjection {
  private Binding<PersistenceManager> _persistenceManager;

  @Override public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.cyviren.travelbrochures.persistence.PersistenceManager", DynamicBanner.class, getClass().getClassLoader());
  }

  @Override public void inject() {
    // DynamicBanner.getDao reads this field, so it must be set before the first DAO request.
    DynamicBanner._persistenceManager = _persistenceManager.get();
  }
}
