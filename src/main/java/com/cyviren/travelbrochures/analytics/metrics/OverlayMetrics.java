/*
 * Per-overlay instances hold dps.overlay.id and dps.overlay.type. The two shared static instances
 * hold only dps.overlay.engagement, kept apart from any overlay's id and type.
 */
package com.cyviren.travelbrochures.analytics.metrics;

import com.cyviren.travelbrochures.articlemodel.Overlay;

/** Describes an overlay; the two shared instances describe how its playback was started. */
public class OverlayMetrics extends BaseMetrics {
   public static final OverlayMetrics ENGAGEMENT_AUTO_PLAY = new OverlayMetrics("Auto Play");
   public static final OverlayMetrics ENGAGEMENT_USER_INITIATED = new OverlayMetrics("User Initiated");

   public OverlayMetrics(Overlay overlay) {
      super("overlay");
      if (overlay != null) {
         setData("id", overlay.id);
         setData("type", overlay.type);
      }
   }

   private OverlayMetrics(String engagement) {
      super("overlay");
      setData("engagement", engagement);
   }
}
