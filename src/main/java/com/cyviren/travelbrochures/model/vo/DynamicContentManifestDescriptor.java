package com.cyviren.travelbrochures.model.vo;

import java.util.Map;

/**
 * A content's manifest.xml (see DynamicContentManifestXmlReader). resources is keyed by href,
 * relative to the content root. sharedResources is filled after parsing: for an HTML index all
 * resources, otherwise the resources no tile or overlay uses.
 */
public class DynamicContentManifestDescriptor {
	public static final String INDEX_TYPE_HTML = "html";

	public String indexType;
	public String indexHRef;
	public String overlaysHRef;
	public Map<String, Resource> resources;
	public Resource[] sharedResources;

	public boolean isHtmlIndexType() {
		return INDEX_TYPE_HTML.equalsIgnoreCase(indexType);
	}
}
