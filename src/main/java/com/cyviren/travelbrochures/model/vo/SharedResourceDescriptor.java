package com.cyviren.travelbrochures.model.vo;

/**
 * A shared resource (files shared by several contents), built by ManifestJsonParseOperation from
 * the delivery service's answers.
 */
public class SharedResourceDescriptor extends EntityDescriptor {
	public String lastModified;

	public SharedResourceDescriptor() {
	}
}
