package com.cyviren.travelbrochures.analytics.metrics;

import com.cyviren.travelbrochures.model.ContentElement;
import com.cyviren.travelbrochures.model.joins.CollectionElement;

/**
 * Where the reader came from: the element left and the gesture used. One instance is shared by the
 * whole graph, so the last referral set is the one every later event reports.
 */
public class ReferralMetrics extends BaseMetrics {
   public enum GestureType {
      SCROLL("Scroll"),
      CLICK("Click"),
      UP("Up"),
      BACK("Back");

      private final String _name;

      GestureType(String name) {
         _name = name;
      }

      @Override
      public String toString() {
         return _name;
      }
   }

   public ReferralMetrics() {
      super("referral");
   }

   public void setMetrics(CollectionElement collectionElement, GestureType gestureType) {
      ContentElement<?> content = collectionElement == null ? null : collectionElement.getContentElement();
      setData("name", content == null ? null : content.getName());
      setData("gesture", gestureType);
   }

   /** The search term the referral came from; null clears it. */
   public void setSearchTerm(String searchTerm) {
      setData("searchterm", searchTerm);
   }
}
