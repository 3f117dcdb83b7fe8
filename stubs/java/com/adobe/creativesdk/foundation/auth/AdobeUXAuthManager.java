// Stand-in for the maker's sign-in library (com.adobe.creativesdk.foundation, not fetched): the
// sign-in front end. Plain: a sign-in with a user name and a password opens a session in memory
// whose access token names the user ("standin-<user>"); the services the token is sent to decide
// what it may do. Only the members the app calls.
package com.adobe.creativesdk.foundation.auth;

import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;

public class AdobeUXAuthManager {
    private static final AdobeUXAuthManager INSTANCE = new AdobeUXAuthManager();

    public static AdobeUXAuthManager getSharedAuthManager() {
        return INSTANCE;
    }

    /**
     * Signs in; fails for an empty user name or password.
     */
    public void login(String userName, String password) throws AdobeAuthException {
        AdobeAuthManager.sharedAuthManager().login(userName, password);
    }

    public void logout() {
        AdobeAuthManager.sharedAuthManager().logout();
    }

    public AdobeAuthUserProfile getUserProfile() {
        return AdobeAuthManager.sharedAuthManager().getUserProfile();
    }
}
