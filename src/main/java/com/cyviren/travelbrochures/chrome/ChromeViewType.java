package com.cyviren.travelbrochures.chrome;

/** The parts of the viewer chrome that a publisher theme can style separately. */
public enum ChromeViewType {
    ARTICLE,
    NAVIGATION_BAR_STYLE,
    STATUS_BAR_STYLE,
    UPDATE_PILL_STYLE,
    SETTINGS,
    SIGN_IN
}
