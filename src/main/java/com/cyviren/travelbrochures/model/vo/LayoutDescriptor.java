package com.cyviren.travelbrochures.model.vo;

import java.util.Map;

/**
 * A layout. links["cardTemplates"].otherData["cardTemplates"] holds the embedded card templates
 * as a List of CardTemplateDescriptor. properties holds the layout's design values as plain JSON
 * values (Map, List, String, Number, Boolean).
 */
public class LayoutDescriptor extends EntityDescriptor {
	public String title;
	public Map<String, Object> properties;
}
