package com.cyviren.travelbrochures.articlemodel;

import android.graphics.Rect;

/**
 * An image larger than its bounds that the reader pans. viewport is the part of the
 * image shown first, in image pixels; null shows the top-left corner.
 */
public class ImagePanOverlay extends Overlay {
	public Asset asset;
	public Rect viewport;
}
