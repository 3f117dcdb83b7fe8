// Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging of Google Play services: only the
// member the app uses.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";

    private GoogleCloudMessaging() {
    }
}
