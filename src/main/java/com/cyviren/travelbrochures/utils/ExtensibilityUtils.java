package com.cyviren.travelbrochures.utils;

import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.model.DynamicContent;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Whether HTML content may use the extensibility (Cordova plugin) features. It is an app build
 * setting, "ExtensibilityEnabled", off unless set to true.
 */
@Singleton
public class ExtensibilityUtils {
    @Inject SettingsService _settingsService;

    @Inject
    public ExtensibilityUtils() {
    }

    public boolean isExtensibilityEnabled(DynamicContent<?> dynamicContent) {
        Boolean enabled = _settingsService.getBoolean("ExtensibilityEnabled");
        return enabled != null && enabled;
    }
}
