// Stand-in for the maker's sign-in library (com.adobe.creativesdk.foundation, not fetched): the
// error a sign-in or sign-out reports. Only the members the app calls.
package com.adobe.creativesdk.foundation.auth;

public class AdobeAuthException extends Exception {
    public AdobeAuthException(String message) {
        super(message);
    }
}
