package com.cyviren.travelbrochures.model.vo;

import java.util.Map;

/**
 * A card template. width/height are the card size in layout units; style holds the template's
 * design values as plain JSON values (Map, List, String, Number, Boolean).
 */
public class CardTemplateDescriptor extends EntityDescriptor {
	public Integer width;
	public Integer height;
	public Map<String, Object> style;
}
