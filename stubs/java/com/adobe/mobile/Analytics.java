// Stand-in for com.adobe.mobile.Analytics of the maker's analytics library: only the members the app
// calls. A hit (trackAction, trackState) is recorded in StandInRecorder in place of sending it, and
// dropped while the privacy status is opted out.
package com.adobe.mobile;

import java.util.HashMap;
import java.util.Map;

public final class Analytics {
    private Analytics() {
    }

    /** The stand-in has no analytics server, so it has no tracking identifier. */
    public static String getTrackingIdentifier() {
        return null;
    }

    public static void trackAction(String action, Map<String, Object> contextData) {
        if (!Config.isOptedOut()) {
            StandInRecorder.record("Analytics.trackAction", action, copy(contextData));
        }
    }

    public static void trackState(String state, Map<String, Object> contextData) {
        if (!Config.isOptedOut()) {
            StandInRecorder.record("Analytics.trackState", state, copy(contextData));
        }
    }

    private static Map<String, Object> copy(Map<String, Object> data) {
        return data == null ? null : new HashMap<String, Object>(data);
    }
}
