// Stand-in for com.adobe.mobile.MobilePrivacyStatus of the maker's analytics library.
package com.adobe.mobile;

public enum MobilePrivacyStatus {
    MOBILE_PRIVACY_STATUS_OPT_IN,
    MOBILE_PRIVACY_STATUS_OPT_OUT
}
