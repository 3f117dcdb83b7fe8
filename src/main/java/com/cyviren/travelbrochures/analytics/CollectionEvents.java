/*
 * Records collection analytics: opens, views, scrolls, clicks, impressions and download outcomes.
 * One shared CollectionMetrics holds the metrics of the collection currently shown. trackOpen,
 * trackView, trackScroll and the update and clear methods rewrite it, while clicks and
 * getStateData read it as context, so BannerEvents events carry whatever collection was last set
 * here. Opening a non-search collection also clears the search state in SearchEvents. Impressions
 * and download events build their own metrics and leave the shared state untouched.
 */
package com.cyviren.travelbrochures.analytics;

import com.cyviren.travelbrochures.analytics.metrics.CollectionMetrics;
import com.cyviren.travelbrochures.analytics.metrics.NestedMetrics;
import com.cyviren.travelbrochures.analytics.metrics.ReferralMetrics;
import com.cyviren.travelbrochures.collectionview.CollectionContext;
import com.cyviren.travelbrochures.model.Collection;
import com.cyviren.travelbrochures.model.ContentElement;
import com.cyviren.travelbrochures.model.joins.CollectionElement;
import com.cyviren.travelbrochures.signal.collection.ISignalingPagedChunk;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class CollectionEvents {

   @Inject
   ReferralMetrics _referralMetrics;
   @Inject
   SearchEvents _searchEvents;
   @Inject
   AnalyticsTracker _tracker;
   
   /**
    * ignoreNextView sets this flag and the next trackView consumes it, so exactly one view is
    * skipped; trackOpen of a different collection also clears it.
    */
   private boolean _ignoreNextView = false;
   /**
    * These are the metrics of the current collection; several methods change them in place, and
    * clicks and getStateData read them.
    */
   private CollectionMetrics _collectionMetrics = new CollectionMetrics();
   
   @Inject
   public CollectionEvents() {
      ;
   }
   

   public void trackScroll(CollectionElement collectionElement) {
      // Scrolling rewrites the shared metrics to the scrolled element and makes that element the
      // referral source with a SCROLL gesture before the event is sent.
      _collectionMetrics.setMetrics(collectionElement);
      _referralMetrics.setMetrics(collectionElement, ReferralMetrics.GestureType.SCROLL);
      _tracker.trackAction("CollectionScroll", _collectionMetrics.getMapForObject());
   }

   public void trackClick(CollectionElement collectionElement, CollectionElement parentCollectionElement) {
      // The clicked child is described by its own NestedMetrics, while the shared metrics supply
      // the enclosing collection and the referral is pointed at the parent before the maps are
      // read.
      NestedMetrics nestedMetrics = new NestedMetrics();
      nestedMetrics.setMetrics(collectionElement);
      _referralMetrics.setMetrics(parentCollectionElement, ReferralMetrics.GestureType.CLICK);
      _tracker.trackAction("CollectionClick", nestedMetrics.getMapForObject(), _collectionMetrics.getMapForObject(), _referralMetrics.getMapForObject());
   }
   
   public void ignoreNextView() {
      _ignoreNextView = true;
   }
   
   public void trackView(CollectionElement collectionElement, CollectionContext activeCollectionContext) {
      // If a view was suppressed, the flag is cleared and nothing is sent.
      if (_ignoreNextView) {
         _ignoreNextView = false;
      }
      else {
         // Search collections are not reported as views; a null element, or an element without a
         // collection, still falls through to tracking.
         if (collectionElement == null || collectionElement.getCollection() == null || !collectionElement.getCollection().isSearch()) {
            _collectionMetrics.setMetrics(collectionElement);
            if (isCollectionHome(collectionElement, activeCollectionContext)) {
               // When the element is the first item in the drawer collection, this overrides the
               // type that setMetrics just set.
               _collectionMetrics.setData("type", CollectionMetrics.CollectionType.HOME);
            }
            _tracker.trackState("CollectionView", _collectionMetrics.getPageName(), _collectionMetrics.getMapForObject(), _referralMetrics.getMapForObject());
         }
      }
   }

   public void trackOpen(CollectionElement collectionElement, CollectionContext activeCollectionContext) {
      // For search collections the shared metrics are only refreshed with the current search term,
      // and no event is sent.
      if (collectionElement != null && collectionElement.getCollection() != null && collectionElement.getCollection().isSearch()) {
         _collectionMetrics.setSearchCollectionMetrics(_searchEvents.getSearchTerm());
      }
      else {
         // collectionElement must be non-null here, because only the search-collection case avoids
         // dereferencing it.
         ContentElement<?> content = collectionElement.getContentElement();
         // Opening the collection already recorded sends nothing and does not bump its view count.
         // For example, opening A twice in a row gives one CollectionOpen, while A, B, A gives
         // three.
         if (!content.getName().equals(_collectionMetrics.getCollectionName())) {
            // A pending view skip is dropped when a different collection opens.
            if (_ignoreNextView) {
               _ignoreNextView = false;
            }
            // Entering a non-search collection ends the search context, so the next search is
            // reported without a refining term.
            _searchEvents.clearSearchMetrics();
            _collectionMetrics.setMetrics(collectionElement);
            // The content element must be a Collection, or this cast throws ClassCastException.
            final Collection collection = (Collection) content;
            // The value returned by incrementViewCount is reported as the open count.
            _collectionMetrics.setCollectionOpenCount(collection.incrementViewCount());
            if (isCollectionHome(collectionElement, activeCollectionContext)) {
               _collectionMetrics.setData("type", CollectionMetrics.CollectionType.HOME);
            }
            _tracker.trackState("CollectionOpen", _collectionMetrics.getPageName(), _collectionMetrics.getMapForObject(), _referralMetrics.getMapForObject());
         }
      }
   }
   
   
   /**
    * The element counts as home when the drawer collection has no leading chunk, or when it equals
    * the first viewable element of that chunk. An empty chunk or a null first element gives false.
    * activeCollectionContext must be non-null.
    */
   private boolean isCollectionHome(CollectionElement collectionElement, CollectionContext activeCollectionContext) {
      boolean isHome = false;
      final Collection topLevelCollection = activeCollectionContext.getDrawerCollection();
      if (topLevelCollection.getLeadingChunk() == null) {
         isHome = true;
      }
      else {
         final ISignalingPagedChunk leadingPagedChunk = topLevelCollection.getLeadingChunk();
         if (leadingPagedChunk.currentViewableSize() > 0) {
            CollectionElement firstElementInTopLevelCollection = leadingPagedChunk.getViewableElement(0);
            if (firstElementInTopLevelCollection != null) {
               isHome = firstElementInTopLevelCollection.equals(collectionElement);
            }
         }
      }
      return isHome;
   }
   
   public void trackImpression(CollectionElement collectionElement) {
      NestedMetrics nestedMetrics = new NestedMetrics();
      nestedMetrics.setMetrics(collectionElement);
      // A separate CollectionMetrics stops impressions from overwriting the shared
      // current-collection metrics.
      CollectionMetrics colMetrics = new CollectionMetrics();
      colMetrics.setMetrics(collectionElement);
      _tracker.trackAction("CollectionImpression", nestedMetrics.getMapForObject(), colMetrics.getMapForObject(), _referralMetrics.getMapForObject());
   }

   public void trackDownloadStart(Collection collection) {
      // Download events describe the collection as STATIC with a fixed Save Collection gesture,
      // whatever collection is on screen.
      CollectionMetrics metrics = new CollectionMetrics();
      metrics.setMetrics(collection, CollectionMetrics.CollectionType.STATIC);
      metrics.setData("gesture", "Save Collection");
      _tracker.trackAction("CollectionDownloadStart", metrics.getMapForObject());
   }

   public void trackDownloadCompleteByPinning(Collection collection) {
      CollectionMetrics metrics = new CollectionMetrics();
      metrics.setMetrics(collection, CollectionMetrics.CollectionType.STATIC);
      metrics.setData("gesture", "Save Collection");
      _tracker.trackAction("CollectionDownloadComplete", metrics.getMapForObject());
   }
   
   public void trackDownloadTerminatedByUserCancellation(Collection collection) {
      // Each termination wrapper fixes the reason string that goes into the error field of
      // CollectionDownloadTerminated.
      trackDownloadTerminated(collection, "User Canceled");
   }

   public void trackDownloadTerminatedByError(Collection collection) {
      trackDownloadTerminated(collection, "Download Error");
   }
   
   public void trackDownloadTerminatedByNoStorage(Collection collection) {
      trackDownloadTerminated(collection, "No Storage Available");
   }
   
   private void trackDownloadTerminated(Collection collection, String error) {
      CollectionMetrics metrics = new CollectionMetrics();
      metrics.setMetrics(collection, CollectionMetrics.CollectionType.STATIC);
      metrics.setData("error", error);
      metrics.setData("gesture", "Save Collection");
      _tracker.trackAction("CollectionDownloadTerminated", metrics.getMapForObject());
   }
   
   
   // static default metrics apply for banner
   public Map<String, Object> getStateData() {
      // BannerEvents reads this map of the shared metrics for both clicks and impressions.
      return _collectionMetrics.getMapForObject();
   }
   
   public void updateMetrics(Collection collection) {
      // Replaces the shared metrics outside of an open, without sending an event.
      _collectionMetrics.setMetrics(collection, CollectionMetrics.CollectionType.STATIC);
   } 
   
   public void updateSearchMetrics(String searchTerm) {
      _collectionMetrics.setSearchCollectionMetrics(searchTerm);
   }
   
   public void clearCachedCollectionMetrics() {
      _collectionMetrics.clearMetrics();
   }

}
