package com.cyviren.travelbrochures.articlemodel;

import android.net.Uri;

import java.util.List;

/**
 * A sound with play and pause button images (one image per step, shown in turn while it changes
 * state). source is the manifest key of the local audio file; uri the file to play.
 */
public class AudioOverlay extends Overlay {
	public String source;
	public Uri uri;
	public List<Asset> playAssets;
	public List<Asset> pauseAssets;
	public boolean autoStart;
	public float autoStartDelay;
	public boolean loop;
}
