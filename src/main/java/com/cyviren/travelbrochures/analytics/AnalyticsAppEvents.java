package com.cyviren.travelbrochures.analytics;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Application-level analytics events. The database upgrade helper is injected with it; no caller
 * uses a member of it, so it has none.
 */
@Singleton
public class AnalyticsAppEvents {
   @Inject
   public AnalyticsAppEvents() {
   }
}
