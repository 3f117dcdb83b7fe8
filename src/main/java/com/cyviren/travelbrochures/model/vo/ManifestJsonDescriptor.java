package com.cyviren.travelbrochures.model.vo;

import com.cyviren.travelbrochures.model.joins.DynamicContentSharedResource;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A manifest.json (see ManifestJsonReader). For a shared resource, resources lists its files keyed
 * by href (from the delivery root). For a content, sharedResources lists the shared resources it
 * uses; sharedResourcesMap is filled at run time with the join of each one.
 */
public class ManifestJsonDescriptor {
	public Map<String, Resource> resources;
	public List<Resource> sharedResources;
	public final Map<Resource, DynamicContentSharedResource> sharedResourcesMap = new ConcurrentHashMap<>();
}
