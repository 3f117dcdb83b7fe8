/*
 * Downloads the manifest.xml file of a DynamicContent, such as an Article or a DynamicBanner, into
 * that content's root directory. doWork resolves the delivery URL and, for protected content,
 * builds entitlement headers into fields. It then records that the download was initiated,
 * persists that, and calls the base doWork. startDownloads reads the URL and headers stored by
 * doWork, so it depends on doWork having run first. The success and failure hooks record the
 * MANIFEST_XML part or report errors, with the client event chosen by the concrete content type.
 * No progress is reported.
 */
package com.cyviren.travelbrochures.operation.download;

import android.util.Base64;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.cyviren.travelbrochures.chrome.ChromeCustomization;
import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.downloadmanager.DpsDownloadManager;
import com.cyviren.travelbrochures.downloadmanager.DpsDownloadTask;
import com.cyviren.travelbrochures.entitlement.Entitlement;
import com.cyviren.travelbrochures.entitlement.EntitlementService;
import com.cyviren.travelbrochures.logging.LoggingService;
import com.cyviren.travelbrochures.model.Article;
import com.cyviren.travelbrochures.model.Collection;
import com.cyviren.travelbrochures.model.DynamicBanner;
import com.cyviren.travelbrochures.model.DynamicContent;
import com.cyviren.travelbrochures.model.enums.AccessState;
import com.cyviren.travelbrochures.operation.OperationProgress;
import com.cyviren.travelbrochures.utils.NameValuePair;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

/**
 * Operation for downloading the manifest.xml file for a DynamicContent object.
 */
public class ManifestXmlDownloadOperation extends AbstractDynamicContentDownloadOperation {

    /**
     * Both stay null until doWork fills them, and startDownloads relies on them being set.
     */
    private String _manifestXmlUrl = null;
    private List<NameValuePair> _headers = null;

    /**
     * Constructor
     * @param dynamicContent The dynamicContent to operate on.
     * @param collection The collection the dynamicContent belongs to.
     * @param downloadManager The download manager that will be used to perform http requests.
     * @param threadUtils The thread utilities.
     * @param settings The settings service that will be used to create the delivery urls.
     * @throws IOException
     */
    public ManifestXmlDownloadOperation(final DynamicContent dynamicContent, final Collection collection, final DpsDownloadManager downloadManager,
                final ThreadUtils threadUtils, final SettingsService settings)
            throws IOException {
        super(dynamicContent, null, downloadManager, threadUtils, null, settings, true);
        // The collection's product ids are combined with the content's own ids when looking up an
        // entitlement for protected content.
        _collection = collection;
    }

    /**
     * The three service fields are set by the injector after construction, so they are still null
     * inside the constructor.
     */
    @Inject
    EntitlementService _entitlementService;
    @Inject
    LoggingService _loggingService;
    @Inject
    ChromeCustomization _chromeCustomization;
    protected final Collection _collection;

    /**
     * Returns no progress object, and updateProgress ignores its argument, so this download
     * reports no intermediate progress.
     */
    @Override
    protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads) {
        return null;
    }

    @Override
    protected void updateProgress(OperationProgress progress) {
    }

    @Override
    protected void startDownloads() throws Exception {
        DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD,
            "Beginning manifest xml download for %s. name: %s, id: %s, local storage: %s",
            _dynamicContent.getClass().getSimpleName(), DpsLog.getName(_dynamicContent), _dynamicContentId, _dynamicContent.getLocalStorageId());

        // The file is fetched into the temp root and named "manifest.xml" under getRoot().
        // ManifestXmlParseOperation later opens this same path.
        prepareAndStartDownload(_manifestXmlUrl, _dynamicContent.getTempRoot(), _dynamicContent.getRoot(),
                    "manifest.xml", null, _headers, true);
    }

    @Override
    protected void onOperationSuccess() {
        // Update database
        _dynamicContent.setDownloaded(_key, this, DynamicContent.DownloadPart.MANIFEST_XML);

        // A persistence failure is logged and reported but not rethrown, so the success message
        // below is still logged afterwards.
        try {
            _dynamicContent.persist();
        } catch(SQLException ex) {
            final String errorMessage = "Failed to persist " + _dynamicContent.getClass().getSimpleName() + " changes";
            DpsLog.e(DpsLogCategory.CONTENT_DOWNLOAD, ex, errorMessage);
            // The client event depends on the concrete type. An Article gives ArticleManifestError
            // and a DynamicBanner gives DynamicBannerManifestError. Any other type gets only a
            // local error log line.
            if(_dynamicContent instanceof Article) {
                _loggingService.createLogBuilder()
                        .setEntityId(_dynamicContentId)
                        .setClientEvent(LoggingService.ClientEvent.ArticleManifestError)
                    .setMessage(errorMessage)
                    .send();
            } else if(_dynamicContent instanceof DynamicBanner) {
                _loggingService.createLogBuilder()
                        .setEntityId(_dynamicContentId)
                        .setClientEvent(LoggingService.ClientEvent.DynamicBannerManifestError)
                    .setMessage(errorMessage)
                    .send();
            } else {
                DpsLog.e(DpsLogCategory.CONTENT_DOWNLOAD, "Unexpected DynamicContent type: %s for: %s",
                    _dynamicContent.getClass().getSimpleName(), DpsLog.getName(_dynamicContent));
            }
        }

        DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Successful manifest xml download for %s: %s",
                _dynamicContent.getClass().getSimpleName(), DpsLog.getName(_dynamicContent));
    }

    @Override
    protected void onOperationFailure() {
        final String errorMessage = "Failed manifest xml download for " + _dynamicContent.getClass().getSimpleName() + ": " + _dynamicContentId;
        DpsLog.w(DpsLogCategory.CONTENT_DOWNLOAD, errorMessage);
        // Uses the same type dispatch as the success path, but reports the download error events
        // instead of the manifest errors.
        if(_dynamicContent instanceof Article) {
            _loggingService.createLogBuilder()
                    .setEntityId(_dynamicContentId)
                    .setClientEvent(LoggingService.ClientEvent.ArticleDownloadError).setMessage(errorMessage).send();
        } else if(_dynamicContent instanceof DynamicBanner) {
            _loggingService.createLogBuilder()
                    .setEntityId(_dynamicContentId)
                    .setClientEvent(LoggingService.ClientEvent.DynamicBannerDownloadError).setMessage(errorMessage).send();
        } else {
            DpsLog.e(DpsLogCategory.CONTENT_DOWNLOAD, "Unexpected DynamicContent type: %s for: %s",
                _dynamicContent.getClass().getSimpleName(), DpsLog.getName(_dynamicContent));
        }
    }

    @Override
    public void doWork() throws Throwable {
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Manifest Download: %s", DpsLog.getName(_dynamicContent) );
        // Checks for cancellation before any URL is built or anything is persisted.
        checkForInterruption();
        _manifestXmlUrl = _settingsService.createDeliveryUrl(_dynamicContent.getManifestHref());

        // A null URL stops the operation here, before DOWNLOAD_INITIATED is recorded.
        if(_manifestXmlUrl == null) {
            throw new IllegalStateException("Missing manifest xml url. Was an article refresh operation performed?");
        }

        // After this line the list is never null; it is empty for content that is not protected.
        _headers = new ArrayList<>();

        // Protected content needs the entitlement headers
        if ( _dynamicContent.getAccessState() == AccessState.PROTECTED ) {
            // Ids from the collection come first, then the content's ids, with duplicates kept.
            // For example, collection [a] and content [b, c] give [a, b, c].
            final Entitlement entitlement = _entitlementService.getExistingEntitlement(Lists.newArrayList(Iterables.concat(_collection.getProductIds(), _dynamicContent.getProductIds())));
            // With no entitlement, or one that is not granted, the request is still made but
            // without the three headers.
            if(entitlement != null && entitlement.isEntitlement()) {
                _headers.add(new NameValuePair("x-es-signature", entitlement.getSignature()));
                _headers.add(new NameValuePair("x-es-signing-key-id", entitlement.getSigningKeyId()));
                // The access ticket is sent as UTF-8 bytes in Base64 with NO_WRAP, so the header
                // value has no line breaks.
                _headers.add(new NameValuePair("x-es-ticket", Base64.encodeToString(entitlement.getAccessTicket().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)));
            }
        }


        // The initiated state is persisted before the download starts. Unlike in
        // onOperationSuccess, an SQLException from persist here propagates and ends doWork.
        _dynamicContent.setDownloaded(_key, this, DynamicContent.DownloadPart.DOWNLOAD_INITIATED);
        _dynamicContent.persist();

        super.doWork();
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Manifest Download Done: %s", DpsLog.getName(_dynamicContent));
    }
}
