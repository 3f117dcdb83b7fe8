/*
 * Walks the elements of the collection's loaded chunks, takes each distinct non-empty thumbnail
 * href and downloads it from its delivery URL through FileListDownloadOperation, with the
 * collection's temporary root and root as the locations. Every destination is accepted by
 * shouldDownload. On success the browse page part is flagged downloaded and persisted; on failure
 * only a warning is logged.
 */
package com.cyviren.travelbrochures.operation.pinning;

import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.downloadmanager.DpsDownloadManager;
import com.cyviren.travelbrochures.downloadmanager.DpsDownloadTask;
import com.cyviren.travelbrochures.model.ContentElement;
import com.cyviren.travelbrochures.model.FilteredCollection;
import com.cyviren.travelbrochures.model.Purgeable;
import com.cyviren.travelbrochures.model.joins.CollectionElement;
import com.cyviren.travelbrochures.operation.FileListDownloadOperation;
import com.cyviren.travelbrochures.operation.OperationProgress;
import com.cyviren.travelbrochures.signal.collection.ISignalingPagedChunk;
import com.cyviren.travelbrochures.utils.DeviceUtils;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Saves a pinned collection's browse page for offline reading: the thumbnail of every loaded
 * element, each stored under the collection's root at its href's path (leading '/' removed).
 * Marks the browse page downloaded on success.
 */
public class PinCollectionBrowsePageOperation extends FileListDownloadOperation
{
    private final FilteredCollection _collection;
    private final String _collectionId;

    public PinCollectionBrowsePageOperation(FilteredCollection collection, DownloadTaskProgressListener progressListener,
                                            DpsDownloadManager downloadManager, BackgroundExecutor executor, ThreadUtils threadUtils,
                                            SettingsService settingsService, DeviceUtils deviceUtils) throws IOException
    {
        // The temporary root and root passed to the base class are the same ones passed again to
        // every prepareAndStartDownload call below.
        super(false, collection.getTempRoot(), collection.getRoot(), progressListener, downloadManager, threadUtils, executor,
                settingsService);
        _collection = collection;
        _collectionId = collection.getId();
    }

    @Override
    protected Purgeable getPurgeable()
    {
        return _collection;
    }

    @Override
    protected void startDownloads() throws Exception
    {
        DpsLog.d(DpsLogCategory.PINNING, "Downloading the browse page of Collection %s", _collectionId);
        // Several elements can share a thumbnail; the set makes each href download once.
        Set<String> hrefs = new HashSet<>();
        for (ISignalingPagedChunk chunk : _collection.getChunks().getChunks())
        {
            for (CollectionElement element : chunk.getElementsClone())
            {
                ContentElement<?> contentElement = element.getContentElement();
                // Elements without a content element, or whose thumbnail href is null or empty,
                // are skipped.
                String href = contentElement == null ? null : contentElement.getThumbnailHref();
                if (href != null && !href.isEmpty() && hrefs.add(href))
                {
                    // The destination is relative to the root. Example: "/img/a.jpg" becomes
                    // "img/a.jpg", while the delivery URL is still built from the href with its
                    // slash.
                    String dst = href.startsWith("/") ? href.substring(1) : href;
                    prepareAndStartDownload(_settingsService.createDeliveryUrl(href), _collection.getTempRoot(), _collection.getRoot(),
                            dst, null, null, true);
                }
            }
        }
    }

    @Override
    protected boolean shouldDownload(String dst)
    {
        // No thumbnail is filtered out by destination.
        return true;
    }

    @Override
    protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads)
    {
        return null;
    }

    @Override
    protected void onOperationSuccess() throws Throwable
    {
        // Runs only on success, and is persisted so the downloaded browse page flag is stored with
        // the collection.
        _collection.setDownloaded(_key, this, FilteredCollection.DownloadPart.BROWSE_PAGE, true);
        _collection.persist();
    }

    @Override
    protected void onOperationFailure()
    {
        // A failure changes no download flag; the browse page part keeps the state it had.
        DpsLog.w(DpsLogCategory.PINNING, "Failed to download the browse page of Collection %s", _collectionId);
    }

    @Override
    public String getThreadDescription()
    {
        return _collectionId;
    }
}
