package com.cyviren.travelbrochures.model.vo;

import com.cyviren.travelbrochures.model.enums.AccessState;

import java.util.List;

/**
 * Values shared by the entities that can be an element of a collection (collections, articles,
 * banners and dynamic banners). Fields are null when the document does not hold them, so an update
 * may leave such values unchanged.
 */
public class ContentElementDescriptor extends EntityDescriptor {
	public String title;
	public String shortTitle;
	public String abstractText;
	public String shortAbstract;
	public String department;
	public String category;
	public String importance;
	public List<String> keywords;
	public AccessState accessState;
	public List<String> productIds;
	public Boolean isAd;
	public String adType;
	public String adCategory;
	public String advertiser;
	public Boolean hideFromBrowsePage;
	public String socialShareUrl;
	public String author;
	public String authorUrl;
	public String url;
}
