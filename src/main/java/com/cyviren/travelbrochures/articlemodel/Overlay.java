package com.cyviren.travelbrochures.articlemodel;

import android.graphics.Rect;

import com.cyviren.travelbrochures.articlemodel.parser.OverlayType;

/**
 * An interactive element placed on an article (see ArticleXmlReader). bounds are in article
 * units, relative to the article's top-left corner (or to the parent overlay for children).
 */
public class Overlay {
	public String id;
	public OverlayType type;
	public Rect bounds;

	@Override
	public String toString() {
		return "[" + getClass().getSimpleName() + " " + id + "]";
	}
}
