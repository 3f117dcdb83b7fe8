/*
 * Downloads every file listed in a shared resource's manifest, first reusing matching files from
 * other stored versions of the same shared resource. startDownloads returns at once for an
 * installed resource; otherwise each prior version with its JSON downloaded is held as a purge
 * blocker while its resources, keyed by md5, are offered to the file utils for copying into this
 * version. It then queues one download per manifest resource in priority order and records each
 * relative path in _validResources. getOperationProgress reads that map to sum the expected byte
 * lengths of pending tasks, and onOperationSuccess marks the JSON_RESOURCES part downloaded and
 * persists it.
 */
package com.cyviren.travelbrochures.operation.download;

import com.cyviren.travelbrochures.articlemodel.parser.ArticleReaderException;
import com.cyviren.travelbrochures.articlemodel.parser.ManifestJsonReader;
import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.downloadmanager.DpsDownloadManager;
import com.cyviren.travelbrochures.downloadmanager.DpsDownloadTask;
import com.cyviren.travelbrochures.model.Purgeable;
import com.cyviren.travelbrochures.model.SharedResource;
import com.cyviren.travelbrochures.model.vo.ManifestJsonDescriptor;
import com.cyviren.travelbrochures.model.vo.Resource;
import com.cyviren.travelbrochures.operation.FileListDownloadOperation;
import com.cyviren.travelbrochures.operation.FileListDownloadProgress;
import com.cyviren.travelbrochures.operation.OperationProgress;
import com.cyviren.travelbrochures.operation.purge.PurgeManager;
import com.cyviren.travelbrochures.utils.DatabaseUtils;
import com.cyviren.travelbrochures.utils.FileUtils;
import com.cyviren.travelbrochures.utils.NameValuePair;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;
import com.cyviren.travelbrochures.utils.factories.StreamFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import javax.inject.Inject;

public class SharedResourceDownloadOperation extends FileListDownloadOperation
{
   private final DatabaseUtils _databaseUtils;
   private final FileUtils _fileUtils;
   private final StreamFactory _streamFactory;
   private final ManifestJsonReader _manifestJsonReader;
   /**
    * Used to stop prior versions from being purged while their files are read and copied.
    */
   @Inject
   PurgeManager _purgeManager;
   private final SharedResource _sharedResource;
   private final String _sharedResourceId;
   /**
    * Maps a resource's path relative to this version's root to its manifest entry; filled in
    * startDownloads and read in getOperationProgress.
    */
   private final Map<String, Resource> _validResources = new HashMap<>();

    public SharedResourceDownloadOperation(
        SharedResource sharedResource,
        FileListDownloadOperation.DownloadTaskProgressListener progressListener,
        DpsDownloadManager downloadManager,
        BackgroundExecutor executor,
        ThreadUtils threadUtils,
        SettingsService settingsService,
        DatabaseUtils databaseUtils,
        FileUtils fileUtils,
        StreamFactory streamFactory,
        ManifestJsonReader manifestJsonReader)
        throws IOException
    {
        super(true, sharedResource.getTempRoot(), sharedResource.getRoot(), progressListener, downloadManager, threadUtils, executor, settingsService);

        // Both flags are turned off for this operation, though cancel and pause below still log
        // and defer to the parent.
        _isCancelable = false;
        _isPausable = false;

        _databaseUtils = databaseUtils;
        _fileUtils = fileUtils;
        _streamFactory = streamFactory;
        _manifestJsonReader = manifestJsonReader;

        _sharedResource = sharedResource;
        _sharedResourceId = sharedResource.getId();
    }

    @Override
    protected Purgeable getPurgeable() {
        return _sharedResource;
    }

    @Override
    protected void startDownloads() throws IOException, ArticleReaderException, SQLException
    {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Initializing download for shared resource: %s", _sharedResourceId);

        // An installed resource queues no downloads at all, including the copy step.
        if (_sharedResource.isInstalled()) {
            DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Shared resource is already installed. Returning immediately: %s", _sharedResourceId);
            return;
        }

        String sharedResourceRoot = _sharedResource.getManifestJsonHref();
        // For a root href "res/1/" of length 6 the trim is 5, so a resource href "res/1/img/a.png"
        // becomes "/img/a.png", keeping the leading separator.
        int hrefDestinationFrontTrim = sharedResourceRoot.length() - 1;

        Collection<Resource> resources = _sharedResource.getManifestJson().resources.values();
        // A null or empty result skips the copy step entirely and goes straight to queuing
        // downloads.
        List<SharedResource> priorSharedResources = _databaseUtils.getOtherVersionSharedResources(_sharedResource);
        if (priorSharedResources != null && !priorSharedResources.isEmpty()) {
            DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Found %d prior versions of the shared resource to copy files from: %s", priorSharedResources.size(), _sharedResourceId);
            boolean wasFileCopied = false;
            for (SharedResource priorSharedResource : priorSharedResources) {
                // The blocker is released in the finally block, so it is dropped even when reading
                // the old manifest or copying throws.
                _purgeManager.registerPurgeBlocker(priorSharedResource, this, false);
                try {
                    // Versions without their JSON part downloaded are skipped, since they have no
                    // manifest to match against.
                    if (priorSharedResource.isDownloaded(SharedResource.DownloadPart.JSON)) {
                        DpsLog.v(DpsLogCategory.SHARED_RESOURCE,
                                "Prior shared resource version %s has something downloaded. Checking for files to copy to new version. %s",
                                priorSharedResource.getLocalStorageId(), _sharedResource.getLocalStorageId());

                        ManifestJsonDescriptor priorDescriptor = priorSharedResource.getManifestJson();
                        // When the prior version's manifest is not held in memory it is parsed
                        // from manifest.json under that version's root.
                        if (priorDescriptor == null) {
                            String basePath = priorSharedResource.getRoot().getAbsolutePath();
                            DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning manifest json parse of old version of shared resource \"%s\" at path \"%s\"", priorSharedResource.getId(), basePath);
                            File manifestJsonFile = _fileUtils.createFile(basePath + File.separatorChar + "manifest.json");
                            InputStream isManifestJson = _streamFactory.createFileInputStream(manifestJsonFile);
                            priorDescriptor = _manifestJsonReader.readManifestJson(isManifestJson);
                        }
                        // Keyed by md5 so files match by content, not by path; when two prior
                        // resources share an md5, the later one in the loop wins.
                        HashMap<String, Resource> priorResourceMap = new HashMap<>();
                        for (Resource priorResource : priorDescriptor.resources.values()) {
                            priorResourceMap.put(priorResource.md5, priorResource);
                        }

                        // The source trim comes from the prior version's own href, since its root
                        // can differ in length from this version's.
                        int hrefSourceFrontTrim = priorSharedResource.getManifestJsonHref().length() - 1;
                        // The |= keeps the flag true once any prior version copied a file.
                        wasFileCopied |= _fileUtils.copyMatchingResourcesBetweenPurgeables(priorSharedResource, priorResourceMap, hrefSourceFrontTrim, _sharedResource, resources, hrefDestinationFrontTrim);
                    }
                } catch (Exception e) {
                    DpsLog.e(DpsLogCategory.SHARED_RESOURCE, e, "Failed to copy files from shared resource \"%s\"", priorSharedResource.getId());
                } finally {
                    _purgeManager.unregisterPurgeBlocker(priorSharedResource, this, false, false);
                }
            }
            // The purge size is recomputed only when copying actually added files.
            if (wasFileCopied)
                _purgeManager.updatePurgeableSize(_sharedResource);
        }
        else {
            DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Couldn't find any prior versions of the shared resource to copy files from: %s", _sharedResourceId);
        }

        // One empty header list is shared by every download queued below.
        List<NameValuePair> headers = new ArrayList<>();
        // Queue shared resource files in priority order
        PriorityQueue<Resource> prioritizedResources = new PriorityQueue<>(resources);
        Resource resource = prioritizedResources.poll();
        while (resource != null) {
            String sharedResourceUrl = _settingsService.createDeliveryUrl(resource.href);
            // The relative path serves both as the key in _validResources and as the source passed
            // to the download.
            String source = resource.href.substring(hrefDestinationFrontTrim);
            _validResources.put(source, resource);
            // Every manifest resource is passed here, including any just copied from a prior
            // version, each with its md5.
            prepareAndStartDownload(sharedResourceUrl, _sharedResource.getTempRoot(), _sharedResource.getRoot(), source, resource.md5, headers, true);
            resource = prioritizedResources.poll();
        }
    }

    @Override
    protected boolean shouldDownload(String source) {
        return true;
    }

    @Override
    public void doWork() throws Throwable
    {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning download for shared resource: %s", _sharedResourceId);
        super.doWork();
    }

    @Override
    public boolean cancel()
    {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Cancelling download for shared resource: %s", _sharedResourceId);
        return super.cancel();
    }

    @Override
    public boolean pause()
    {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Pausing download for shared resource: %s", _sharedResourceId);
        return super.pause();
    }

    @Override
    public boolean resume()
    {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Resuming download for shared resource: %s", _sharedResourceId);
        return super.resume();
    }

    @Override
    protected void onOperationSuccess()
    {
        // JSON_RESOURCES is the flag the operation list checks before running this download; a
        // persist failure is only logged, leaving the flag set in memory but possibly not stored.
        _sharedResource.setDownloaded(_key, SharedResource.DownloadPart.JSON_RESOURCES);
        try {
            _sharedResource.persist();
        }
        catch (SQLException e) {
            DpsLog.e(DpsLogCategory.SHARED_RESOURCE, e, "Failed to persist resources download flag for shared resource: %s", _sharedResourceId);
        }
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Successful download for shared resource: %s", _sharedResourceId);
    }

    @Override
    protected void onOperationFailure()
    {
        DpsLog.w(DpsLogCategory.SHARED_RESOURCE, "Failed download for shared resource: %s", _sharedResourceId);
    }

    /**
     * Example: two pending tasks whose manifest lengths are 1000 and 250 give a maximum of 1250; a
     * task with no source in _taskToSourceMap is skipped silently, and a source absent from
     * _validResources is logged and adds nothing.
     */
    @Override
    protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads)
    {
        // Look up file size from manifest resource list
        int maxProgress = 0;
        for (DpsDownloadTask task : pendingDownloads.values()) {
            String source = _taskToSourceMap.get(task);
            if (source == null)
                continue;
            Resource resource = _validResources.get(source);
            if (resource != null)
                maxProgress += resource.length;
            else
                DpsLog.w(DpsLogCategory.SHARED_RESOURCE, "Failed to find a matching resource in the manifest resource list. This resource will not contribute to maximum download progress. %s", source);
        }
        return new FileListDownloadProgress(maxProgress);
    }

    @Override
    public String getThreadDescription()
    {
        return _sharedResourceId;
    }
}
