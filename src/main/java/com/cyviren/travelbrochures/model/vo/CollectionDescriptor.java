package com.cyviren.travelbrochures.model.vo;

import java.util.List;
import java.util.Map;

/**
 * A collection (view). Its "layout" link references its layout, its "contentElements" link the
 * first page of its elements. elements holds the page that came embedded in the document (or null);
 * contentVisibilityResponse the visibility of its elements, when the document holds it.
 */
public class CollectionDescriptor extends ContentElementDescriptor {

	/** One page of a collection's elements. */
	public static class ElementsDescriptor {
		public int totalNumberOfItems;
		/** Zero-based index of the first item of this page within the whole list. */
		public int startIndex;
		/** Shell descriptors of the elements, in collection order. A "cardTemplate" link, when
		 * present, names the card template for that element. */
		public List<EntityDescriptor> items;
		/** Href of the next page, or null on the last page. */
		public String nextPageHref;
	}

	/** Which of a collection's elements the reader may see, keyed by element entityName. */
	public static class ContentVisibilityResponse {
		public Map<String, Boolean> contentVisibilityMap;
	}

	/** "reset" or "retain". */
	public String readingPosition;
	/** "browsePage" or "contentView". */
	public String openTo;
	public Boolean isHorizontalNavigationEnabled;
	public Boolean allowDownload;
	public ElementsDescriptor elements;
	public ContentVisibilityResponse contentVisibilityResponse;
	/** Set by SearchRefreshOperation for search results. */
	public boolean isSearch;
	public String searchKeyword;
}
