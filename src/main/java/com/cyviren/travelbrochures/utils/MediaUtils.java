package com.cyviren.travelbrochures.utils;

import android.net.Uri;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Helpers for audio and video sources.
 */
@Singleton
public class MediaUtils
{
    @Inject
    public MediaUtils()
    {
    }

    /**
     * True for a local file that exists, and for http(s) addresses.
     */
    public boolean isPlayable(Uri uri)
    {
        if (uri == null)
        {
            return false;
        }
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme))
        {
            return uri.getPath() != null && new File(uri.getPath()).isFile();
        }
        return "http".equals(scheme) || "https".equals(scheme) || "content".equals(scheme);
    }
}
