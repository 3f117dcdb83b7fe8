/*
 * Sets dps.app.projectid once, in the constructor; a null projectId leaves the map empty.
 */
package com.cyviren.travelbrochures.analytics.metrics;

/** Describes the application's project. */
public class AppMetrics extends BaseMetrics {
   public AppMetrics(String projectId) {
      super("app");
      setData("projectid", projectId);
   }
}
