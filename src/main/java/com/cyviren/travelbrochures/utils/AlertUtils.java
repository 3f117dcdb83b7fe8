package com.cyviren.travelbrochures.utils;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.chrome.ChromeAlertDialog;
import com.cyviren.travelbrochures.chrome.ChromeCustomization;
import com.cyviren.travelbrochures.chrome.ChromeViewType;

import javax.inject.Inject;
import javax.inject.Singleton;

/** Builds alerts in the settings style for the current activity. */
@Singleton
public class AlertUtils {
    @Inject ChromeCustomization _chromeCustomization;
    @Inject FontUtils _fontUtils;

    @Inject
    public AlertUtils() {
    }

    /** A builder on the current activity; there must be one (alerts need an activity window). */
    public ChromeAlertDialog createAlertBuilder() {
        return new ChromeAlertDialog(MainApplication.getCurrentActivity(),
                _chromeCustomization.getStyleDescriptorFor(ChromeViewType.SETTINGS), _fontUtils);
    }
}
