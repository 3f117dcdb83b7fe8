package com.cyviren.travelbrochures.model.vo;

import java.util.Map;

/**
 * One entry of an entity's "_links" object: {"href": "...", "name": "...", ...}. Any other member
 * of the link object is kept in otherData (for example an embedded "cardTemplates" list, already
 * parsed into CardTemplateDescriptors, or the "width"/"height" of an image link).
 */
public class LinkDescriptor {
	public String href;
	public String name;
	public Map<String, Object> otherData;
}
