package com.cyviren.travelbrochures.webview;

import android.content.Context;
import android.net.Uri;

import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Finds the bundled copy of a Cordova script (cordova.js, cordova_plugins.js, plugins/...) that a
 * page asks for, so it is served from the APK assets (under www/) instead of the network.
 */
@Singleton
public class DpsPluginJSInterceptor {

    private static final String ASSET_ROOT = "www/";

    @Inject Context _context;

    @Inject
    public DpsPluginJSInterceptor() {
    }

    /**
     * @return the asset path of the bundled script, or null when the URL is not a bundled plugin
     * script.
     */
    public String getPluginJSAssetPath(String url) {
        List<String> segments = Uri.parse(url).getPathSegments();
        for (int i = 0; i < segments.size(); i++) {
            String segment = segments.get(i);
            if (segment.equals("plugins") || (i == segments.size() - 1
                    && (segment.equals("cordova.js") || segment.equals("cordova_plugins.js")))) {
                StringBuilder path = new StringBuilder(ASSET_ROOT);
                for (int j = i; j < segments.size(); j++) {
                    path.append(segments.get(j));
                    if (j < segments.size() - 1) {
                        path.append('/');
                    }
                }
                return assetExists(path.toString()) ? path.toString() : null;
            }
        }
        return null;
    }

    private boolean assetExists(String path) {
        try {
            InputStream is = _context.getAssets().open(path);
            is.close();
            return true;
        } catch (IOException e) {
            DpsLog.d(DpsLogCategory.PLUGIN, "No bundled plugin script %s", path);
            return false;
        }
    }
}
