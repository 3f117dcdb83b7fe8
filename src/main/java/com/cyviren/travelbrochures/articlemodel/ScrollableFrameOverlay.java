package com.cyviren.travelbrochures.articlemodel;

import java.util.List;

/**
 * A frame that scrolls its children. contentSize is the size of the scrolled area;
 * scrollDirection is "horizontal", "vertical" or "both".
 */
public class ScrollableFrameOverlay extends Overlay {
	public List<Overlay> children;
	public Dimension contentSize;
	public String scrollDirection;
	public int initialOffsetX;
	public int initialOffsetY;
}
