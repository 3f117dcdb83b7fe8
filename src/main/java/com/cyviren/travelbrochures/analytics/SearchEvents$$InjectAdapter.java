/*
 * Supplies Dagger with a singleton binding for SearchEvents, which has its tracker and referral
 * metrics injected into fields. attach resolves both bindings through the Linker. get builds the
 * object with its no-argument constructor, and injectMembers then assigns the two dependencies.
 * Because the binding is a singleton, CollectionEvents and other users share one search state.
 */
package com.cyviren.travelbrochures.analytics;

import com.cyviren.travelbrochures.analytics.metrics.ReferralMetrics;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<SearchEvents>} for use by Dagger.
 */
public final class SearchEvents$$InjectAdapter extends Binding<SearchEvents> implements MembersInjector<SearchEvents>, Provider<SearchEvents> {
  private Binding<ReferralMetrics> _referralMetrics;
  private Binding<AnalyticsTracker> _tracker;

  public SearchEvents$$InjectAdapter() {
    super("com.cyviren.travelbrochures.analytics.SearchEvents", "members/com.cyviren.travelbrochures.analytics.SearchEvents", true, SearchEvents.class);
  }

  @Override
  public void attach(Linker linker) {
    _tracker = (Binding<AnalyticsTracker>) linker.requestBinding("com.cyviren.travelbrochures.analytics.AnalyticsTracker", SearchEvents.class, getClass().getClassLoader());
    _referralMetrics = (Binding<ReferralMetrics>) linker.requestBinding("com.cyviren.travelbrochures.analytics.metrics.ReferralMetrics", SearchEvents.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only members dependencies are listed, which matches injection into fields alone.
    injectMembersBindings.add(_tracker);
    injectMembersBindings.add(_referralMetrics);
  }

  @Override
  public SearchEvents get() {
    SearchEvents result = new SearchEvents();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SearchEvents object) {
    object._tracker = _tracker.get();
    object._referralMetrics = _referralMetrics.get();
  }
}
