package com.cyviren.travelbrochures.analytics;

import com.cyviren.travelbrochures.articlemodel.VideoOverlay;
import com.cyviren.travelbrochures.model.Article;
import com.cyviren.travelbrochures.model.joins.CollectionElement;

/**
 * Overlay tracker of a video overlay. Besides start and stop it reports media events (play, pause,
 * complete and the like) with the same overlay, article and collection metrics.
 */
public class VideoOverlayTracker extends OverlayTracker {
   public VideoOverlayTracker(VideoOverlay overlay, Article article, CollectionElement collectionElement) {
      super(overlay, article, collectionElement);
   }

   public void trackMedia(String eventName) {
      _tracker.trackMedia(eventName, _overlayMetrics.getMapForObject(), _articleMetrics.getMapForObject(),
            _collectionMetrics.getMapForObject());
   }
}
