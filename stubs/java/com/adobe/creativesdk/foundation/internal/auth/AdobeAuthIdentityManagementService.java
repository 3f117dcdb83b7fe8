// Stand-in for the maker's sign-in library (com.adobe.creativesdk.foundation, not fetched): gives
// the access token of the signed-in user (null when signed out). Only the members the app calls.
package com.adobe.creativesdk.foundation.internal.auth;

public class AdobeAuthIdentityManagementService {
    private static final AdobeAuthIdentityManagementService INSTANCE = new AdobeAuthIdentityManagementService();

    public static AdobeAuthIdentityManagementService getSharedInstance() {
        return INSTANCE;
    }

    public String getAccessToken() {
        return AdobeAuthManager.sharedAuthManager().getAccessToken();
    }
}
