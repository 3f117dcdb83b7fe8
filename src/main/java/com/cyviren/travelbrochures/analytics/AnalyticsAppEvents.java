package com.cyviren.travelbrochures.analytics;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Application-level analytics events. Injected into the database upgrade helper; it sends nothing
 * of its own yet.
 */
@Singleton
public class AnalyticsAppEvents {
   @Inject
   public AnalyticsAppEvents() {
   }
}
