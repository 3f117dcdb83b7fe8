/*
 * Tracks search executions and result views, keeping enough state to report refinements.
 * _searchMetrics holds the current term, result count and position. _cachedSearchTerm is the last
 * term already reported and is sent as the refining value when a new term follows it.
 * _cachedContentElement stops repeated result views for the same results element. CollectionEvents
 * reads the term and calls clearSearchMetrics when a non-search collection opens.
 */
package com.cyviren.travelbrochures.analytics;

import com.google.common.base.Strings;
import com.cyviren.travelbrochures.analytics.metrics.CollectionMetrics;
import com.cyviren.travelbrochures.analytics.metrics.ReferralMetrics;
import com.cyviren.travelbrochures.analytics.metrics.SearchMetrics;
import com.cyviren.travelbrochures.model.joins.CollectionElement;

import java.util.Objects;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SearchEvents {
   @Inject
   ReferralMetrics _referralMetrics;
   @Inject
   AnalyticsTracker _tracker;
   private String _cachedSearchTerm = null;
   private CollectionElement _cachedContentElement = null;
   private SearchMetrics _searchMetrics = new SearchMetrics();
   
   @Inject
   public SearchEvents() {
      ;
   }

   public void trackSearchExecution(CollectionElement collectionElement) {
      _searchMetrics.resetSearchPosition();
      _searchMetrics.resetSearchResultCount();
      CollectionMetrics collectionMetrics = new CollectionMetrics(collectionElement);
      // An earlier cached term marks this search as a refinement. For example, searching "beach"
      // and then "beach hotels" sends refining "beach" and tags the collection metrics with
      // "beach".
      if (!Strings.isNullOrEmpty(_cachedSearchTerm)) {
         collectionMetrics.setSearchCollectionMetrics(_cachedSearchTerm);
         _searchMetrics.setData("refining", _cachedSearchTerm);
      }
      // Caching the term now lets the next execution or results view detect a change.
      _cachedSearchTerm = _searchMetrics.getSearchTerm();
      _referralMetrics.setSearchTerm(_searchMetrics.getSearchTerm());
      _tracker.trackAction("SearchExecution", _searchMetrics.getMapForObject(), collectionMetrics.getMapForObject());
   }
   
   public void trackSearchViewResults(CollectionElement collectionElement, int resultCount) {
      // The element is compared by reference, so only a different element object triggers a new
      // results view; resetCachedContentElement lets the same one count again.
      if (collectionElement.getCollection().isSearch() && _cachedContentElement != collectionElement) {
         // a changed search term is reported as a refinement of the previous one
         if (!Objects.equals(_cachedSearchTerm, _searchMetrics.getSearchTerm())) {
            _searchMetrics.setData("refining", _cachedSearchTerm);
            _cachedSearchTerm = _searchMetrics.getSearchTerm();
         }
         _cachedContentElement = collectionElement;
         // Every new results view sets the result count and resets the position.
         _searchMetrics.setSearchResultCount(resultCount);
         _searchMetrics.resetSearchPosition();
         _tracker.trackState("SearchResultsView", _searchMetrics.getPageName(), _searchMetrics.getMapForObject());
      }
   }
   
   public void trackEmptySearchViewResults() {
      _searchMetrics.resetSearchPosition();
      // This is not checked against the cached element, so every empty result sends a view with a
      // count of 0.
      _searchMetrics.setSearchResultCount(0);
      _tracker.trackState("SearchResultsView", _searchMetrics.getPageName(), _searchMetrics.getMapForObject());
   }
   
   public void setSearchTerm(String queryText) {
      // Null or empty text is ignored, so the previous term is kept.
      if (!Strings.isNullOrEmpty(queryText)) {
         _searchMetrics.setSearchTerm(queryText);
      }
   }
   
   public String getSearchTerm() {
      return _searchMetrics.getSearchTerm();
   }
   
   public void resetCachedContentElement() {
      _cachedContentElement = null;
   }
   
   public void clearSearchMetrics() {
      // Dropping the cached term means the next search is reported without a refining value.
      _searchMetrics.clearMetrics();
      _cachedSearchTerm = null;
   }
}
