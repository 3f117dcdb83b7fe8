/*
 * Delivers AnalyticsEvent objects to the analytics library on the main thread. The super
 * constructor binds the handler to the main looper, so messages sent from any thread are processed
 * one at a time in queue order. handleMessage maps each event type to a single library call.
 */
package com.cyviren.travelbrochures.analytics;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.adobe.mobile.MobilePrivacyStatus;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;

/**
 * Hands the tracker's events to the com.adobe.mobile library, one at a time and in order, on the
 * main looper (the tracker may create it from any thread).
 */
public class AnalyticsEventHandler extends Handler {
   static final int SEND_EVENT = 1;

   private final AnalyticsTracker _tracker;

   public AnalyticsEventHandler(AnalyticsTracker tracker) {
      super(Looper.getMainLooper());
      _tracker = tracker;
   }

   @Override
   public void handleMessage(Message msg) {
      // Messages with another what code, or whose obj is not an event, go to the base Handler,
      // whose handleMessage does nothing.
      if (msg.what != SEND_EVENT || !(msg.obj instanceof AnalyticsEvent)) {
         super.handleMessage(msg);
         return;
      }
      AnalyticsEvent event = (AnalyticsEvent) msg.obj;
      switch (event.type) {
         case SET_PRIVACY:
            Config.setPrivacyStatus(event.configValue ? MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_IN
                  : MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT);
            break;
         case SET_PUSH_IDENTIFIER:
            Config.setPushIdentifier(event.pushIdentifier);
            break;
         // ACTION and MEDIA take the same path: both are sent as an action with their event name
         // and context data.
         case ACTION:
         case MEDIA:
            Analytics.trackAction(event.eventName, event.eventData);
            break;
         case STATE:
            // A STATE event reports stateName when it is set and eventName otherwise; an event
            // built with the three-argument constructor has a null stateName, so its eventName is
            // used.
            Analytics.trackState(event.stateName != null ? event.stateName : event.eventName, event.eventData);
            break;
         case APP_LAUNCH:
            Config.setContext(event.context);
            break;
         case APP_RESUME:
            Config.collectLifecycleData(event.activity);
            break;
         case APP_PAUSE:
            Config.pauseCollectingLifecycleData();
            break;
         default:
            DpsLog.d(DpsLogCategory.ANALYTICS, "Unhandled analytics event %s for %s", event.type, _tracker);
            break;
      }
   }
}
