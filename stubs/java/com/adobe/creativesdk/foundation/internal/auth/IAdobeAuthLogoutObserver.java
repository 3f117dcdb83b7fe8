// Stand-in for the maker's sign-in library (com.adobe.creativesdk.foundation, not fetched): told
// how a sign-out ended. Only the members the app calls.
package com.adobe.creativesdk.foundation.internal.auth;

import com.adobe.creativesdk.foundation.auth.AdobeAuthException;

public interface IAdobeAuthLogoutObserver {
    void onSuccess();

    void onError(AdobeAuthException e);
}
