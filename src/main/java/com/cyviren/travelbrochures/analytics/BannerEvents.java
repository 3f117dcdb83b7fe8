/*
 * Sends banner click and impression events to the analytics tracker. Each event carries fresh
 * banner metrics for the element, the current collection state from CollectionEvents and the
 * shared referral metrics. Clicks point the referral at the parent element first, while
 * impressions reuse whatever referral was last set.
 */
package com.cyviren.travelbrochures.analytics;

import com.cyviren.travelbrochures.analytics.metrics.BannerMetrics;
import com.cyviren.travelbrochures.analytics.metrics.ReferralMetrics;
import com.cyviren.travelbrochures.model.joins.CollectionElement;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BannerEvents {
   @Inject
   CollectionEvents _collectionEvents;
   @Inject
   ReferralMetrics _referralMetrics;
   @Inject
   AnalyticsTracker _tracker;
   
   private BannerMetrics _bannerMetrics = new BannerMetrics();
   
   @Inject
   public BannerEvents() {
      ;
   }
   
   public void trackClick(CollectionElement collectionElement, CollectionElement parentCollectionElement) {
      BannerMetrics bannerMetrics = new BannerMetrics();
      bannerMetrics.setMetrics(collectionElement);
      // This is set before the maps are read, so this click's own event reports the parent as its
      // referrer with a CLICK gesture.
      _referralMetrics.setMetrics(parentCollectionElement, ReferralMetrics.GestureType.CLICK);
      _tracker.trackAction("BannerClick", bannerMetrics.getMapForObject(), _collectionEvents.getStateData(), _referralMetrics.getMapForObject());
   }

   public void trackImpression(CollectionElement collectionElement) {
      BannerMetrics bannerMetrics = new BannerMetrics();
      bannerMetrics.setMetrics(collectionElement);
      _tracker.trackAction("BannerImpression", bannerMetrics.getMapForObject(), _collectionEvents.getStateData(), _referralMetrics.getMapForObject());
   }

}
