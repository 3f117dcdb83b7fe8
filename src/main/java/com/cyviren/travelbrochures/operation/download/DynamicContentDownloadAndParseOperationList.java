/*
 * Brings one dynamic content item to a usable state in three ordered steps: download its manifest
 * XML, parse that manifest, then download and parse the content itself. Each item checks the
 * content's state first and is skipped when its work is already done, so a rerun resumes at the
 * first unfinished step. A prefetch never runs the last step, so it stops after the manifest. The
 * overrides of cancel, pause and resume only add a verbose log line that names the content before
 * delegating to OperationList.
 */
package com.cyviren.travelbrochures.operation.download;

import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.Article;
import com.cyviren.travelbrochures.model.DynamicContent;
import com.cyviren.travelbrochures.model.joins.CollectionElement;
import com.cyviren.travelbrochures.operation.FileListDownloadOperation;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationFactory;
import com.cyviren.travelbrochures.operation.OperationList;
import com.cyviren.travelbrochures.operation.OperationProgress;

import java.io.IOException;

public class DynamicContentDownloadAndParseOperationList extends OperationList {

    private final CollectionElement _collectionElement;
    private final DynamicContent _dynamicContent;
    /**
     * The content's class name and id are captured once at construction and reused in every log
     * message.
     */
    private final String _dynamicCardClass;
    private final String _dynamicContentId;
    private final FileListDownloadOperation.DownloadTaskProgressListener _progressListener;
    private final boolean _isPrefetch;
    /**
     * The factory is passed in through the constructor rather than injected; it builds each step's
     * operation.
     */
    private final OperationFactory _operationFactory;

    public DynamicContentDownloadAndParseOperationList(final DynamicContent dynamicContent,
            final CollectionElement collectionElement,
            final FileListDownloadOperation.DownloadTaskProgressListener progressListener,
            final boolean isPrefetch, final OperationFactory operationFactory) {
        _collectionElement = collectionElement;
        _dynamicContent = dynamicContent;
        _dynamicCardClass = dynamicContent.getClass().getSimpleName();
        _dynamicContentId = dynamicContent.getId();
        _progressListener = progressListener;
        _isPrefetch = isPrefetch;
        _operationFactory = operationFactory;
    }

    @Override
    protected OperationListItem[] getItems() {
        OperationListItem manifestDownload = new OperationListItem()
        {

            @Override
            public boolean needsToPerformOperation()
            {
                // This step is skipped once the MANIFEST_XML part is recorded as downloaded, so a
                // finished manifest download is never repeated.
                return !_dynamicContent.isDownloaded(DynamicContent.DownloadPart.MANIFEST_XML);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws IOException, Operation.DoubleStartException
            {
                Operation operation =
                        _operationFactory.createManifestXmlDownload(_dynamicContent, _collectionElement
                                .getCollection());
                operation.start();
                return operation;
            }
        };

        OperationListItem manifestParse = new OperationListItem()
        {

            @Override
            public boolean needsToPerformOperation()
            {
                // We need to exclude here all articles of legacy folio format
                return _dynamicContent.getManifest() == null &&
                    !(_dynamicContent instanceof Article &&
                    ((Article)_dynamicContent).isLegacyFolioFormat());
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException
            {
                Operation operation = _operationFactory.createManifestXmlParse(_dynamicContent);
                operation.start();
                return operation;
            }
        };

        OperationListItem articleDownloadAndParse = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                // For a non-prefetch run, the step runs if the pre-downloaded assets are missing
                // or the content is unparsed. For example, assets downloaded but content not yet
                // parsed gives true; any prefetch gives false.
                return (!_isPrefetch)
                        && (!_dynamicContent.isDownloaded(DynamicContent.DownloadPart.PRE_DOWNLOADED_ASSETS)
                        || !_dynamicContent.isParsed());
            }

            @Override
            public Operation<OperationProgress> submitOperation()
                    throws IOException, Operation.DoubleStartException
            {
                Operation operation =
                        _operationFactory.createDynamicContentDownloadAndParse(_dynamicContent,
                                _progressListener);
                operation.start();
                return operation;
            }
        };

        // The array order follows the dependencies: parsing needs the downloaded manifest, and the
        // content step comes after both.
        return new OperationListItem[] {
                manifestDownload,
                manifestParse,
                articleDownloadAndParse
        };
    }

    @Override
    public boolean cancel() {
        DpsLog.v(DpsLogCategory.CONTENT_DOWNLOAD,
                "Cancelling download and parse OperationList for %s: %s", _dynamicCardClass,
                _dynamicContentId);
        // The return value is whatever OperationList reports; logging does not affect it.
        return super.cancel();
    }

    @Override
    public boolean pause() {
        DpsLog.v(DpsLogCategory.CONTENT_DOWNLOAD,
                "Pausing download and parse OperationList for %s: %s", _dynamicCardClass,
                _dynamicContentId);
        return super.pause();
    }

    @Override
    public boolean resume() {
        DpsLog.v(DpsLogCategory.CONTENT_DOWNLOAD,
                "Resuming download and parse OperationList for %s: %s", _dynamicCardClass,
                _dynamicContentId);
        return super.resume();
    }

    @Override
    public String getThreadDescription()
    {
        return _dynamicContent.getId();
    }

}
