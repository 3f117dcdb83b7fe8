package com.cyviren.travelbrochures.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cyviren.travelbrochures.analytics.AnalyticsTracker;
import com.cyviren.travelbrochures.articlemodel.parser.OverlayType;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/** Hands a link to another app (browser, mail, phone...) and reports the click to analytics. */
@Singleton
public class ExternalIntentHandler {
    @Inject Context _context;
    @Inject AnalyticsTracker _analyticsTracker;

    @Inject
    public ExternalIntentHandler() {
    }

    /**
     * Opens the uri in the app the system picks. Returns false if no app takes it.
     *
     * @param overlayId the id of the overlay the link came from, or null
     * @param overlayType what the link came from
     */
    public boolean handleUriWithAnalytics(Uri uri, String overlayId, OverlayType overlayType) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(_context.getPackageManager()) == null) {
            DpsLog.w(DpsLogCategory.ACTIVITY, "No app handles %s", uri);
            return false;
        }

        Map<String, Object> metrics = new HashMap<String, Object>();
        if (overlayType != null) {
            metrics.put("dps.rich.type", overlayType);
        }
        if (overlayId != null) {
            metrics.put("dps.rich.id", overlayId);
        }
        _analyticsTracker.trackURLClick(uri.toString(), AnalyticsTracker.UrlDestination.IN_DEVICE_BROWSER, metrics);

        try {
            _context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            DpsLog.e(DpsLogCategory.ACTIVITY, e, "Failed to open %s", uri);
            return false;
        }
    }
}
