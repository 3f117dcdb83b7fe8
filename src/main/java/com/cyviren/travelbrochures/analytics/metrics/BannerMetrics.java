/*
 * Records the banner content's name and position; a null element, or one without content, leaves
 * the metrics cleared.
 */
package com.cyviren.travelbrochures.analytics.metrics;

import com.cyviren.travelbrochures.model.ContentElement;
import com.cyviren.travelbrochures.model.joins.CollectionElement;

/** Describes a banner card. */
public class BannerMetrics extends BaseMetrics {
   public BannerMetrics() {
      super("banner");
   }

   public void setMetrics(CollectionElement collectionElement) {
      clearMetrics();
      ContentElement<?> content = collectionElement == null ? null : collectionElement.getContentElement();
      if (content != null) {
         setData("name", content.getName());
         // Position is one-based: an element at index 0 reports position 1.
         setData("position", collectionElement.getIndex() + 1);
      }
   }
}
