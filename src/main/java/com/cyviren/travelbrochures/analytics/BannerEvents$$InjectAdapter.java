/*
 * Supplies Dagger with a binding for the singleton BannerEvents, whose dependencies are all
 * injected into fields. attach resolves the three dependency bindings through the Linker, and
 * getDependencies reports them. get builds an instance with the no-argument constructor, then
 * injectMembers copies each resolved dependency into its fields. attach must run before get or
 * injectMembers, since until then the binding fields are null.
 */
package com.cyviren.travelbrochures.analytics;

import com.cyviren.travelbrochures.analytics.metrics.ReferralMetrics;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<BannerEvents>} for use by Dagger.
 */
public final class BannerEvents$$InjectAdapter extends Binding<BannerEvents> implements MembersInjector<BannerEvents>, Provider<BannerEvents> {
  private Binding<CollectionEvents> _collectionEvents;
  private Binding<ReferralMetrics> _referralMetrics;
  private Binding<AnalyticsTracker> _tracker;

  public BannerEvents$$InjectAdapter() {
    // The first key lets the type be provided by get, the members key lets an existing instance be
    // injected, and true marks the binding as a singleton.
    super("com.cyviren.travelbrochures.analytics.BannerEvents", "members/com.cyviren.travelbrochures.analytics.BannerEvents", true, BannerEvents.class);
  }

  @Override
  public void attach(Linker linker) {
    _tracker = (Binding<AnalyticsTracker>) linker.requestBinding("com.cyviren.travelbrochures.analytics.AnalyticsTracker", BannerEvents.class, getClass().getClassLoader());
    _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("com.cyviren.travelbrochures.analytics.CollectionEvents", BannerEvents.class, getClass().getClassLoader());
    _referralMetrics = (Binding<ReferralMetrics>) linker.requestBinding("com.cyviren.travelbrochures.analytics.metrics.ReferralMetrics", BannerEvents.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three go in the members set and none in getBindings, because BannerEvents takes no
    // constructor arguments.
    injectMembersBindings.add(_tracker);
    injectMembersBindings.add(_collectionEvents);
    injectMembersBindings.add(_referralMetrics);
  }

  @Override
  public BannerEvents get() {
    BannerEvents result = new BannerEvents();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(BannerEvents object) {
    object._tracker = _tracker.get();
    object._collectionEvents = _collectionEvents.get();
    object._referralMetrics = _referralMetrics.get();
  }
}
