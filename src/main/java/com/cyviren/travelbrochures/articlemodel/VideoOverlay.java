package com.cyviren.travelbrochures.articlemodel;

import android.net.Uri;

/**
 * A video. source is the manifest key of a local video (null for a remote one); uri the file or
 * the remote address to play.
 */
public class VideoOverlay extends Overlay {
	public String source;
	public Uri uri;
	public Asset posterImage;
	public boolean autoStart;
	public float autoStartDelay;
	public boolean showControls;
	public boolean playInline;
	public boolean loop;
}
