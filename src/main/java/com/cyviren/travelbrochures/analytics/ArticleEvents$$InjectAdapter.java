/*
 * Lets the dependency-injection graph create and fill an ArticleEvents. attach resolves bindings
 * by class-name key for the tracker, the collection and search event helpers, the referral metrics
 * and the settings service. getDependencies reports them for linking, and get constructs the
 * object and passes it to injectMembers to assign each field. Because one requested key is
 * AnalyticsTracker, linking this binding also links the tracker's own binding. Calling get or
 * injectMembers before attach would find null binding fields.
 */
package com.cyviren.travelbrochures.analytics;

import com.cyviren.travelbrochures.analytics.metrics.ReferralMetrics;
import com.cyviren.travelbrochures.configuration.SettingsService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Dagger adapter for the
 * {@link com.cyviren.travelbrochures.analytics.ArticleEvents} class.
 */
public final class ArticleEvents$$InjectAdapter extends Binding<ArticleEvents> implements MembersInjector<ArticleEvents>, Provider<ArticleEvents> {
  private Binding<AnalyticsTracker> _tracker;
  private Binding<CollectionEvents> _collectionEvents;
  private Binding<ReferralMetrics> _referralMetrics;
  private Binding<SearchEvents> _searchEvents;
  private Binding<SettingsService> _settingsService;

  public ArticleEvents$$InjectAdapter() {
    super("com.cyviren.travelbrochures.analytics.ArticleEvents", "members/com.cyviren.travelbrochures.analytics.ArticleEvents", true, ArticleEvents.class);
  }

  @Override 
  public void attach(Linker linker) {
    // Each request names ArticleEvents as the class requiring the binding and uses this adapter's
    // class loader to find the dependency type.
    _tracker = (Binding<AnalyticsTracker>) linker.requestBinding("com.cyviren.travelbrochures.analytics.AnalyticsTracker", ArticleEvents.class, getClass().getClassLoader());
    _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("com.cyviren.travelbrochures.analytics.CollectionEvents", ArticleEvents.class, getClass().getClassLoader());
    _referralMetrics = (Binding<ReferralMetrics>) linker.requestBinding("com.cyviren.travelbrochures.analytics.metrics.ReferralMetrics", ArticleEvents.class, getClass().getClassLoader());
    _searchEvents = (Binding<SearchEvents>) linker.requestBinding("com.cyviren.travelbrochures.analytics.SearchEvents", ArticleEvents.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.cyviren.travelbrochures.configuration.SettingsService", ArticleEvents.class, getClass().getClassLoader());
  }

  @Override 
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_tracker);
    injectMembersBindings.add(_collectionEvents);
    injectMembersBindings.add(_referralMetrics);
    injectMembersBindings.add(_searchEvents);
    injectMembersBindings.add(_settingsService);
  }

  @Override 
  public ArticleEvents get() {
    ArticleEvents result = new ArticleEvents();
    injectMembers(result);
    return result;
  }

  @Override 
  public void injectMembers(ArticleEvents object) {
    // Writes straight into ArticleEvents' package-private fields, so the adapter must stay in the
    // same package as the class, and renaming a field there means changing the matching assignment
    // here.
    object._tracker = _tracker.get();
    object._collectionEvents = _collectionEvents.get();
    object._referralMetrics = _referralMetrics.get();
    object._searchEvents = _searchEvents.get();
    object._settingsService = _settingsService.get();
  }

}
