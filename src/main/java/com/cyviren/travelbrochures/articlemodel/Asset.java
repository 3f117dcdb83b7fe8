package com.cyviren.travelbrochures.articlemodel;

import android.net.Uri;

/**
 * A file of an article. source is its href relative to the content root (a key of the manifest's
 * resources); uri the local file; size its declared size, or null.
 */
public class Asset {
	public String source;
	public Uri uri;
	public Dimension size;
}
