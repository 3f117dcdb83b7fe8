// Stand-in for the maker's sign-in library (com.adobe.creativesdk.foundation, not fetched): holds
// the session of the signed-in user in memory. Only the members the app calls.
package com.adobe.creativesdk.foundation.internal.auth;

import com.adobe.creativesdk.foundation.auth.AdobeAuthException;
import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdobeAuthManager {
    private static final AdobeAuthManager INSTANCE = new AdobeAuthManager();

    private final List<IAdobeAuthLogoutObserver> _logoutClients = new CopyOnWriteArrayList<IAdobeAuthLogoutObserver>();
    private volatile AdobeAuthUserProfile _profile = null;
    private volatile String _accessToken = null;

    public static AdobeAuthManager sharedAuthManager() {
        return INSTANCE;
    }

    public boolean isAuthenticated() {
        return _accessToken != null;
    }

    public AdobeAuthUserProfile getUserProfile() {
        return _profile;
    }

    public void registerLogoutClient(IAdobeAuthLogoutObserver client) {
        if (client != null && !_logoutClients.contains(client)) {
            _logoutClients.add(client);
        }
    }

    public void unregisterLogoutClient(IAdobeAuthLogoutObserver client) {
        _logoutClients.remove(client);
    }

    String getAccessToken() {
        return _accessToken;
    }

    public void login(String userName, String password) throws AdobeAuthException {
        // Any non-blank user name and non-empty password sign in; unlike a real sign-in service,
        // the password is never checked.
        if (userName == null || userName.trim().isEmpty() || password == null || password.isEmpty()) {
            throw new AdobeAuthException("User name and password are required");
        }
        String user = userName.trim();
        _profile = new AdobeAuthUserProfile(user, user);
        _accessToken = "standin-" + user;
    }

    public void logout() {
        _profile = null;
        _accessToken = null;
        // Sign-out cannot fail here, so observers never get onError.
        for (IAdobeAuthLogoutObserver client : _logoutClients) {
            client.onSuccess();
        }
    }
}
