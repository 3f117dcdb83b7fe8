/*
 * Reports analytics for one overlay inside an article: its start, stop and URL clicks. Each
 * instance injects its tracker from the application graph in its constructor. It then builds
 * overlay, article and collection metrics once and attaches those same snapshots to every event it
 * sends. Instances are built directly with their overlay, article and element, not obtained from
 * the graph.
 */
package com.cyviren.travelbrochures.analytics;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.analytics.metrics.ArticleMetrics;
import com.cyviren.travelbrochures.analytics.metrics.CollectionMetrics;
import com.cyviren.travelbrochures.analytics.metrics.OverlayMetrics;
import com.cyviren.travelbrochures.articlemodel.Overlay;
import com.cyviren.travelbrochures.model.Article;
import com.cyviren.travelbrochures.model.joins.CollectionElement;

import javax.inject.Inject;

public class OverlayTracker {
   @Inject
   AnalyticsTracker _tracker;
   
   protected Overlay _overlay;
   protected Article _article;
   
   protected OverlayMetrics _overlayMetrics;
   protected ArticleMetrics _articleMetrics;
   protected CollectionMetrics _collectionMetrics;
   
   public OverlayTracker(Overlay overlay, Article article, CollectionElement collectionElement) {
      // Injection runs first so that _tracker is set before any track method is called; the
      // members-only binding fills only this field.
      MainApplication.getApplication().getApplicationGraph().inject(this);
      
      _overlay = overlay;
      _article = article;
      
      _overlayMetrics = new OverlayMetrics(_overlay);
      _articleMetrics = new ArticleMetrics(_article);
      _collectionMetrics = new CollectionMetrics(collectionElement);
      
   }
   
   public void trackView() {
      // no state is tracked for overlays
   }
   
   public void trackStart(boolean isAutoplay) {
      // Autoplay selects the ENGAGEMENT_AUTO_PLAY map and a user action selects the
      // ENGAGEMENT_USER_INITIATED map; the rest of the payload is the same.
      if (isAutoplay) {
         _tracker.trackAction("OverlayStart", _overlayMetrics.getMapForObject(), _articleMetrics.getMapForObject(), OverlayMetrics.ENGAGEMENT_AUTO_PLAY.getMapForObject(), _collectionMetrics.getMapForObject());
      }
      else {
         _tracker.trackAction("OverlayStart", _overlayMetrics.getMapForObject(), _articleMetrics.getMapForObject(), OverlayMetrics.ENGAGEMENT_USER_INITIATED.getMapForObject(), _collectionMetrics.getMapForObject());
      }
      
   }
   
   public void trackStop() {
      _tracker.trackAction("OverlayStop", _overlayMetrics.getMapForObject(), _articleMetrics.getMapForObject(), _collectionMetrics.getMapForObject());
   }
   
   public void trackUrlClick(String url, AnalyticsTracker.UrlDestination urlDestination) {
      // The URL and its destination go to the tracker's own URL-click call together with the three
      // stored metric maps.
      _tracker.trackURLClick(url, urlDestination, _overlayMetrics.getMapForObject(), _articleMetrics.getMapForObject(), _collectionMetrics.getMapForObject());
   }
}
