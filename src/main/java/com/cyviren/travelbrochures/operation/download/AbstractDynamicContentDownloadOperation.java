/*
 * Base for operations that download the files of one piece of dynamic content, checking each file
 * against the content's manifest. The constructor reads the manifest's resource map and builds the
 * manifest delivery URL. Subclasses start each file through prepareAndStartDownload, which hands
 * that URL, the resource path and its checksum to the inherited four-argument overload. The same
 * resource map drives shouldDownload, which filters destinations, and getOperationProgress, which
 * totals the byte lengths of pending tasks. When the content has no manifest the map is null, so
 * every destination passes and progress is built from zero bytes.
 */
package com.cyviren.travelbrochures.operation.download;

import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.downloadmanager.DpsDownloadManager;
import com.cyviren.travelbrochures.downloadmanager.DpsDownloadTask;
import com.cyviren.travelbrochures.model.Article;
import com.cyviren.travelbrochures.model.DynamicContent;
import com.cyviren.travelbrochures.model.Purgeable;
import com.cyviren.travelbrochures.model.vo.DynamicContentManifestDescriptor;
import com.cyviren.travelbrochures.model.vo.Resource;
import com.cyviren.travelbrochures.operation.FileListDownloadOperation;
import com.cyviren.travelbrochures.operation.FileListDownloadProgress;
import com.cyviren.travelbrochures.operation.OperationProgress;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractDynamicContentDownloadOperation extends FileListDownloadOperation {

    /**
     * Fixed at construction; true only for an Article whose own check reports the legacy folio
     * format.
     */
    private final boolean _isLegacyArticle;

    /**
     * Manifest resources keyed by path, matched against both task sources and destination paths.
     * Null when the content has no manifest, which shouldDownload treats as allowing everything.
     */
    protected final Map<String, Resource> _validResources;

    protected final DynamicContent _dynamicContent;
    protected final String _dynamicContentId;
    protected final String _dynamicContentClass;

    /**
     * Delivery URL of the content's manifest href, passed as the first argument of every download
     * started through the overloads below.
     */
    private final String _manifestDownloadUrl;

    public AbstractDynamicContentDownloadOperation(
            DynamicContent dynamicContent,
            DownloadTaskProgressListener progressListener,
            DpsDownloadManager downloader,
            ThreadUtils threadUtils,
            BackgroundExecutor executor,
            SettingsService settingsService,
            boolean foregroundThread) throws IOException {
        super(foregroundThread, dynamicContent.getTempRoot(), dynamicContent.getRoot(),
                progressListener, downloader, threadUtils, executor, settingsService);
        _dynamicContent = dynamicContent;
        _dynamicContentId = dynamicContent.getId();
        _dynamicContentClass = dynamicContent.getClass().getSimpleName();
        DynamicContentManifestDescriptor manDesc = _dynamicContent.getManifest();
        _validResources = (manDesc == null ? null : manDesc.resources);
        // Uses the settings service held by the superclass, so it can only run after the super
        // call has stored it.
        _manifestDownloadUrl = _settingsService.createDeliveryUrl(_dynamicContent.getManifestHref());
        // The instanceof test short-circuits, so the cast runs only on an Article.
        _isLegacyArticle = (dynamicContent instanceof Article) &&
                ((Article) _dynamicContent).isLegacyFolioFormat();
    }

    @Override
    protected Purgeable getPurgeable() {
        return _dynamicContent;
    }

    @Override
    protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingTasks) {
        if (_isLegacyArticle) {
            // Legacy format articles report no download progress.
            return null;
        }
        // Sum of manifest lengths for the still-pending tasks only. For example, two pending
        // resources of 1000 and 500 bytes give 1500. Tasks with no recorded source, or content
        // without a manifest, add nothing.
        int byteLengthToDownload = 0;
        for (DpsDownloadTask task : pendingTasks.values()) {
            String source = _taskToSourceMap.get(task);
            if (source != null && _validResources != null) {
                Resource resource = _validResources.get(source);
                if (resource != null) {
                    byteLengthToDownload += resource.length;
                } else {
                    DpsLog.w(DpsLogCategory.CONTENT_DOWNLOAD, "Failed to find a matching resource " +
                            "in the manifest resource list. This resource will not contribute to " +
                            "maximum download progress. %s", source);
                }
            }
        }
        return new FileListDownloadProgress(byteLengthToDownload);
    }

    /**
     * A null resource starts nothing and returns null; otherwise its href and md5 go to the
     * overload below.
     */
    protected final DpsDownloadTask prepareAndStartDownload(Resource resource, boolean async)
            throws IOException {
        if (resource == null) { return null; }
        return prepareAndStartDownload(resource.href, resource.md5, async);
    }

    /**
     * A null source returns null without starting a task; otherwise the manifest URL is prepended
     * as the first argument of the inherited overload.
     */
    protected final DpsDownloadTask prepareAndStartDownload(String source, String md5, boolean async)
            throws IOException {
        if (source == null) { return null; }
        return prepareAndStartDownload(_manifestDownloadUrl, source, md5, async);
    }

    @Override
    protected boolean shouldDownload(String dst) {
        // With a manifest listing only "a.jpg", "a.jpg" is downloaded and "b.jpg" skipped; with no
        // manifest both are downloaded.
        return _validResources == null || _validResources.containsKey(dst);
    }

    @Override
    public String getThreadDescription() {
        return _dynamicContent.getId();
    }

}
