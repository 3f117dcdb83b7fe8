/*
 * Holds the ad's name under dps.ad.name. setMetrics clears first, so a null element leaves the map
 * empty and getPageName returns null.
 */
package com.cyviren.travelbrochures.analytics.metrics;

import com.cyviren.travelbrochures.model.ContentElement;

/** Describes an ad shown as an article. */
public class AdMetrics extends BaseMetrics {
   public AdMetrics() {
      super("ad");
   }

   public void setMetrics(ContentElement<?> contentElement) {
      clearMetrics();
      if (contentElement != null) {
         setData("name", contentElement.getName());
      }
   }

   public String getPageName() {
      return (String) getData("name");
   }
}
