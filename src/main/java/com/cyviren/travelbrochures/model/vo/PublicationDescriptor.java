package com.cyviren.travelbrochures.model.vo;

/**
 * The publication: the root entity. Its "topLevelContent" link references the top collection.
 */
public class PublicationDescriptor extends EntityDescriptor {
	public String title;
	public Boolean isSearchEnabled;
	/** Reference to the top-level collection, a shell descriptor. */
	public CollectionDescriptor topLevelContent;
}
