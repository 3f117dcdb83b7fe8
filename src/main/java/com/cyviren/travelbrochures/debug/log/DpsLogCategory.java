package com.cyviren.travelbrochures.debug.log;

/**
 * The area a log line belongs to. DpsLog uses the name as part of the Android log tag, so each
 * area can be filtered on its own.
 */
public enum DpsLogCategory {
    ACTIVITY,
    ANALYTICS,
    ARTICLE_UPDATE,
    AUTHENTICATION,
    AUTH_VIEW,
    BITMAP,
    BROWSE_VIEW,
    CONFIG,
    CONTENT_DOWNLOAD,
    CONTENT_PROCESSING,
    CONTENT_UPDATE,
    DATABASE,
    DELIVERY,
    DRAWER,
    ENTITLEMENT,
    ENTITY_DOWNLOAD,
    JS_BRIDGE,
    MODEL,
    NAVIGATION_CONTROLLER,
    OPERATION,
    PDF,
    PDF_HYPER_LINK,
    PERFORMANCE,
    PINNING,
    PLUGIN,
    PREFLIGHT,
    SETTINGS,
    SHARED_RESOURCE,
    VIEW_CONTROLLER,
    WEBVIEW
}
