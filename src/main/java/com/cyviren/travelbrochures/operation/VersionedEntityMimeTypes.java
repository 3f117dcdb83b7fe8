/*
 * Maps a model entity to one of a set of versioned JSON media-type strings. Dagger builds it as a
 * singleton through the injectable no-argument constructor. The constants are public static,
 * non-final fields, so getMimeType returns whatever values they hold at call time.
 */
package com.cyviren.travelbrochures.operation;

import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.Article;
import com.cyviren.travelbrochures.model.Banner;
import com.cyviren.travelbrochures.model.CardTemplate;
import com.cyviren.travelbrochures.model.Collection;
import com.cyviren.travelbrochures.model.DynamicBanner;
import com.cyviren.travelbrochures.model.Entity;
import com.cyviren.travelbrochures.model.Layout;
import com.cyviren.travelbrochures.model.Publication;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class VersionedEntityMimeTypes {
	public static String PUBLICATION = "application/vnd.adobe.publication+json; version=1";
	public static String VIEW = "application/vnd.adobe.view+json; version=2";
	public static String VIEW_ELEMENTS = "application/vnd.adobe.viewelements+json; version=2";
	public static String LAYOUT = "application/vnd.adobe.layout+json; version=1";
	public static String ARTICLE = "application/vnd.adobe.article+json; version=2";
	public static String PRODUCT_IDS = "application/vnd.adobe.productids+json; version=1";
	public static String BANNER = "application/vnd.adobe.banner+json; version=1";
	public static String DYNAMIC_BANNER = "application/vnd.adobe.dynamicbanner+json; version=1";
	public static String CARD_TEMPLATE = "application/vnd.adobe.cardtemplate+json; version=1";
	public static String SEARCH = "application/vnd.adobe.search+json; version=2";
	public static String SEARCH_ELEMENTS = "application/vnd.adobe.searchelements+json; version=2";

	@Inject
	public VersionedEntityMimeTypes() {}

	/**
	 * Tests the entity against each model type in turn, and the first matching branch wins, so an
	 * entity that is an instance of several listed types gets the earliest one. A null entity, or
	 * any type not listed, matches no branch. In that case it logs an error under the model
	 * category and returns null.
	 */
	public String getMimeType(Entity entity) {
		String mimeType = null;
		if (entity instanceof Publication) {
			mimeType = PUBLICATION;

		} else if (entity instanceof Collection) {
			// Collections split on isSearch(): a search collection gets SEARCH
			// ("application/vnd.adobe.search+json; version=2") and any other gets VIEW.
			if (((Collection) entity).isSearch()) {
				mimeType = SEARCH;
			} else {
				mimeType = VIEW;
			}

		} else if (entity instanceof Layout) {
			mimeType = LAYOUT;

		} else if (entity instanceof Article) {
			mimeType = ARTICLE;

		} else if (entity instanceof Banner) {
			mimeType = BANNER;
		} else if (entity instanceof DynamicBanner) {
			mimeType = DYNAMIC_BANNER;
		} else if (entity instanceof CardTemplate) {
			mimeType = CARD_TEMPLATE;

		} else {
			DpsLog.e(DpsLogCategory.MODEL, "Entity mimetype not found");
		}
		return mimeType;
	}

}
