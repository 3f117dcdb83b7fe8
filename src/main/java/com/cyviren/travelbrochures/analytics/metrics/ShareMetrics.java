package com.cyviren.travelbrochures.analytics.metrics;

/** Describes a share: the channel (app) it went to. */
public class ShareMetrics extends BaseMetrics {
   public ShareMetrics() {
      super("share");
   }

   public void setMetrics(String channel) {
      setData("channel", channel);
   }
}
