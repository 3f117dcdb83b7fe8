/*
 * Brings one dynamic content item up to date in two stages: first the content itself is downloaded
 * and parsed, then the shared resources listed in its manifest JSON. The _sharedResources map,
 * keyed by entity id and locked by synchronizing on itself, records every shared resource this
 * bucket has registered as a purge blocker. Both the second item's needsToPerformOperation check
 * and its work-done handler add to that map. triggerCompletion unregisters every entry, so each
 * blocker registered during the run is released when the bucket finishes, even if completion
 * throws.
 */
package com.cyviren.travelbrochures.operation.download;

import com.cyviren.travelbrochures.model.DynamicContent;
import com.cyviren.travelbrochures.model.SharedResource;
import com.cyviren.travelbrochures.model.joins.CollectionElement;
import com.cyviren.travelbrochures.model.joins.DynamicContentSharedResource;
import com.cyviren.travelbrochures.model.joins.UnversionedReference;
import com.cyviren.travelbrochures.model.vo.ManifestJsonDescriptor;
import com.cyviren.travelbrochures.model.vo.Resource;
import com.cyviren.travelbrochures.operation.FileListDownloadOperation;
import com.cyviren.travelbrochures.operation.FileListDownloadProgress;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationBucket;
import com.cyviren.travelbrochures.operation.OperationFactory;
import com.cyviren.travelbrochures.operation.OperationList;
import com.cyviren.travelbrochures.operation.OperationProgress;
import com.cyviren.travelbrochures.operation.exceptions.OperationException;
import com.cyviren.travelbrochures.operation.purge.PurgeManager;
import com.cyviren.travelbrochures.signal.Signal;
import com.cyviren.travelbrochures.utils.SharedResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class DynamicContentDownloadAndParseOperationBucket extends OperationBucket
{
    @Inject OperationFactory _operationFactory;

    @Inject PurgeManager _purgeManager;

    @Inject SharedResourceUtils _sharedResourceUtils;

    private final CollectionElement _collectionElement;

    private final DynamicContent _dynamicContent;

    /**
     * When true, the shared-resource stage skips registering purge blockers and runs only if the
     * manifest JSON needs an update.
     */
    private final boolean _isPrefetch;

    /**
     * Holds at most one resource per entity id. A newer object for the same id replaces the older
     * one, and the older one is then unblocked.
     */
    private final Map<String, SharedResource> _sharedResources = new HashMap<String, SharedResource>();

    /**
     * Collects the latest shared resources found not installed. It is only used to decide whether
     * the shared-resource stage has work to do.
     */
    private final List<SharedResource> _resourcesToDownload = new ArrayList<SharedResource>();

    public DynamicContentDownloadAndParseOperationBucket(final CollectionElement collectionElement,
                                                         final DynamicContent dynamicContent,
                                                         final boolean isPrefetch)
    {
        _collectionElement = collectionElement;
        _dynamicContent = dynamicContent;
        _isPrefetch = isPrefetch;
    }

    @Override
    protected OperationBucketItem[] getItems()
    {
        OperationBucketItem downloadAndParse = new OperationBucketItem() {
            @Override
            public boolean needsToPerformOperation()
            {
                // Runs unless the content is both installed and parsed. For example, installed but
                // not yet parsed still returns true.
                return !_dynamicContent.isInstalled()
                        || !_dynamicContent.isParsed();
            }

            @Override
            public Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener listener)
                    throws Exception
            {
                Operation op = _operationFactory
                        .createDynamicContentDownloadAndParseOperationList(_dynamicContent,
                                _collectionElement,
                                listener,
                                _isPrefetch);
                op.start();
                return op;
            }
        };

        OperationBucketItem sharedResourceDownloadAndParse = new OperationBucketItem() {
            @Override
            public boolean needsToPerformOperation()
            {
                // An outdated manifest JSON forces the stage to run before any resources are
                // blocked. In that case the map stays empty until the work-done handler fills it.
                if (_sharedResourceUtils.shouldUpdateManifestJson(_dynamicContent))
                {
                    return true;
                }

                // With an up-to-date manifest, a prefetch never downloads shared resources and
                // registers no blockers.
                if (_isPrefetch) {
                    return false;
                }

                // Block all latest shared resources from purging and collect the ones that still
                // need to be downloaded.
                synchronized (_sharedResources)
                {
                    for (DynamicContentSharedResource sharedResource :
                            _dynamicContent.getManifestJson().sharedResourcesMap.values())
                    {
                        SharedResource latestSharedResource = sharedResource.getSharedResource().getLatest();
                        // The resource is blocked before its install state is checked, so
                        // installed resources are also protected from purging while this bucket
                        // runs.
                        _purgeManager.registerPurgeBlocker(latestSharedResource,
                                DynamicContentDownloadAndParseOperationBucket.this, false);

                        if (!latestSharedResource.isInstalled())
                        {
                            _resourcesToDownload.add(latestSharedResource);
                        }
                        // Every latest resource is recorded, installed or not, so that
                        // triggerCompletion can release every blocker registered here.
                        _sharedResources.put(latestSharedResource.getEntityId(), latestSharedResource);
                    }
                }

                // For example, with three shared resources of which two are already installed, one
                // is queued and this returns true. With all three installed it returns false,
                // though all three stay blocked until completion.
                return !_resourcesToDownload.isEmpty();
            }

            @Override
            public Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener listener)
                    throws Exception
            {
                OperationList op = _operationFactory
                        .createDynamicContentSharedResourcesDownloadOperationList(_dynamicContent,
                                _collectionElement,
                                listener,
                                _isPrefetch);
                // The handler is attached before start so that a work-done dispatch cannot happen
                // before anyone is listening.
                op.getWorkDoneSignal().add(_workDoneHandler);
                op.start();
                return op;
            }
            
            // Runs when the shared-resource operation list finishes its work. It first moves
            // manifest references forward, then refreshes the purge blockers to match the
            // resources the operation reports.
            private final Signal.Handler<Operation<OperationProgress>> _workDoneHandler = new Signal.Handler<Operation<OperationProgress>>()
            {
            
                @Override
                public void onDispatch(Operation<OperationProgress> operation)
                {
                    // update all shared resources to the latest known version after that we can swap
                    // active version.
                    ManifestJsonDescriptor manifestJsonVO = _dynamicContent.getManifestJson();

                    if (manifestJsonVO != null)
                    {
                        Map<Resource, DynamicContentSharedResource> sharedResourcesMap = _dynamicContent
                                .getManifestJson().sharedResourcesMap;
                        for (DynamicContentSharedResource dynamicContentSharedResource : sharedResourcesMap.values())
                        {
                            UnversionedReference<SharedResource> currentSharedResourceRef = dynamicContentSharedResource
                                    .getSharedResource();
                            SharedResource latest = currentSharedResourceRef.getLatest();
                            // Check that latest is already installed first.
                            if (latest != null && latest.isInstalled())
                            {
                                // Only references whose latest version is installed are updated.
                                // References whose latest version is still missing are left as
                                // they were.
                                currentSharedResourceRef.update(false);
                            }
                        }
                    }

                    // Next, cache down the latest shared resources
                    List<SharedResource> sharedResources = ((SharedResourcesDownloadOperationList)operation).getSharedResources();
                    synchronized (_sharedResources)
                    {
                        for (SharedResource sharedResource : sharedResources)
                        {
                            // put returns the object previously stored under the same entity id,
                            // or null if the id was new.
                            SharedResource blockedSharedResource =
                                    _sharedResources.put(sharedResource.getEntityId(), sharedResource);
                            // The new resource is blocked before the old one is unblocked, so
                            // there is no moment when neither version is protected.
                            _purgeManager.registerPurgeBlocker(sharedResource,
                                    DynamicContentDownloadAndParseOperationBucket.this, false);

                            // Unblock previously registered shared resource.
                            if (blockedSharedResource != null && blockedSharedResource != sharedResource)
                            {
                                _purgeManager
                                        .unregisterPurgeBlocker(blockedSharedResource,
                                                DynamicContentDownloadAndParseOperationBucket.this, false,
                                                false);
                            }
                        }
                    }
                }
            };
        };

        return new OperationBucketItem[] {
                downloadAndParse,
                sharedResourceDownloadAndParse
        };
    }

    @Override
    protected FileListDownloadProgress getInitialDownloadProgress()
    {
        // Returning null means the bucket supplies no starting progress of its own.
        return null;
    }

    @Override
    protected void onOperationSuccess() {};

    @Override
    protected void onOperationFailure() {};

    /**
     * Returns the live map itself, not a copy. The lock is released as soon as the method returns,
     * so callers read the map without holding it.
     */
    public Map<String, SharedResource> getSharedResources()
    {
        synchronized (_sharedResources)
        {
            return _sharedResources;
        }
    }

    @Override
    protected void triggerCompletion() throws OperationException {

        // The finally block releases the purge blockers whether the superclass completion succeeds
        // or throws.
        try {
            super.triggerCompletion();
        } finally {
            synchronized (_sharedResources)
            {
                // Unblock all registered shared resources
                for (SharedResource sharedResource : _sharedResources.values())
                {
                    _purgeManager.unregisterPurgeBlocker(sharedResource,
                            DynamicContentDownloadAndParseOperationBucket.this, false, false);
                }
            }
        }
    }

    @Override
    public String getThreadDescription()
    {
        // Uses the content id as the label for the thread running this bucket.
        return _dynamicContent.getId();
    }
}
