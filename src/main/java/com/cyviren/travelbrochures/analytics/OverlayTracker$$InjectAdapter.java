/*
 * Gives Dagger a members-only binding for OverlayTracker. The null provide key and the false
 * singleton flag mean the graph cannot create instances, so injectMembers only fills the tracker
 * field of an object that already exists. attach must resolve the tracker binding before
 * injectMembers is called.
 */
package com.cyviren.travelbrochures.analytics;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<OverlayTracker>} for use by Dagger.
 */
public final class OverlayTracker$$InjectAdapter extends Binding<OverlayTracker> implements MembersInjector<OverlayTracker> {
  private Binding<AnalyticsTracker> _tracker;

  public OverlayTracker$$InjectAdapter() {
    super(null, "members/com.cyviren.travelbrochures.analytics.OverlayTracker", false, OverlayTracker.class);
  }

  @Override
  public void attach(Linker linker) {
    _tracker = (Binding<AnalyticsTracker>) linker.requestBinding("com.cyviren.travelbrochures.analytics.AnalyticsTracker", OverlayTracker.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_tracker);
  }

  @Override
  public void injectMembers(OverlayTracker object) {
    object._tracker = _tracker.get();
  }
}
