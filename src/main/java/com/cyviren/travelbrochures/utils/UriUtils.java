package com.cyviren.travelbrochures.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;

/**
 * Checks on the URIs that content links to.
 */
public class UriUtils {

    private static final String ANDROID_ASSET_PREFIX = "/android_asset/";

    @Inject
    static Context _context;

    private UriUtils() {
    }

    public static boolean isHttpUri(Uri uri) {
        if (uri == null || uri.getScheme() == null) {
            return false;
        }
        String scheme = uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    public static boolean isFileUri(Uri uri) {
        return uri != null && "file".equalsIgnoreCase(uri.getScheme());
    }

    /**
     * Whether loading the URI can work now: web URIs only when online, file URIs only when the
     * file (or app asset) exists. Other URIs (navto, goto, mailto...) are handled by the app or
     * the system and count as resolvable.
     */
    public static boolean isResolvableUri(Uri uri, NetworkUtils networkUtils) {
        if (uri == null) {
            return false;
        }
        if (isHttpUri(uri)) {
            return networkUtils.isOnline();
        }
        if (isFileUri(uri)) {
            String path = uri.getPath();
            if (path == null) {
                return false;
            }
            if (path.startsWith(ANDROID_ASSET_PREFIX)) {
                return assetExists(path.substring(ANDROID_ASSET_PREFIX.length()));
            }
            return new File(path).exists();
        }
        return true;
    }

    private static boolean assetExists(String assetPath) {
        if (_context == null) {
            return false;
        }
        try {
            InputStream input = _context.getAssets().open(assetPath);
            input.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
