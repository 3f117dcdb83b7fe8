package com.cyviren.travelbrochures.articlemodel;

/**
 * A still image, with an optional low-resolution thumbnail shown while the image loads.
 */
public class ImageOverlay extends Overlay {
	public Asset asset;
	public Asset thumbnail;
}
