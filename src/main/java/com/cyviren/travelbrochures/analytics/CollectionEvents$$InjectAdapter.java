/*
 * Supplies Dagger with a singleton binding for CollectionEvents, whose tracker, referral metrics
 * and SearchEvents dependencies are all injected into fields. The Linker resolves the three
 * bindings in attach. get then constructs the instance with the no-argument constructor, and
 * injectMembers assigns each dependency. Calling get or injectMembers before attach would
 * dereference null binding fields.
 */
package com.cyviren.travelbrochures.analytics;

import com.cyviren.travelbrochures.analytics.metrics.ReferralMetrics;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<CollectionEvents>} for use by Dagger.
 */
public final class CollectionEvents$$InjectAdapter extends Binding<CollectionEvents> implements MembersInjector<CollectionEvents>, Provider<CollectionEvents> {
  private Binding<ReferralMetrics> _referralMetrics;
  private Binding<SearchEvents> _searchEvents;
  private Binding<AnalyticsTracker> _tracker;

  public CollectionEvents$$InjectAdapter() {
    // Registers both a provide key and a members key and marks the binding singleton, so one
    // CollectionEvents instance and its current-collection metrics are shared.
    super("com.cyviren.travelbrochures.analytics.CollectionEvents", "members/com.cyviren.travelbrochures.analytics.CollectionEvents", true, CollectionEvents.class);
  }

  @Override
  public void attach(Linker linker) {
    _tracker = (Binding<AnalyticsTracker>) linker.requestBinding("com.cyviren.travelbrochures.analytics.AnalyticsTracker", CollectionEvents.class, getClass().getClassLoader());
    _referralMetrics = (Binding<ReferralMetrics>) linker.requestBinding("com.cyviren.travelbrochures.analytics.metrics.ReferralMetrics", CollectionEvents.class, getClass().getClassLoader());
    _searchEvents = (Binding<SearchEvents>) linker.requestBinding("com.cyviren.travelbrochures.analytics.SearchEvents", CollectionEvents.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // These are reported only as members dependencies; getBindings stays empty because the
    // constructor has no parameters.
    injectMembersBindings.add(_tracker);
    injectMembersBindings.add(_referralMetrics);
    injectMembersBindings.add(_searchEvents);
  }

  @Override
  public CollectionEvents get() {
    CollectionEvents result = new CollectionEvents();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(CollectionEvents object) {
    object._tracker = _tracker.get();
    object._referralMetrics = _referralMetrics.get();
    object._searchEvents = _searchEvents.get();
  }
}
