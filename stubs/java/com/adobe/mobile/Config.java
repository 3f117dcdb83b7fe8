// Stand-in for com.adobe.mobile.Config of the maker's analytics library: only the members the app
// calls; each call is recorded in StandInRecorder. It keeps the privacy status: while it is
// opted out, Analytics sends (records) no hits.
package com.adobe.mobile;

import android.app.Activity;
import android.content.Context;

public final class Config {
    private static volatile MobilePrivacyStatus _privacyStatus = MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_IN;

    private Config() {
    }

    public static void setContext(Context context) {
        StandInRecorder.record("Config.setContext", context);
    }

    public static void setPrivacyStatus(MobilePrivacyStatus status) {
        _privacyStatus = status;
        StandInRecorder.record("Config.setPrivacyStatus", status);
    }

    public static void setPushIdentifier(String registrationId) {
        StandInRecorder.record("Config.setPushIdentifier", registrationId);
    }

    public static void collectLifecycleData(Activity activity) {
        StandInRecorder.record("Config.collectLifecycleData", activity);
    }

    public static void pauseCollectingLifecycleData() {
        StandInRecorder.record("Config.pauseCollectingLifecycleData");
    }

    static boolean isOptedOut() {
        return _privacyStatus == MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT;
    }
}
