package com.cyviren.travelbrochures.model.vo;

/**
 * A static banner: an image card with an optional tap target. The image is the "thumbnail"
 * link.
 */
public class BannerDescriptor extends ContentElementDescriptor {
	public String tapAction;
}
