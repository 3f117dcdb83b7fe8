package com.cyviren.travelbrochures.model;

import com.cyviren.travelbrochures.articlemodel.Asset;

/**
 * One tile of a fixed-layout article: the asset shown on the page and a smaller one for the
 * browse thumbnail. Read from the article xml.
 */
public class Tile {
	public Asset browseThumbnail;
	public Asset content;
}
