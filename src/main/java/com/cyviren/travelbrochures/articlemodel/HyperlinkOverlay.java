package com.cyviren.travelbrochures.articlemodel;

/**
 * A tappable area opening url. openInApp: in the in-app browser rather than another app.
 * The optional state asset sources are images shown while (down) or not (up) pressed.
 */
public class HyperlinkOverlay extends Overlay {
	public String url;
	public boolean openInApp;
	public String upStateAssetSource;
	public String downStateAssetSource;
}
