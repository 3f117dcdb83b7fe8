// Stand-in for com.google.android.gms.iid.InstanceID of Google Play services (push registration):
// only the members the app calls. No Google server is asked: the token is made up from the sender id.
package com.google.android.gms.iid;

import android.content.Context;

import java.io.IOException;

public class InstanceID {
    private static InstanceID _instance;

    private InstanceID() {
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (_instance == null) {
            _instance = new InstanceID();
        }
        return _instance;
    }

    public String getToken(String authorizedEntity, String scope) throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty()) {
            throw new IOException("No sender id");
        }
        return "stand-in-token-" + authorizedEntity;
    }
}
