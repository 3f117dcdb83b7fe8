/*
 * Records a content element's name and the simple name of its runtime class as dps.content.name
 * and dps.content.type. The CollectionElement overload unwraps the element and reuses the same
 * clearing.
 */
package com.cyviren.travelbrochures.analytics.metrics;

import com.cyviren.travelbrochures.model.ContentElement;
import com.cyviren.travelbrochures.model.joins.CollectionElement;

/** Describes a content element: its name and kind. */
public class ContentMetrics extends BaseMetrics {
   public ContentMetrics() {
      super("content");
   }

   public void setMetrics(ContentElement<?> contentElement) {
      clearMetrics();
      if (contentElement != null) {
         setData("name", contentElement.getName());
         setData("type", contentElement.getClass().getSimpleName());
      }
   }

   public void setMetrics(CollectionElement collectionElement) {
      // A null element, or a null content, clears every value.
      setMetrics(collectionElement == null ? null : collectionElement.getContentElement());
   }
}
