// Stand-in for com.adobe.mobile.Visitor of the maker's analytics library: only the member the app calls.
package com.adobe.mobile;

public final class Visitor {
    private Visitor() {
    }

    /** The stand-in has no visitor-ID service, so there is no Marketing Cloud ID. */
    public static String getMarketingCloudId() {
        return null;
    }
}
