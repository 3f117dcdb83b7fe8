/*
 * Bundles the collection element and the dynamic content being shown with its shared resources,
 * which are indexed by entity ID. It decides once, at construction, whether web view caching is
 * allowed.
 */
package com.cyviren.travelbrochures.collectionview;

import android.os.Build;

import com.cyviren.travelbrochures.model.DynamicContent;
import com.cyviren.travelbrochures.model.SharedResource;
import com.cyviren.travelbrochures.model.joins.CollectionElement;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicContentContext
{
	private final CollectionElement _collectionElement;
	private final DynamicContent _dynamicContent;
	private final Map<String, SharedResource> _sharedResources;
	private final boolean _enableWebViewCaching;
	
	public DynamicContentContext(CollectionElement collectionElement, DynamicContent dynamicContent, 
			List<SharedResource> sharedResources)
	{
		_collectionElement = collectionElement;
		_dynamicContent = dynamicContent;
		
		Map<String, SharedResource> sharedResourceMap = new HashMap<String, SharedResource>();
		
		for(SharedResource sharedResource : sharedResources)
		{
			// Entries are keyed by entity ID, so if two resources share an ID, the later one in
			// the list wins.
			sharedResourceMap.put(sharedResource.getEntityId(), sharedResource);
		}
		
		_sharedResources = sharedResourceMap;
	
		// Caching is on when there are no shared resources or the device runs Lollipop or newer.
		// For example, two shared resources on API 19 turn it off.
		_enableWebViewCaching = _sharedResources == null || _sharedResources.isEmpty() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}
	
	public CollectionElement getCollectionElement()
	{
		return _collectionElement;
	}
	
	public DynamicContent getDynamicContent()
	{
		return _dynamicContent;
	}

	public Map<String, SharedResource> getSharedResources()
	{
		return _sharedResources;
	}
	
	public boolean isWebViewCachingEnabled()
	{
		return _enableWebViewCaching;
	}
}
