/*
 * Describes the element clicked or seen inside the current collection by name, class simple name
 * and one-based position. Each call clears first, so a null element or missing content leaves
 * nothing.
 */
package com.cyviren.travelbrochures.analytics.metrics;

import com.cyviren.travelbrochures.model.ContentElement;
import com.cyviren.travelbrochures.model.joins.CollectionElement;

/** Describes an element inside the current collection: the one clicked or seen. */
public class NestedMetrics extends BaseMetrics {
   public NestedMetrics() {
      super("nested");
   }

   public void setMetrics(CollectionElement collectionElement) {
      clearMetrics();
      ContentElement<?> content = collectionElement == null ? null : collectionElement.getContentElement();
      if (content != null) {
         setData("name", content.getName());
         setData("type", content.getClass().getSimpleName());
         setData("position", collectionElement.getIndex() + 1);
      }
   }
}
