package com.cyviren.travelbrochures.model.vo;

import com.cyviren.travelbrochures.model.enums.EntityType;

import java.util.Map;

/**
 * Plain values of one entity as read from the delivery service (see EntityDeliveryServiceParser).
 * A shell descriptor comes from a reference only (type, entityName, version and self href).
 */
public class EntityDescriptor {
	public EntityType type;
	public String entityName;
	/** The unversioned id, the same for every version of the entity. */
	public String entityId;
	public String version;
	public String publicationId;
	public String selfHref;
	public String created;
	public String modified;
	public String published;
	public boolean isShell;
	/** Keyed by link relation, e.g. "self", "latestVersion", "thumbnail", "folio", "contentUrl". */
	public Map<String, LinkDescriptor> links;

}
