/*
 * Identifies each content entity kind in three ways. The constructor key is what parse(String)
 * reads. toString gives a class-style name. toEdsIdString gives an identifier form. parse(Entity)
 * instead picks the constant from the object's runtime type.
 */
package com.cyviren.travelbrochures.model.enums;

import com.cyviren.travelbrochures.model.Article;
import com.cyviren.travelbrochures.model.Banner;
import com.cyviren.travelbrochures.model.CardTemplate;
import com.cyviren.travelbrochures.model.Collection;
import com.cyviren.travelbrochures.model.DynamicBanner;
import com.cyviren.travelbrochures.model.Entity;
import com.cyviren.travelbrochures.model.FilteredCollection;
import com.cyviren.travelbrochures.model.Layout;
import com.cyviren.travelbrochures.model.Publication;
import com.cyviren.travelbrochures.model.SharedResource;

public enum EntityType {
	VIEW("view"),
	CARD_TEMPLATE("cardTemplate"),
	LAYOUT("layout"),
	ARTICLE("article"),
	BANNER("banner"),
	DYNAMIC_BANNER("dynamicBanner"),
	PUBLICATION("publication"),
	SHARED_RESOURCE("sharedResource"),
	FILTERED_COLLECTION("filteredCollection");
	
	/**
	 * Key matched by parse(String); it is not what toString returns, e.g. VIEW has key "view" but
	 * prints "Collection".
	 */
	private String _value;
	
	private EntityType(String value) {
		_value = value;
	}
	
	@Override
	public String toString() {
		return
			this == VIEW ? "Collection" :
			this == CARD_TEMPLATE ? "CardTemplate" :
			this == LAYOUT ? "Layout" :
			this == ARTICLE ? "Article" :
			this == BANNER ? "Banner" :
			this == DYNAMIC_BANNER ? "DynamicBanner" :
			this == PUBLICATION ? "Publication" :
			this == SHARED_RESOURCE ? "SharedResource" :
			this == FILTERED_COLLECTION ? "FilteredCollection" :
			null;
	}
	
	/**
	 * Filtered collections share the "view" identifier with plain views; every other constant
	 * falls through to toString, e.g. ARTICLE gives "Article".
	 */
	public String toEdsIdString() {
		return
			this == VIEW ? "view" :
			this == FILTERED_COLLECTION ? "view" :
			toString();
	}
	
	/**
	 * Case-sensitive match against each key, so "Article" returns null; "collection" is also
	 * accepted as VIEW, and anything else, including null, yields null.
	 */
	public static EntityType parse(String value) {
		for (EntityType et : values()) {
			if (et._value.equals(value)) {
				return et;
			}
		}
		
		if ("collection".equals(value)) {
			return VIEW;
		}
		
		return null;
	}
	
	/**
	 * FilteredCollection is tested before Collection, so an entity of both types maps to
	 * FILTERED_COLLECTION; a null entity fails every instanceof and yields null.
	 */
	public static EntityType parse(Entity entity) {
		return
			entity instanceof Article ? ARTICLE :
			entity instanceof FilteredCollection ? FILTERED_COLLECTION :
			entity instanceof Collection ? VIEW :
			entity instanceof CardTemplate ? CARD_TEMPLATE :
			entity instanceof Layout ? LAYOUT :
			entity instanceof Banner ? BANNER :
			entity instanceof DynamicBanner ? DYNAMIC_BANNER :
			entity instanceof Publication ? PUBLICATION :
			entity instanceof SharedResource ? SHARED_RESOURCE :
			null;
	}
}
