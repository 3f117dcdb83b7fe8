package com.cyviren.travelbrochures.analytics.metrics;

/** Describes a metered preview: how long the content was read. */
public class MeteredMetrics extends BaseMetrics {
   public MeteredMetrics() {
      super("metered");
   }

   public void setDwellTime(double dwellTime) {
      setData("dwelltime", dwellTime);
   }
}
