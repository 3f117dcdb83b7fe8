/*
 * Runs up to four ordered steps for one DynamicContent, to bring its shared resources up to date:
 * download the manifest JSON, parse it, download any shared resources that are not installed, and
 * set the shared resources on the content. Each item's needsToPerformOperation decides whether its
 * step applies, and submitOperation starts the step's operation. The third check has side effects:
 * it fills both resource lists and registers purge blockers, and triggerCompletion releases those
 * blockers. Sideloaded content skips every step, and a prefetch skips the last two.
 */
package com.cyviren.travelbrochures.operation.download;

import com.cyviren.travelbrochures.model.DynamicContent;
import com.cyviren.travelbrochures.model.SharedResource;
import com.cyviren.travelbrochures.model.joins.CollectionElement;
import com.cyviren.travelbrochures.model.joins.DynamicContentSharedResource;
import com.cyviren.travelbrochures.model.joins.UnversionedReference;
import com.cyviren.travelbrochures.operation.FileListDownloadOperation;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationFactory;
import com.cyviren.travelbrochures.operation.OperationList;
import com.cyviren.travelbrochures.operation.OperationProgress;
import com.cyviren.travelbrochures.operation.exceptions.OperationException;
import com.cyviren.travelbrochures.operation.purge.PurgeManager;
import com.cyviren.travelbrochures.utils.NetworkUtils;
import com.cyviren.travelbrochures.utils.SharedResourceUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class SharedResourcesDownloadOperationList extends OperationList {

	@Inject
	OperationFactory _operationFactory;
	@Inject
	PurgeManager _purgeManager;
	@Inject
	SharedResourceUtils _sharedResourceUtils;
	@Inject
	NetworkUtils _networkUtils;

	/**
	 * Every resource chosen from the manifest, installed or not; the purge blockers registered in
	 * the third step are keyed on these entries.
	 */
	private final List<SharedResource> _sharedResources = new ArrayList<SharedResource>();
	/**
	 * The subset of _sharedResources that is not installed; it is handed to the download bucket
	 * operation.
	 */
	private final List<SharedResource> _sharedResourcesToDownload = new ArrayList<SharedResource>();
	private final CollectionElement _collectionElement;
	private final DynamicContent _dynamicContent;
	private final FileListDownloadOperation.DownloadTaskProgressListener _progressListener;
	/**
	 * When true, only the manifest download and parse steps can run.
	 */
	private final boolean _isPrefetch;

	public SharedResourcesDownloadOperationList(final DynamicContent dynamicContent,
			final CollectionElement collectionElement,
			final FileListDownloadOperation.DownloadTaskProgressListener progressListener,
			final boolean isPrefetch) {
		_collectionElement = collectionElement;
		_dynamicContent = dynamicContent;
		_progressListener = progressListener;
		_isPrefetch = isPrefetch;
	}

	@Override
	protected OperationListItem[] getItems() {
		return new OperationListItem[] { new OperationListItem() {

			@Override
			public boolean needsToPerformOperation() {
				// The manifest is fetched only for non-sideloaded content whose shared resource
				// objects are not yet flagged as downloaded.
				return !_dynamicContent.isSideloaded()
						&& !_dynamicContent.isDownloaded(DynamicContent.DownloadPart.SHARED_RESOURCE_OBJECTS);
			}

			@Override
			public Operation<OperationProgress> submitOperation() throws Exception {
				final Operation op = _operationFactory.createManifestJsonDownloadOperation(
						_dynamicContent, _collectionElement.getCollection());
				op.start();
				return op;
			}
		}, new OperationListItem() {

			@Override
			public boolean needsToPerformOperation() {
				if (_dynamicContent.isSideloaded()) {
					return false;
				} else if (_dynamicContent.getManifestJson() == null
						|| _dynamicContent.getManifestJson().sharedResourcesMap.size() != _dynamicContent
								.getSharedResources().size()) {
					return true;
				} else {
					return _sharedResourceUtils.shouldTrySharedResourceUpdate(_dynamicContent);
				}
			}

			@Override
			public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException {
				// The operation comes from getOrCreate on the content, so it can be one already
				// created for it; it is resumed here instead of started.
				final Operation op = _dynamicContent.getOrCreateManifestJsonParseOperation();
				op.resume();
				return op;
			}
		}, new OperationListItem() {

			@Override
			public boolean needsToPerformOperation() {
				if (_dynamicContent.isSideloaded() || _isPrefetch) {
					return false;
				}
				// The online status is read once, before the loop, so every resource in the loop
				// sees the same status.
				final boolean online = _networkUtils.isOnline();
				synchronized (_sharedResources) {
					// The manifest is dereferenced without a null check, so this step relies on
					// the parse step having produced it. The lists are only appended to here and
					// are never cleared.
					for (final DynamicContentSharedResource contentSharedResource : _dynamicContent
							.getManifestJson().sharedResourcesMap.values()) {
						final UnversionedReference<SharedResource> reference = contentSharedResource
								.getSharedResource();
						final SharedResource current = reference.getCurrent();
						SharedResource resourceToDownload = reference.getLatest();
						// When offline, fall back to the installed version if the latest one is missing
						if (!online && !resourceToDownload.isInstalled() && current.isInstalled()) {
							resourceToDownload = current;
						}
						// A blocker is registered for every chosen resource, including installed
						// ones, with this list as owner; triggerCompletion unregisters the same
						// entries.
						_purgeManager.registerPurgeBlocker(resourceToDownload, SharedResourcesDownloadOperationList.this, false);
						// For example, a manifest with 3 resources of which 1 is not installed
						// leaves 3 in _sharedResources and 1 to download, so this check returns
						// true.
						if (!resourceToDownload.isInstalled()) {
							_sharedResourcesToDownload.add(resourceToDownload);
						}
						_sharedResources.add(resourceToDownload);
					}

					if (!_sharedResourcesToDownload.isEmpty()) {
						return true;
					} else {
						return false;
					}
				}
			}

			@Override
			public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException {
				// Passes the list built by the previous check itself, so that check must have run
				// before this one.
				final Operation op = _operationFactory
						.createSharedResourcesDownloadOperationBucket(_collectionElement.getCollection(),
								_dynamicContent, _sharedResourcesToDownload, _progressListener);
				op.start();
				return op;
			}
		}, new OperationListItem() {

			@Override
			public boolean needsToPerformOperation() {
				if (_dynamicContent.isSideloaded() || _isPrefetch) {
					return false;
				} else {
					// The last step runs until the content is flagged as having its shared
					// resource objects downloaded.
					return !_dynamicContent.isDownloaded(DynamicContent.DownloadPart.SHARED_RESOURCE_OBJECTS);
				}
			}

			@Override
			public Operation<OperationProgress> submitOperation() throws Exception {
				final Operation op = _operationFactory
						.createSetSharedResourcesOperation(_dynamicContent);
				op.start();
				return op;
			}
		}

		};
	}

	/**
	 * Returns the backing list, not a copy; the lock covers only this read, so callers see later
	 * additions and must synchronize on the list themselves.
	 */
	public List<SharedResource> getSharedResources() {
		synchronized (_sharedResources) {
			return _sharedResources;
		}
	}

	@Override
	protected void triggerCompletion() throws OperationException {
		try {
			super.triggerCompletion();
		} finally {
			// Release the purge blockers whether or not completion succeeded
			synchronized (_sharedResources) {
				// Walks the same entries that were registered in the third step, so every blocker
				// added there is removed.
				for (final SharedResource sharedResource : _sharedResources) {
					_purgeManager.unregisterPurgeBlocker(sharedResource, this, false, false);
				}
			}
		}
	}

	@Override
	public String getThreadDescription() {
		// Uses the content id as the description of this list's thread.
		return _dynamicContent.getId();
	}

}
