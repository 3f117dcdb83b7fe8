package com.cyviren.travelbrochures.analytics;

import android.app.Activity;
import android.content.Context;

import com.cyviren.travelbrochures.model.enums.Orientation;

import java.util.Map;

/**
 * One message for the analytics library, built by {@link AnalyticsTracker} and delivered by
 * {@link AnalyticsEventHandler}. Which fields matter depends on the type.
 */
public class AnalyticsEvent {
   public enum EventType {
      SET_PRIVACY,
      SET_PUSH_IDENTIFIER,
      ACTION,
      STATE,
      MEDIA,
      APP_LAUNCH,
      APP_RESUME,
      APP_PAUSE
   }

   public final EventType type;
   public final String eventName;
   /** Context data of ACTION, STATE and MEDIA events; null for the others. */
   public final Map<String, Object> eventData;
   /** The page name of a STATE event. */
   public final String stateName;
   /** SET_PRIVACY: true for opted in. */
   public boolean configValue;
   /** SET_PUSH_IDENTIFIER: the push registration token. */
   public String pushIdentifier;
   /** APP_LAUNCH: the context the library runs in. */
   public Context context;
   /** APP_RESUME: the activity coming to the foreground. */
   public Activity activity;

   public AnalyticsEvent(EventType type) {
      this(type, null, null, null);
   }

   public AnalyticsEvent(EventType type, String eventName, Map<String, Object> eventData) {
      this(type, eventName, eventData, null);
   }

   public AnalyticsEvent(EventType type, String eventName, Map<String, Object> eventData, String stateName) {
      this.type = type;
      this.eventName = eventName;
      this.eventData = eventData;
      this.stateName = stateName;
   }

   /** Adds the network state to the event data, if the event has data. */
   public void addNetwork(boolean isOnline) {
      if (eventData != null) {
         eventData.put("dps.device.network", isOnline ? "Online" : "Offline");
      }
   }

   /** Adds the device orientation to the event data, if the event has data. */
   public void addOrientation(Orientation orientation) {
      if (eventData != null && orientation != null) {
         eventData.put("dps.device.orientation", orientation.toString());
      }
   }
}
