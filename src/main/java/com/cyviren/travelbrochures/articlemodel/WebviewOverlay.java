package com.cyviren.travelbrochures.articlemodel;

import android.net.Uri;

/**
 * Web content in a frame: a local HTML file of the article or a remote page.
 */
public class WebviewOverlay extends Overlay {
	public Uri uri;
	public boolean autoStart;
	public float autoStartDelay;
	public boolean transparentBackground;
	public boolean scaleToFit;
	public boolean allowUserInteraction;
}
