package com.cyviren.travelbrochures.articlemodel;

import java.util.List;

/**
 * A sequence of images played as an animation at fps frames per second.
 */
public class ImageSequenceOverlay extends Overlay {
	public List<Asset> assets;
	public float fps;
	public boolean autoStart;
	public float autoStartDelay;
	public boolean loop;
	public boolean tapToPlayPause;
	public boolean playInReverse;
}
