// Stand-in for com.google.android.gms.iid.InstanceID of Google Play services (push registration):
// only the members the app calls. No Google server is asked: a token is made up per sender and
// scope, kept until it is deleted, and getRegisteredTokens() lets a run or a test read them.
package com.google.android.gms.iid;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InstanceID {
    private static InstanceID _instance;

    private final Map<String, String> _tokens = new LinkedHashMap<String, String>();
    private int _issued = 0;

    private InstanceID() {
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (_instance == null) {
            _instance = new InstanceID();
        }
        return _instance;
    }

    public synchronized String getToken(String authorizedEntity, String scope) throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty()) {
            throw new IOException("No sender id");
        }
        String key = authorizedEntity + "/" + scope;
        String token = _tokens.get(key);
        if (token == null) {
            token = "stand-in-token-" + authorizedEntity + "-" + (++_issued);
            _tokens.put(key, token);
        }
        return token;
    }

    public synchronized void deleteToken(String authorizedEntity, String scope) throws IOException {
        _tokens.remove(authorizedEntity + "/" + scope);
    }

    /** Stand-in only: the tokens currently registered, oldest first. */
    public static List<String> getRegisteredTokens() {
        InstanceID instance;
        synchronized (InstanceID.class) {
            instance = _instance;
        }
        if (instance == null) {
            return new ArrayList<String>();
        }
        synchronized (instance) {
            return new ArrayList<String>(instance._tokens.values());
        }
    }
}
