// Stand-in for the maker's sign-in library (com.adobe.creativesdk.foundation, not fetched): the
// profile of the signed-in user. Only the members the app calls.
package com.adobe.creativesdk.foundation.auth;

public class AdobeAuthUserProfile {
    private final String _adobeID;
    private final String _displayName;

    public AdobeAuthUserProfile(String adobeID, String displayName) {
        _adobeID = adobeID;
        _displayName = displayName;
    }

    public String getAdobeID() {
        return _adobeID;
    }

    public String getDisplayName() {
        return _displayName;
    }
}
