/*
 * Resolves the shared resources listed in a content item's manifest.json into stored
 * SharedResource entities and join records. doWork takes the descriptor already attached to the
 * content or reads it from the content root. For each listed resource it finds an existing join
 * and decides whether to look for an update. When it does, it fetches the resource's symlink
 * document from the delivery service and follows its "latest" link to read header metadata. It
 * then persists the SharedResource and its reference and creates a missing join under a per-type
 * database lock. The descriptor's sharedResourcesMap is the state that ties these steps together,
 * and purge blockers are refreshed last.
 */
package com.cyviren.travelbrochures.operation.download;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.cyviren.travelbrochures.ViewerExceptionCode;
import com.cyviren.travelbrochures.articlemodel.parser.ManifestJsonReader;
import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.Article;
import com.cyviren.travelbrochures.model.DynamicBanner;
import com.cyviren.travelbrochures.model.DynamicContent;
import com.cyviren.travelbrochures.model.SharedResource;
import com.cyviren.travelbrochures.model.factory.EntityFactory;
import com.cyviren.travelbrochures.model.joins.ArticleSharedResource;
import com.cyviren.travelbrochures.model.joins.DynamicBannerSharedResource;
import com.cyviren.travelbrochures.model.joins.DynamicContentSharedResource;
import com.cyviren.travelbrochures.model.joins.UnversionedReference;
import com.cyviren.travelbrochures.model.vo.LinkDescriptor;
import com.cyviren.travelbrochures.model.vo.ManifestJsonDescriptor;
import com.cyviren.travelbrochures.model.vo.Resource;
import com.cyviren.travelbrochures.model.vo.SharedResourceDescriptor;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationProgress;
import com.cyviren.travelbrochures.operation.exceptions.DistributionException;
import com.cyviren.travelbrochures.operation.purge.PurgeManager;
import com.cyviren.travelbrochures.utils.FileUtils;
import com.cyviren.travelbrochures.utils.HttpUtils;
import com.cyviren.travelbrochures.utils.NetworkUtils;
import com.cyviren.travelbrochures.utils.SharedResourceUtils;
import com.cyviren.travelbrochures.utils.factories.StreamFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

public class ManifestJsonParseOperation extends Operation<OperationProgress>
{
	/**
	 * These fields are null until members injection runs, so doWork may only be called on an
	 * injected instance.
	 */
	@Inject HttpUtils _httpUtils;
	@Inject SettingsService _settingsService;
	@Inject EntityFactory _entityFactory;
	@Inject PurgeManager _purgeManager;
	@Inject SharedResourceUtils _sharedResourceUtils;
	@Inject NetworkUtils _networkUtils;

	private final DynamicContent _dynamicContent;
	private final FileUtils _fileUtils;
	private final StreamFactory _streamFactory;
	private final ManifestJsonReader _manifestJsonReader;

	public ManifestJsonParseOperation(DynamicContent dynamicContent, FileUtils fileUtils, StreamFactory streamFactory, ManifestJsonReader manifestJsonReader)
	{
		super(false);

		_dynamicContent = dynamicContent;
		_fileUtils  = fileUtils;
		_streamFactory = streamFactory;
		_manifestJsonReader = manifestJsonReader;
	}
	
	@Override
	public void doWork() throws Throwable 
	{
		final String basePath = _dynamicContent.getRoot().getAbsolutePath();
		DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning manifest json parse for dynamicContent %s at path %s", _dynamicContent.getId(), basePath);
		
		// Read our manifest file if it hasn't been parsed yet
		ManifestJsonDescriptor descriptor;
		// A descriptor already stored on the content is reused and updated in place; only a
		// missing one is read from disk.
		if (_dynamicContent.getManifestJson() == null)
		{
			// The manifest is expected directly under the content root, e.g. root "/x/abc" gives
			// "/x/abc/manifest.json".
			final File manifestJsonFile = _fileUtils.createFile(basePath + File.separatorChar + "manifest.json");
			
			final InputStream isManifestJson = _streamFactory.createFileInputStream(manifestJsonFile);
			descriptor = _manifestJsonReader.readManifestJson(isManifestJson);
		}
		else
		{
			descriptor = _dynamicContent.getManifestJson();
		}
		
		// Connectivity is sampled once, so a change during the loop does not affect later
		// resources.
		final boolean isOnline = _networkUtils.isOnline();
		// Existing joins for this content, searched here to seed the map and again under the lock
		// to find a join with the same entity.
		final List<DynamicContentSharedResource> contentSharedResources = _dynamicContent.getSharedResources();
		
		for (final Resource sharedResource : descriptor.sharedResources)
		{
			// Check the descriptor's shared resources map to see if we have a shared resource for this symbolic link
			if (!descriptor.sharedResourcesMap.containsKey(sharedResource))
			{
				// Populate the map
				final File symbolicLinkFrom = _sharedResourceUtils.createSymbolicLinkFrom(sharedResource);
				// Matches by symbolic-link file equality, and the first match wins.
				for (final DynamicContentSharedResource contentSharedResource : contentSharedResources)
				{
					if (symbolicLinkFrom.equals(contentSharedResource.getSymbolicLinkFrom()))
					{
						descriptor.sharedResourcesMap.put(sharedResource, contentSharedResource);
						break;
					}
				}
			}
			
			// A null reference means no join is known, so the code falls through to a network
			// fetch with no online check.
			UnversionedReference<SharedResource> reference;
			if (descriptor.sharedResourcesMap.containsKey(sharedResource))
			{
				reference = descriptor.sharedResourcesMap.get(sharedResource).getSharedResource();
			}
			else
			{
				reference = null;
			}
			
			// Check to see if we need to spend some effort to check for an update
			if (reference != null)
			{
				// Known resources are skipped when auto-update is off, or when offline, keeping
				// the cached version.
				if (!reference.shouldTryAutoUpdate())
				{
					DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Shared resource does not need an update: %s", reference.getEntityId());
					continue;
				}
				else if (!isOnline)
				{
					DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Shared resource needs to be updated. However, we're not online and will use the cached version. %s", reference.getEntityId());
					continue;
				}
				else
				{
					DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "We're online and the shared resource needs updating. Attempting update. %s", reference.getEntityId());
				}
			}
			
			// The href is turned into a delivery URL; the body is expected to be JSON with "href"
			// and an optional "latest".
			final Request lastPublishedRequest = _httpUtils.createRequestBuilder().url(_settingsService.createDeliveryUrl(sharedResource.href)).build();
			
			final Response response = _httpUtils.getHttpClient().newCall(lastPublishedRequest).execute();
			
			@SuppressWarnings("ConstantConditions")
			final ResponseBody responseBody = response.body();
			try
			{
				// Non-success codes throw, and the finally block below still closes the body.
				if (!response.isSuccessful())
				{
					throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "Invalid response", null, lastPublishedRequest.url(), response.code());
				}
				
				final SharedResourceDescriptor sharedResourceDescriptor = new SharedResourceDescriptor();

				final ObjectMapper mapper = new ObjectMapper();
				final JsonNode rootNode = mapper.readTree(responseBody.byteStream());
		
				final String href = rootNode.get("href").asText();
				final JsonNode latestNode = rootNode.get("latest");
				final String latest = latestNode == null ? null : latestNode.asText();
		
				// Without a latest link the href serves as both entity id and self href, and
				// lastModified is set to the literal "unknown".
				if (latest == null)
				{
					DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Symlink file was missing the latest link. This can happen for content that has never been updated. %s", href);
					
					sharedResourceDescriptor.selfHref = href;
					sharedResourceDescriptor.entityId = href;
					sharedResourceDescriptor.lastModified = "unknown";
				}
				else
				{
					sharedResourceDescriptor.entityId = latest;
		
					sharedResourceDescriptor.links = new HashMap<>();
		
					final LinkDescriptor linkDescriptor = new LinkDescriptor();
					linkDescriptor.href = latest;
					linkDescriptor.name = "latest";
					sharedResourceDescriptor.links.put("latestVersion", linkDescriptor);

					// This second request is made only for its Last-Modified and Link headers; its
					// body is closed unread.
					final Request manifestJsonRequest = _httpUtils.createRequestBuilder().url(_settingsService.createDeliveryUrl(latest)).build();
					
					final Response sharedResourceResponse = _httpUtils.getHttpClient().newCall(manifestJsonRequest).execute();
					
					try
					{
						if (!sharedResourceResponse.isSuccessful())
						{
							throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "Invalid response", null, manifestJsonRequest.url(), sharedResourceResponse.code());
						}
						
						sharedResourceDescriptor.lastModified = sharedResourceResponse.header("Last-Modified", null);
						
						final String linkHeader = sharedResourceResponse.header("Link", null);
						// selfHref drops the header's first character and stops before the last
						// "manifest.json", e.g. "<a/b/manifest.json>; rel=x" gives "a/b/".
						final int endIndex = linkHeader.lastIndexOf("manifest.json");
						sharedResourceDescriptor.selfHref = linkHeader.substring(1, endIndex);
						
						DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Shared resource lastModified:%s, href:%s, latest:%s, Link:%s, selfHref:%s", sharedResourceDescriptor.lastModified, href, latest, linkHeader, sharedResourceDescriptor.selfHref);
					}
					finally
					{
						// Closing in finally releases the second response even when its status
						// check or header parsing throws.
						final ResponseBody sharedResourceResponseBody = sharedResourceResponse.body();
						if (sharedResourceResponseBody != null)
						{
							try
							{
								sharedResourceResponseBody.close();
							}
							catch (IOException ignored)
							{
							}
						}
					}
				}
				
				// Ties the descriptor to the publication that owns this content before the entity
				// is looked up or created.
				sharedResourceDescriptor.publicationId = _dynamicContent.getPublication().getEntityId();
	
				// Get the shared resource
				final SharedResource latestSharedResource = _entityFactory.getOrCreateSharedResource(sharedResourceDescriptor);
				
				// Just in case there are metadata updates, update the local result from the source
	            if ((latestSharedResource.getLastModified() == null) || !latestSharedResource.getLastModified().equals(sharedResourceDescriptor.lastModified))
				{
	               latestSharedResource.setLastModified(sharedResourceDescriptor.lastModified);
				}
				// Persisted every time, whether or not lastModified changed.
				latestSharedResource.persist();
				
    			// Only a reference found earlier is updated here; clearing tryAutoUpdate stops
    			// later runs from fetching this resource again.
    			if (reference != null)
    			{
    				// Update the reference to the latest value
    				reference.setLatest(latestSharedResource);
    				reference.setTryAutoUpdate(false);
    				reference.persist();
    			}

				// Pick the database lock for the kind of join
				final Object joinLock;
				// Article and DynamicBanner each guard their own join table; any other content
				// type throws here, after the shared resource was already persisted.
				if (_dynamicContent instanceof Article)
				{
					joinLock = ArticleSharedResource.DATABASE_LOCK;
				}
				else if (_dynamicContent instanceof DynamicBanner)
				{
					joinLock = DynamicBannerSharedResource.DATABASE_LOCK;
				}
				else
				{
					throw new IllegalArgumentException("Unsupported content type: " + _dynamicContent.getClass().getSimpleName());
				}

    			// Do join lookups and updates in the database lock
				synchronized (joinLock)
				{
					// Lookup joins database and since we already did the update, lookup to see if someone else did an insert 
					for (final DynamicContentSharedResource contentSharedResource : contentSharedResources)
					{
						// Matches by entity id; there is no break, so the last matching join is
						// the one kept in the map.
						if (latestSharedResource.getEntityId().equals(contentSharedResource.getSharedResource().getEntityId()))
						{
							descriptor.sharedResourcesMap.put(sharedResource, contentSharedResource);
						}
					}
					
					// A new join is created only when neither pass found one, so repeated runs
					// reuse the stored join.
					if (!descriptor.sharedResourcesMap.containsKey(sharedResource))
					{
		                if (reference == null)
		                {
		                	// The shared resource wasn't previously cached, we now need the unversioned reference
		                	reference = _entityFactory.getOrCreateUnversionedReference(latestSharedResource.getEntityId(), latestSharedResource);
			                reference.setLatest(latestSharedResource);
		                }
						
						// If no join was found, create one
						final DynamicContentSharedResource contentSharedResource;
						if (_dynamicContent instanceof Article)
						{
							contentSharedResource = _entityFactory.createArticleSharedResource((Article)_dynamicContent, sharedResource, reference);
						}
						else if (_dynamicContent instanceof DynamicBanner)
						{
							contentSharedResource = _entityFactory.createDynamicBannerSharedResource((DynamicBanner)_dynamicContent, sharedResource, reference);
						}
						else
						{
							throw new IllegalArgumentException("Unsupported content type: " + _dynamicContent.getClass().getSimpleName());
						}
						
						// Persisted first, then recorded in the map so the stored descriptor
						// carries the join.
						contentSharedResource.persist();
						descriptor.sharedResourcesMap.put(sharedResource, contentSharedResource);
					}
				}
			}
			finally
			{
				if (responseBody != null)
				{
					try
					{
						responseBody.close();
					}
					catch (IOException ignored)
					{
					}
				}
			}
		}
		
		// If we didn't yet have descriptor parsed - persist it now
		if (_dynamicContent.getManifestJson() == null)
		{
			// Only a freshly read descriptor is attached; a reused one already holds the map
			// changes.
			_dynamicContent.setManifestJson(descriptor);
		}
		
		// Update which shared resources need to be kept
		_purgeManager.updateSharedResourcePurgeBlockers(_dynamicContent);

		DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Completed manifest json parse for dynamicContent %s at path %s", _dynamicContent.getId(), basePath);
	}

	@Override
	public String getThreadDescription()
	{
		// The content id labels the thread running this operation.
		return _dynamicContent.getId();
	}
}
