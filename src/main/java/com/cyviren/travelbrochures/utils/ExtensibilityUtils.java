package com.cyviren.travelbrochures.utils;

import com.cyviren.travelbrochures.model.DynamicContent;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Whether HTML content may use the extensibility (Cordova plugin) features. Neither the content
 * nor the app's settings switch them off, so they are on for all content, as they are for a web
 * view without content (DpsSystemWebViewClient).
 */
@Singleton
public class ExtensibilityUtils {
    @Inject
    public ExtensibilityUtils() {
    }

    public boolean isExtensibilityEnabled(DynamicContent<?> dynamicContent) {
        return true;
    }
}
