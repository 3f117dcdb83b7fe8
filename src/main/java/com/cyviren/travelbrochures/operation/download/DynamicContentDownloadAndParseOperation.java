/*
 * Downloads every resource in a dynamic content's manifest and, unless the content is already
 * parsed, parses its article and overlays XML on a background thread into an ArticleDescriptor.
 * startDownloads starts the overlays XML and article XML downloads ahead of the rest. Once neither
 * of those tasks is pending, parseArticleAndOverlaysXmlIfNecessary creates a one-shot latch and
 * runs the parse on the BackgroundExecutor. doWork runs the base work, waits on that latch, and
 * then either fails the operation with the stored parse exception or moves the parsed descriptor
 * into the content. The latch, exception and descriptor are volatile fields shared between the
 * parse thread and the thread running doWork.
 */
package com.cyviren.travelbrochures.operation.download;

import com.cyviren.travelbrochures.articlemodel.Asset;
import com.cyviren.travelbrochures.articlemodel.AudioOverlay;
import com.cyviren.travelbrochures.articlemodel.ButtonOverlay;
import com.cyviren.travelbrochures.articlemodel.HyperlinkOverlay;
import com.cyviren.travelbrochures.articlemodel.ImageOverlay;
import com.cyviren.travelbrochures.articlemodel.ImagePanOverlay;
import com.cyviren.travelbrochures.articlemodel.ImageSequenceOverlay;
import com.cyviren.travelbrochures.articlemodel.MultiStateOverlay;
import com.cyviren.travelbrochures.articlemodel.Overlay;
import com.cyviren.travelbrochures.articlemodel.ScrollableFrameOverlay;
import com.cyviren.travelbrochures.articlemodel.VideoOverlay;
import com.cyviren.travelbrochures.articlemodel.parser.ArticleReaderException;
import com.cyviren.travelbrochures.articlemodel.parser.ArticleXmlReader;
import com.cyviren.travelbrochures.articlemodel.parser.FolioXmlReader;
import com.cyviren.travelbrochures.chrome.ChromeCustomization;
import com.cyviren.travelbrochures.collectionview.controller.ArticleViewUtils;
import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.downloadmanager.DpsDownloadManager;
import com.cyviren.travelbrochures.downloadmanager.DpsDownloadTask;
import com.cyviren.travelbrochures.downloadmanager.DpsDownloadTaskStatus;
import com.cyviren.travelbrochures.logging.LoggingService;
import com.cyviren.travelbrochures.model.Article;
import com.cyviren.travelbrochures.model.DynamicBanner;
import com.cyviren.travelbrochures.model.DynamicContent;
import com.cyviren.travelbrochures.model.Tile;
import com.cyviren.travelbrochures.model.vo.ArticleDescriptor;
import com.cyviren.travelbrochures.model.vo.DynamicContentManifestDescriptor;
import com.cyviren.travelbrochures.model.vo.Resource;
import com.cyviren.travelbrochures.operation.FileListDownloadOperation;
import com.cyviren.travelbrochures.operation.OperationState;
import com.cyviren.travelbrochures.utils.FileUtils;
import com.cyviren.travelbrochures.utils.FontUtils;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;
import com.cyviren.travelbrochures.utils.factories.StreamFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.PriorityQueue;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

public class DynamicContentDownloadAndParseOperation extends AbstractDynamicContentDownloadOperation
{
    @Inject
    BackgroundExecutor _executor;
    @Inject
    LoggingService _loggingService;
    @Inject
    ChromeCustomization _chromeCustomization;
    @Inject
    FontUtils _fontUtils;

    private final ArticleXmlReader _articleXmlReader;
    private final FolioXmlReader _folioXmlReader;
    private final FileUtils _fileUtils;
    private final StreamFactory _streamFactory;
    /**
     * Working copy of the manifest resources, keyed as manifest.resources is.
     * parseJupiterArticleFormat fills it, removes every source referenced by tiles or overlays,
     * and stores what remains as manifest.sharedResources.
     */
    private final HashMap<String, Resource> _resources = new HashMap<>();
    /**
     * Stays null when the article XML download was never started (HTML article, pre-downloaded
     * content, or no such manifest entry), and the parse gate treats null as ready.
     */
    private DpsDownloadTask _articleXmlDownloadTask = null;
    private DpsDownloadTask _overlaysXmlDownloadTask = null;

    /**
     * Flag for telling whether or not this is an HTML article so that we can skip prioritizing the article and overlays xml downloads
     */
    private final boolean _isJupiterHtmlArticle;

    /**
     * Null means no parse has started. It is assigned once, under synchronized(this), so at most
     * one parse runs per operation.
     */
    private volatile CountDownLatch _articleAndOverlaysXmlParseLatch = null;
    private volatile Exception _articleAndOverlaysXmlParseException = null; // Exception if parse fails
    private volatile ArticleDescriptor _parsedDescriptor = null; // Set to the ArticleDescriptor returned from parsing.

    // Runnable for parsing the article.xml and overlays.xml files in a BackgroundExecutor thread
    private final Runnable _articleAndOverlaysXmlParseRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // A failure is stored rather than thrown on the executor thread, so doWork can turn it
            // into a FAILED state.
            try
            {
                parseArticleAndOverlaysXml();
            }
            catch (Exception ex)
            {
                _articleAndOverlaysXmlParseException = ex;
            }
            finally
            {
                // Counting down in finally, after the exception or descriptor is written, ensures
                // doWork's await always returns and then sees those values.
                _articleAndOverlaysXmlParseLatch.countDown();
            }
        }
    };

    public DynamicContentDownloadAndParseOperation(DynamicContent dynamicContent,
                                                   FileListDownloadOperation.DownloadTaskProgressListener progressListener,
                                                   DpsDownloadManager downloadManager, ThreadUtils threadUtils,
                                                   SettingsService settingsService, FileUtils fileUtils, StreamFactory streamFactory,
                                                   ArticleXmlReader articleXmlReader, FolioXmlReader folioXmlReader,
                                                   ArticleViewUtils articleViewUtils)
            throws IOException
    {
        super(dynamicContent, progressListener, downloadManager, threadUtils, null, settingsService, true);
        _fileUtils = fileUtils;
        _streamFactory = streamFactory;
        _articleXmlReader = articleXmlReader;
        _folioXmlReader = folioXmlReader;
        // Computed once here, so startDownloads uses a fixed answer on whether to jump the XML
        // files ahead of the other downloads.
        _isJupiterHtmlArticle = articleViewUtils.isJupiterHtmlArticle(_dynamicContent);
    }

    @Override
    protected void startDownloads() throws IOException
    {
        DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Initializing full download and parse for %s: %s", _dynamicContentClass,
                _dynamicContentId);

        // Parse article and overlays xml if pre-downloaded assets downloaded
        if (_dynamicContent.isDownloaded(DynamicContent.DownloadPart.PRE_DOWNLOADED_ASSETS))
        {
            // This branch creates no download tasks, so both task fields stay null and the gate
            // lets parsing start at once if the content isn't parsed yet.
            parseArticleAndOverlaysXmlIfNecessary();
        }
        else
        {
            // Initiate loading of prioritized downloads
            DynamicContentManifestDescriptor manifest = _dynamicContent.getManifest();
            Collection<Resource> resources = manifest.resources.values();
            if (resources != null)
            {
                // Remaining resources come out in Resource's natural ordering.
                PriorityQueue<Resource> prioritizedResources = new PriorityQueue<Resource>(resources);

                // We don't download overlay or article xml ahead of the rest if current content is an HTML format article
                if (!_isJupiterHtmlArticle)
                {
                    // Prioritize overlay xml file as 1st
                    Resource overlaysXmlResource = manifest.resources.get(manifest.overlaysHRef);
                    if (overlaysXmlResource != null)
                    {
                        // Removing the resource from the queue first keeps it from being
                        // downloaded a second time by the loop below.
                        prioritizedResources.remove(overlaysXmlResource);
                        // The task is kept so onDownloadTaskSuccess can recognise it and so the
                        // parse gate can check its status.
                        _overlaysXmlDownloadTask = prepareAndStartDownload(overlaysXmlResource, true);
                    }

                    // Prioritize article xml as 2nd
                    Resource articleXmlResource = manifest.resources.get(manifest.indexHRef);
                    if (articleXmlResource != null)
                    {
                        prioritizedResources.remove(articleXmlResource);
                        _articleXmlDownloadTask = prepareAndStartDownload(articleXmlResource, true);
                    }
                }

                // Initiate parsing of article and overlays xml if necessary
                parseArticleAndOverlaysXmlIfNecessary();

                // Download the remaining resources in priority order
                Resource nextPrioritizedResource;
                // The parse check just above runs before this loop. So when no XML task was
                // created, as for an HTML article, parsing starts alongside the remaining
                // downloads instead of after them.
                while ((nextPrioritizedResource = prioritizedResources.poll()) != null)
                {
                    // These tasks are not stored, so their success never triggers a parse attempt.
                    prepareAndStartDownload(nextPrioritizedResource, true);
                }
            }
        }
    }

    @Override
    public void doWork() throws Throwable
    {
        DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Beginning download and parse for %s: %s", _dynamicContentClass,
                _dynamicContentId);

        super.doWork();

        // Only ACTIVE or COMPLETED wait for the parse; any other state, such as FAILED or
        // cancelled, returns without waiting.
        switch (getState())
        {
            // Wait for parse to complete unless operation has failed. If parse is successful, update content with index.
            case ACTIVE:
            case COMPLETED:
                // The latch is null when the content was already parsed or the gate never opened,
                // and then there is nothing to wait for.
                if (_articleAndOverlaysXmlParseLatch != null)
                {
                    // This blocks until the runnable's finally block runs. An InterruptedException
                    // here propagates out of doWork.
                    _articleAndOverlaysXmlParseLatch.await();
                    if (_articleAndOverlaysXmlParseException != null)
                    {
                        setState(OperationState.FAILED, _articleAndOverlaysXmlParseException);
                    }
                    else // Update content with the parsed descriptor, otherwise just mark the article as parsed
                    {
                        // _parsedDescriptor stays null when the manifest is an HTML index or the
                        // content was already parsed when the runnable ran. In that case an
                        // Article is only flagged as parsed.
                        if (!_dynamicContent.isParsed())
                        {
                            if (_parsedDescriptor != null)
                            {
                                _dynamicContent.updateWith(_key, this, _parsedDescriptor, false);
                            }
                            else if (_dynamicContent instanceof Article)
                            {
                                ((Article) _dynamicContent).setArticleAndOverlaysXmlParsed(_key, this, true);
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    //region Overrides of AbstractDynamicContentDownloadOperation

    @Override
    public boolean cancel()
    {
        DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Cancelling download and parse Operation for %s: %s", _dynamicContentClass,
                _dynamicContentId);
        return super.cancel();
    }

    @Override
    public boolean pause()
    {
        DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Pausing download and parse Operation for %s: %s", _dynamicContentClass,
                _dynamicContentId);
        return super.pause();
    }

    @Override
    public boolean resume()
    {
        DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Resuming download and parse Operation for %s: %s", _dynamicContentClass,
                _dynamicContentId);
        return super.resume();
    }

    @Override
    protected void onOperationSuccess() throws Throwable
    {
        // Mark as pre-downloaded and pre-downloaded plus overlays xml when DynamicContent successfully pre-downloaded
        if (!_dynamicContent.isDownloaded(DynamicContent.DownloadPart.PRE_DOWNLOADED_ASSETS,
                DynamicContent.DownloadPart.ARTICLE_AND_OVERLAYS_XML))
        {
            // Both parts are set together and persisted only when the content doesn't already
            // report both of them as downloaded, which avoids a redundant persist on a repeat
            // success.
            _dynamicContent.setDownloaded(_key, this, DynamicContent.DownloadPart.PRE_DOWNLOADED_ASSETS,
                    DynamicContent.DownloadPart.ARTICLE_AND_OVERLAYS_XML);
            _dynamicContent.persist();
        }
        DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Successful download and parse for %s: %s", _dynamicContentClass,
                _dynamicContentId);
    }

    @Override
    protected void onOperationFailure()
    {
        // The same message is used for the local warning and for the remote log event below.
        String errorMessage = "Failed download and parse for " + _dynamicContentClass + ": " + _dynamicContentId;
        DpsLog.w(DpsLogCategory.CONTENT_DOWNLOAD, errorMessage);

        // Only Article and DynamicBanner send a remote event; any other type only writes a local
        // error.
        if (_dynamicContent instanceof Article)
        {
            _loggingService.createLogBuilder().setEntityId(_dynamicContentId)
                    .setClientEvent(LoggingService.ClientEvent.ArticleDownloadError).setMessage(errorMessage).send();
        }
        else if (_dynamicContent instanceof DynamicBanner)
        {
            _loggingService.createLogBuilder().setEntityId(_dynamicContentId)
                    .setClientEvent(LoggingService.ClientEvent.DynamicBannerDownloadError).setMessage(errorMessage).send();
        }
        else
        {
            DpsLog.e(DpsLogCategory.CONTENT_DOWNLOAD, "Unexpected DynamicContent type: %s for: %s",
                    _dynamicContent.getClass().getSimpleName(), DpsLog.getName(_dynamicContent));
        }
    }

    //endregion

    @Override
    public String getThreadDescription()
    {
        return _dynamicContentId;
    }

    /**
     * isParsed is checked outside the lock as a cheap early exit, while the latch test inside the
     * lock stops two concurrent callers from both starting a parse. For example, when the overlays
     * task succeeds while the article task is still running, the gate stays shut. When the article
     * task later succeeds, its callback finds both tasks SUCCEEDED and starts the parse.
     */
    private void parseArticleAndOverlaysXmlIfNecessary()
    {
        if (!_dynamicContent.isParsed())
        {
            synchronized (this)
            {
                // Parse only if content not already parsed, not already in process of parsing, and article and overlays xml downloaded
                if (_articleAndOverlaysXmlParseLatch == null
                        && (_articleXmlDownloadTask == null || _articleXmlDownloadTask.getStatus() == DpsDownloadTaskStatus.SUCCEEDED)
                        && (_overlaysXmlDownloadTask == null || _overlaysXmlDownloadTask.getStatus() == DpsDownloadTaskStatus.SUCCEEDED))
                {
                    _articleAndOverlaysXmlParseLatch = new CountDownLatch(1);
                    _executor.execute(_articleAndOverlaysXmlParseRunnable); // Put on background thread
                }
            }
        }
    }

    /**
     * Runs on the executor thread. Its outcome reaches doWork only through _parsedDescriptor or
     * the exception the runnable stores.
     */
    private void parseArticleAndOverlaysXml() throws Exception
    {
        DynamicContentManifestDescriptor manifest = _dynamicContent.getManifest();
        // This is checked again here because the content may have become parsed between scheduling
        // the parse and running it.
        if (!_dynamicContent.isParsed())
        {
            if (_dynamicContent instanceof Article && ((Article) _dynamicContent).isLegacyFolioFormat())
            {
                parseLegacyFolioFormat();
            }
            else if (manifest != null && manifest.isHtmlIndexType())
            {
                // Nothing to parse for an Html Article
            }
            else
            // Jupiter format article
            {
                try
                {
                    // On failure the error is reported remotely by content type and then rethrown,
                    // so the runnable stores it and doWork marks the operation FAILED.
                    parseJupiterArticleFormat();
                }
                catch (Exception e)
                {
                    if (_dynamicContent instanceof Article)
                    {
                        _loggingService.createLogBuilder().setEntityId(_dynamicContentId)
                                .setClientEvent(LoggingService.ClientEvent.ArticleParseError)
                                .setClientEventErrorType(LoggingService.ClientEventErrorType.xmlParse)
                                .setMessage("Error parsing Article or Overlay xml file").send();
                    }
                    else if (_dynamicContent instanceof DynamicBanner)
                    {
                        _loggingService.createLogBuilder().setEntityId(_dynamicContentId)
                                .setClientEvent(LoggingService.ClientEvent.DynamicBannerParseError)
                                .setClientEventErrorType(LoggingService.ClientEventErrorType.xmlParse)
                                .setMessage("Error parsing DynamicBanner or Overlay xml file").send();
                    }
                    else
                    {
                        DpsLog.e(DpsLogCategory.CONTENT_DOWNLOAD, "Unexpected DynamicContent type: %s for: %s",
                                _dynamicContent.getClass().getSimpleName(), DpsLog.getName(_dynamicContent));
                    }
                    throw e;
                }
            }
        }
    }

    @Override
    protected void onDownloadTaskSuccess(DpsDownloadTask task)
    {
        // Attempt to parse article and overlays xml after successful download
        if (task == _articleXmlDownloadTask || task == _overlaysXmlDownloadTask)
        {
            parseArticleAndOverlaysXmlIfNecessary(); // Put on background thread
        }
    }

    /**
     * Paths are built as root plus separator plus manifest href. For example, root /data/x with
     * indexHRef index.xml gives /data/x/index.xml.
     */
    private void parseJupiterArticleFormat() throws Exception
    {
        File root = _dynamicContent.getRoot();
        DpsLog.d(DpsLogCategory.CONTENT_PROCESSING, "Beginning jupiter format article parse for article %s at path %s",
                _dynamicContentId, root);
        DynamicContentManifestDescriptor manifest = _dynamicContent.getManifest();

        File articleXmlFile = _fileUtils.createFile(root.getAbsolutePath() + File.separatorChar + manifest.indexHRef);
        InputStream isArticleXml = _streamFactory.createFileInputStream(articleXmlFile);

        // The overlays file is optional: with no overlaysHRef, a null stream is passed to the
        // reader.
        File overlaysXmlFile = manifest.overlaysHRef == null ? null : _fileUtils.createFile(root.getAbsolutePath() + File.separatorChar +
                manifest.overlaysHRef);
        InputStream isOverlayXml = null;
        if (overlaysXmlFile != null)
        {
            isOverlayXml = _streamFactory.createFileInputStream(overlaysXmlFile);
        }

        ArticleDescriptor articleDescriptor = _articleXmlReader.readArticleXml((Article) _dynamicContent, isArticleXml, isOverlayXml, root, false);

        // Example: the manifest lists a.jpg, b.jpg and c.mp4, a tile thumbnail uses a.jpg and a
        // video overlay uses c.mp4. Only b.jpg is left, and it becomes manifest.sharedResources.
        _resources.putAll(manifest.resources);
        removeManifestAssetsFromResourceSet(articleDescriptor);
        // This writes to the manifest object returned by getManifest, so the pruned array is
        // visible to anything else holding that manifest.
        manifest.sharedResources = _resources.values().toArray(new Resource[_resources.size()]);

        articleDescriptor.isParsed = true;
        _parsedDescriptor = articleDescriptor; // Save parse result on this object. It gets moved into the content in doWork
        DpsLog.d(DpsLogCategory.CONTENT_PROCESSING, "Completed jupiter format article parse for article %s at path %s",
                _dynamicContentId, root);
    }

    private void parseLegacyFolioFormat() throws FileNotFoundException, ArticleReaderException
    {
        File root = _dynamicContent.getRoot();
        DpsLog.d(DpsLogCategory.CONTENT_PROCESSING, "Beginning legacy format article parse for article %s at path %s",
                _dynamicContentId, root);
        // The legacy format always reads a fixed Folio.xml under root and ignores the manifest
        // hrefs. It also does no resource pruning, so sharedResources is left untouched.
        String articleFilePath = root.getAbsolutePath() + File.separatorChar + "Folio.xml";
        File articleXmlFile = _fileUtils.createFile(articleFilePath);
        InputStream isArticleXml = _streamFactory.createFileInputStream(articleXmlFile);
        ArticleDescriptor parsedArticleDesc = _folioXmlReader.readArticleFolioXml(isArticleXml, root, false);
        parsedArticleDesc.isParsed = true;
        _parsedDescriptor = parsedArticleDesc; // Save parse result on this object. It gets moved into the content in doWork
        DpsLog.d(DpsLogCategory.CONTENT_PROCESSING, "Completed legacy format article parse for article %s at path %s",
                _dynamicContentId, root);
    }

    /**
     * Removes the tile thumbnail and content assets, then the sources referenced by each top-level
     * overlay.
     */
    private void removeManifestAssetsFromResourceSet(ArticleDescriptor parsedArticleDesc)
    {
        // Remove all tile assets from resourceSet
        if (parsedArticleDesc.tiles != null)
        {
            // Remove each tile's thumbnail and content
            for (Tile tile : parsedArticleDesc.tiles)
            {
                removeAssetFromResourceSet(tile.browseThumbnail);
                removeAssetFromResourceSet(tile.content);
            }
        }

        // Check for overlays referencing DPS assets.  For example, video assets, image overlays, etc
        if (parsedArticleDesc.overlays != null)
        {
            for (Overlay overlay : parsedArticleDesc.overlays)
            {
                removeOverlaySourcesFromResourceSet(overlay);
            }
        }
    }

    /**
     * Multi-state and scrollable-frame children are walked recursively, so sources nested at any
     * depth are removed. Overlay types not listed here remove nothing.
     */
    private void removeOverlaySourcesFromResourceSet(Overlay overlay)
    {
        if (overlay instanceof ImageOverlay) // Check for and remove DPS image assets
        {
            removeAssetFromResourceSet(((ImageOverlay) overlay).thumbnail);
            removeAssetFromResourceSet(((ImageOverlay) overlay).asset);
        }
        else if (overlay instanceof HyperlinkOverlay) // Check for and remove DPS image assets
        {
            // Hyperlink, video and audio overlays hold plain source strings rather than Asset
            // objects, so they go straight to removeSourceFromResourceSet.
            removeSourceFromResourceSet(((HyperlinkOverlay) overlay).downStateAssetSource);
            removeSourceFromResourceSet(((HyperlinkOverlay) overlay).upStateAssetSource);
        }
        else if (overlay instanceof MultiStateOverlay) // Check for and remove DPS image assets
        {
            for (MultiStateOverlay.State state : ((MultiStateOverlay) overlay).states.values())
            {
                for (Overlay msoChild : state.children)
                {
                    removeOverlaySourcesFromResourceSet(msoChild);
                }
            }
        }
        else if (overlay instanceof ButtonOverlay) // Check for and remove DPS image assets
        {
            removeAssetFromResourceSet(((ButtonOverlay) overlay).downAsset);
            removeAssetFromResourceSet(((ButtonOverlay) overlay).normalAsset);
            removeAssetFromResourceSet(((ButtonOverlay) overlay).selectedAsset);
        }
        else if (overlay instanceof ScrollableFrameOverlay) // Check for and remove DPS image assets
        {
            for (Overlay scrollChild : ((ScrollableFrameOverlay) overlay).children)
            {
                removeOverlaySourcesFromResourceSet(scrollChild);
            }
        }
        else if (overlay instanceof VideoOverlay) // Check for and remove DPS video assets
        {
            removeSourceFromResourceSet(((VideoOverlay) overlay).source);
        }
        else if (overlay instanceof ImageSequenceOverlay) // Check for and remove DPS image assets
        {
            removeAssetListFromResourceSet(((ImageSequenceOverlay) overlay).assets);
        }
        else if (overlay instanceof ImagePanOverlay) // Check for and remove DPS image assets
        {
            removeAssetFromResourceSet(((ImagePanOverlay) overlay).asset);
        }
        else if (overlay instanceof AudioOverlay) // Check for and remove DPS audio assets
        {
            AudioOverlay audioOverlay = (AudioOverlay) overlay;
            removeSourceFromResourceSet(audioOverlay.source);
            removeAssetListFromResourceSet(audioOverlay.pauseAssets);
            removeAssetListFromResourceSet(audioOverlay.playAssets);
        }
    }

    /**
     * A null list is ignored. Each Asset's source is removed, but the list's elements themselves
     * must not be null.
     */
    private void removeAssetListFromResourceSet(List<Asset> assets)
    {
        if (assets != null)
        {
            for (Asset asset : assets)
            {
                removeSourceFromResourceSet(asset.source);
            }
        }
    }

    private void removeAssetFromResourceSet(Asset asset)
    {
        if (asset != null)
        {
            removeSourceFromResourceSet(asset.source);
        }
    }

    /**
     * Removing a source that is absent, or was already removed by another overlay, leaves the map
     * unchanged, so shared or duplicate references are harmless.
     */
    private void removeSourceFromResourceSet(String source)
    {
        if (source != null)
        {
            _resources.remove(source);
        }
    }
}
