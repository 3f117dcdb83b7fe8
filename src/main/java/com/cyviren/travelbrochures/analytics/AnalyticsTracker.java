package com.cyviren.travelbrochures.analytics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.provider.Settings;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Visitor;
import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.articlemodel.parser.OverlayType;
import com.cyviren.travelbrochures.chrome.ChromeAlertDialog;
import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.utils.AlertUtils;
import com.cyviren.travelbrochures.utils.DeviceUtils;
import com.cyviren.travelbrochures.utils.NetworkUtils;
import com.cyviren.travelbrochures.utils.PreferencesService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The {@link AnalyticsTracker} holds functionality for usage analytics
 * tracking. It's a singleton class used to invoke usage tracking events.
 *
 */
@Singleton
public class AnalyticsTracker
{
   /**
    * The activity the current _alertDialog was built for. A different activity forces the dialog
    * to be rebuilt instead of re-shown.
    */
   private Activity _cachedActivity = null;
   /**
    * Stays false until setPrivacyStatus runs, so isOptedIn reports opted out before then.
    */
   private boolean _optInStatus = false;
   private AlertDialog _alertDialog;
   /**
    * The event handler is created lazily on the first send. This flag is read and set only while
    * holding _handlerLock, so concurrent first sends create a single handler.
    */
   private boolean _isHandlerInitialized = false;
   private final Object _handlerLock = new Object();
   private AnalyticsEventHandler _analyticsHandler;

   @Inject AlertUtils _alertUtils;
   @Inject PreferencesService _preferencesService;
   @Inject SettingsService _settingsService;
   @Inject NetworkUtils _networkUtils;
   @Inject DeviceUtils _deviceUtils;

   /**
    * Empty constructor so Dagger can inject this.
    */
   @Inject
   public AnalyticsTracker()
   {
   }

   /**
    * Tells callers whether or not the Usage Tracker settings prompt will be shown.
    * @return true if the opt-in prompt has to be shown.
    */
   public boolean isOptInDialogRequired()
   {
      // A missing setting comes back as null and is treated like false, which means no prompt.
      Boolean confStatus = _settingsService.getBoolean("Analytics/ShowOptInDialog");
      // Preview mode never prompts, whatever the configuration says.
      if(confStatus != null && confStatus == true && !_settingsService.isPreview())
      {
         Boolean prefStatus = _preferencesService.getBoolean(PreferencesService.ANALYTICS_USAGE_TRACKING_STATUS);
         // Prompt only while the user has not answered. Any saved answer, true or false,
         // suppresses the prompt.
         if(prefStatus == null)
         {
            return true;
         }
      }
      return false;
   }

   /**
    * Sets the library privacy status. It's based on whether configuration property
    * allows showing the prompt, and user's choice if it was displayed.
    * @param userHasOptedIn Indicates whether the user has opted in (true)
    * or out (false). Use null to read the opt-in status from the saved
    * preferences or settings.
    */
   public void setPrivacyStatus(Boolean userHasOptedIn)
   {
      // A null argument means restore. A saved choice wins; without one, preview defaults to opted
      // out and other modes default to opted in.
      if(userHasOptedIn == null)
      {
          Boolean savedOptInStatus = _preferencesService.getBoolean(PreferencesService.ANALYTICS_USAGE_TRACKING_STATUS);
          if (savedOptInStatus == null) //status not saved yet
          {
             //In preview mode, default to opted out.
            if (_settingsService.isPreview())
            {
               _optInStatus = false;
            }
            else
            {
               _optInStatus = true;
            }
          }
          else
          {
             _optInStatus = savedOptInStatus;
          }
      }
      else if(userHasOptedIn)
      {
         _optInStatus = true;
      }
      else
      {
        _optInStatus = false;
      }
      // An explicit choice (the opt-in dialog, the settings row) is saved, so that a later restore keeps it.
      if(userHasOptedIn != null) _preferencesService.setBoolean(PreferencesService.ANALYTICS_USAGE_TRACKING_STATUS, userHasOptedIn);

      // The status is forwarded to the library on every call, even when it has not changed.
      AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.SET_PRIVACY);
      event.configValue = _optInStatus;
      sendMessageToLibrary(event);
   }

   /**
    * Tells if the user has opted in or not.
    * @return true for opt-in, false for opt-out.
    */
   public boolean isOptedIn()
   {
      return _optInStatus;
   }

   /**
    * Displays an alert in order to ask user for an opt in for the analytics
    * tracker.
    * @param activity - Current activity.
    */
   public void showEnableUsageTrackerPrompt(final Activity activity)
   {
      // The dialog is rebuilt when none exists or the caller is a different activity. The old
      // dialog is dismissed first so two prompts are never left open.
      if(_alertDialog == null || activity != _cachedActivity)
      {
         if(_alertDialog != null)
         {
            _alertDialog.dismiss();
            _alertDialog = null;
         }

         ChromeAlertDialog builder = _alertUtils.createAlertBuilder();
         builder.setTitle(activity.getResources().getString(R.string.alert_enable_tracking_title));
         builder.setMessage(activity.getResources().getString(R.string.alert_enable_tracking));
         // Each button saves the answer before applying it. Once saved, isOptInDialogRequired
         // returns false, so the prompt is not shown again.
         builder.setPositiveButton(R.string.alert_allow, new DialogInterface.OnClickListener()
         {
            public void onClick(DialogInterface dialog, int which)
            {
               //Persist usage tracking status
               _preferencesService.setBoolean(PreferencesService.ANALYTICS_USAGE_TRACKING_STATUS, true);
               //set usage tracking status in lib
               setPrivacyStatus(true);
            }
         });
         builder.setNegativeButton(R.string.alert_do_not_allow, new DialogInterface.OnClickListener()
         {
            public void onClick(DialogInterface dialog, int which)
            {
               //Persist usage tracking status
               _preferencesService.setBoolean(PreferencesService.ANALYTICS_USAGE_TRACKING_STATUS, false);
               //set usage tracking status in lib
               setPrivacyStatus(false);
            }
         });
         // Not cancelable, so the prompt can only close through one of the two buttons, and each
         // of them saves a choice.
         builder.setCancelable(false);

         _alertDialog = builder.show();
         _cachedActivity = activity;
      }
      else
      {
         // Same activity and an existing dialog: show it again only if it is hidden, so show is
         // not called twice.
         if(!_alertDialog.isShowing())
         {
            _alertDialog.show();
         }
      }
   }

   /**
    * Retrieves the Adobe Tracking identifier.
    * @return tracking ID as a string.
    */
   public static String getTrackingIdentifier()
   {
     // When the Analytics tracking ID is not available, fall back to the Marketing Cloud visitor
     // ID. The result can still be null.
     String trackingIdentifier = Analytics.getTrackingIdentifier();
     if (trackingIdentifier == null)
     {
       trackingIdentifier =  Visitor.getMarketingCloudId();
     }
     return trackingIdentifier;
   }

   /**
    * Retrieves the device ID.
    * @return device ID as a string.
    */
   public String getDeviceId()
   {
      String deviceInfo = "";
      // Preflight builds always report ANDROID_ID and never ask the analytics library.
      if(MainApplication.isPreflight()) //collect the android ID
      {
            deviceInfo = Settings.Secure.getString(MainApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
      }
      else // attempt to collect the visitor ID
      {
         deviceInfo = getTrackingIdentifier();
         // Fall back to ANDROID_ID when neither analytics identifier is available.
         if(deviceInfo == null) //collect the android ID
         {
            deviceInfo = Settings.Secure.getString(MainApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
         }

      }

      return deviceInfo;
   }

   /**
    * Passes the push identifier to the analytics library.
    * @param pushIdentifier  the push registration token
    */
   public void setPushIdentifier(String pushIdentifier)
   {
      AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.SET_PUSH_IDENTIFIER);
      event.pushIdentifier = pushIdentifier;
      sendMessageToLibrary(event);
   }

   /**
    * Sends a trackAction message.
    * @param actionName - Action text to be tracked.
    * @param metrics - Reference values map.
    */
   public void trackAction(String actionName, Map<String, Object>... metrics)
   {
      // With no maps passed, data is an empty map. Keys in later maps override earlier ones.
      Map<String, Object> data = combineMetrics(metrics);
      AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.ACTION, actionName, data);
      sendMessageToLibrary(event);
   }

   /**
    * Sends a trackState message.
    * @param actionName - State text to be tracked.
    * @param stateName - The page name that the state event is taking place on.
    * @param metrics - Reference values map.
    */
   public void trackState(String actionName, String stateName, Map<String, Object>... metrics)
   {
      Map<String, Object> dataToSend = combineMetrics(metrics);
      // actionName is written under both keys and replaces any caller-supplied value for them.
      dataToSend.put("dps.state", actionName);
      dataToSend.put("dps.event", actionName);

      AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.STATE, actionName, dataToSend, stateName);
      sendMessageToLibrary(event);
   }

   /**
    * Sends a media event message.
    * @param eventName Name of the media event
    * @param metrics Metrics for the media event
    */
   public void trackMedia(String eventName, Map<String, Object>... metrics)
   {
      Map<String, Object> data = combineMetrics(metrics);
      AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.MEDIA, eventName, data);
      sendMessageToLibrary(event);
   }

   /**
    * Registers when application is launched.
    *
    * @param context Caller's main activity context
    */
   public void trackApplicationLaunched(Context context)
   {
      AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.APP_LAUNCH);
      event.context = context;
      sendMessageToLibrary(event);
   }

   /**
    * Starts tracking enter in foreground event.
    *
    * @param activity The activity in which the enter in foreground event is
    * started to be tracked.
    */
   public void onActivityResume(final Activity activity)
   {
      AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.APP_RESUME);
      event.activity = activity;
      sendMessageToLibrary(event);
   }

   /**
    * Finishes tracking enter in foreground event.
    */
   public void onActivityPause()
   {
      AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.APP_PAUSE);
      sendMessageToLibrary(event);
   }

   /**
    * Tracks an internal or external URL click.
    *
    * @param url URL string
    * @param urlDestination Where to open the URL
    */
   public void trackURLClick(String url, UrlDestination urlDestination,
         Map<String, Object>... metrics)
   {
      Map<String, Object> data = combineMetrics(metrics);
      // This is only reached when metrics itself is null. A call with no maps gives an empty map,
      // and no rich type is added.
      if (data == null)
      {
         data = new ConcurrentHashMap<String, Object>();
         //Without metrics the click is attributed to the application.
         data.put("dps.rich.type", OverlayType.APPLICATION);
      }

      // url must not be null: ConcurrentHashMap rejects null values with a NullPointerException.
      data.put("dps.rich.url", url);
      data.put("dps.rich.destination", urlDestination);
      trackAction("URLClick", data);
   }

   /**
    * Sends message to the Analytics library.
    *
    * @param event Event to be sent to the library
    */
   private void sendMessageToLibrary(AnalyticsEvent event)
   {
      // The lock guards only the lazy creation of the handler. Enqueuing the message happens
      // outside it.
      synchronized (_handlerLock)
      {
         if (!_isHandlerInitialized)
         {
            _analyticsHandler = new AnalyticsEventHandler(this);
            _isHandlerInitialized = true;
         }
      }

      // Network state and orientation are stamped when the event is sent, not when the handler
      // processes it.
      event.addNetwork(_networkUtils.isOnline());
      event.addOrientation(_deviceUtils.getCurrentOrientation());
      if(event.eventData != null) {
        DpsLog.d(DpsLogCategory.ANALYTICS, "Sending event to the library: eventType:%s, eventName:%s, data:%s",
           event.type, event.eventName, event.eventData.toString());
      }else {
        DpsLog.d(DpsLogCategory.ANALYTICS, "Sending event to the library: eventType:%s, eventName:%s with No Data",
           event.type, event.eventName);
      }
      Message msg = new Message();
      msg.what = AnalyticsEventHandler.SEND_EVENT;
      msg.obj = event;
      _analyticsHandler.sendMessage(msg);
   }

   /**
    * Collects and formats the metadata into one map.
    *
    * @param metricsMaps A list of maps
    * @return The combined metrics one map
    */
   @SuppressWarnings("unchecked")
   public static Map<String, Object> combineMetrics(Map<String, Object>... metricsMaps)
   {
      // Returns null only for a null array; an empty array gives an empty map. Later maps win on
      // shared keys: {a=1,b=2} then {b=3} gives {a=1,b=3}. ConcurrentHashMap rejects null keys and
      // values, so a null element or entry throws.
      Map<String, Object> combinedMap = new ConcurrentHashMap<String, Object>();
      Map<String, Object> metricsToCombine = null;
      if(metricsMaps != null)
      {
         for(int index = 0; index < metricsMaps.length; index++)
         {
            metricsToCombine = metricsMaps[index];
            combinedMap.putAll(metricsToCombine);
         }
      }
      else
      {
         combinedMap = null;
      }
      return combinedMap;
   }

   /**
    * Represents destination in which to open the URL
    */
   public enum UrlDestination
   {
      /**
       * toString returns these labels, so they are what shows when a destination stored in event
       * data is turned into a string.
       */
      IN_APP_VIEWER("InAppViewer"),
      IN_DEVICE_BROWSER("InDeviceBrowser"),
      IN_WEB_VIEWER("InWebViewer");

      private String _destination;

      /**
       * Constructor
       *
       * @param destination Name of the destination {@link UrlDestination}
       */
      UrlDestination(String destination)
      {
         _destination = destination;
      }

      /**
       * Gets the string representation of the destination
       *
       * @return String Destination title
       */
      @Override
      public String toString()
      {
         return _destination;
      }
   }
}
