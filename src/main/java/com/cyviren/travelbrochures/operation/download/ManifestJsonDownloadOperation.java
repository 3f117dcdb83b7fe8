/*
 * Downloads the manifest.json of one piece of dynamic content from its delivery URL, adding
 * entitlement headers when the content is protected. doWork builds the URL and the header list
 * into instance fields and then calls the base class doWork. The startDownloads hook reads those
 * two fields, so the setup in doWork must come before the superclass work. Success is only logged
 * locally. A failure is logged as a warning and, for articles and dynamic banners, also sent as a
 * client event through LoggingService.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

public class ManifestJsonDownloadOperation extends AbstractDynamicContentDownloadOperation {
    /**
     * The URL and headers stay null until doWork fills them; startDownloads depends on that having
     * happened.
     */
    private String _manifestJsonUrl = null;
    private List<NameValuePair> _headers = null;
    @Inject ChromeCustomization _chromeCustomization;
    @Inject EntitlementService _entitlementService;
    @Inject LoggingService _loggingService;
    protected final DynamicContent _dynamicContent;
    protected final Collection _collection;

    public ManifestJsonDownloadOperation(DynamicContent dynamicContent, Collection collection, DpsDownloadManager downloadManager, ThreadUtils threadUtils, SettingsService settingsService) throws IOException {
        super(dynamicContent, null, downloadManager, threadUtils, null, settingsService, false);
        _dynamicContent = dynamicContent;
        _collection = collection;
    }

    @Override
    protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads) {
        // This operation reports no progress object; the method returns null whatever the pending
        // downloads are.
        return null;
    }

    @Override
    public void doWork() throws Throwable {
        // The interruption check comes first, so a cancelled operation stops before any URL lookup
        // or entitlement query.
        checkForInterruption();

        _manifestJsonUrl = _settingsService.createDeliveryUrl(_dynamicContent.getContentHref());
        // A null delivery URL stops the operation with an IllegalStateException, and the download
        // is never started.
        if (_manifestJsonUrl == null) {
            throw new IllegalStateException("Missing manifest json url. Was a content refresh operation performed?");
        }
        // The header list is always non-null, and it stays empty for content that is not
        // protected.
        _headers = new ArrayList<>();
        if (_dynamicContent.getAccessState() == AccessState.PROTECTED) {
            // The collection's product ids come first, followed by the content's own ids, combined
            // into one list for the entitlement lookup.
            Entitlement entitlement = _entitlementService.getExistingEntitlement(Lists.newArrayList(
                    Iterables.concat(_collection.getProductIds(), _dynamicContent.getProductIds())));
            // If there is no entitlement, or it is not an entitlement, no headers are added and
            // the download proceeds without them.
            if (entitlement != null && entitlement.isEntitlement()) {
                _headers.add(new NameValuePair("x-es-signature", entitlement.getSignature()));
                _headers.add(new NameValuePair("x-es-signing-key-id", entitlement.getSigningKeyId()));
                // Base64.NO_WRAP leaves out line terminators, so a long access ticket still
                // encodes to a single-line header value.
                _headers.add(new NameValuePair("x-es-ticket", Base64.encodeToString(entitlement.getAccessTicket().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)));
            }
        }

        super.doWork();
    }

    @Override
    protected void startDownloads() throws Exception {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning manifest json download for %s", _dynamicContentId);
        // The download uses the fixed file name manifest.json, the content's temp and final roots,
        // and the headers built in doWork.
        prepareAndStartDownload(_manifestJsonUrl, _dynamicContent.getTempRoot(), _dynamicContent.getRoot(), "manifest.json", null, _headers, true);
    }

    @Override
    protected void onOperationSuccess() {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Successful manifest json download for %s", _dynamicContentId);
    }

    @Override
    protected void onOperationFailure() {
        String errorMessage = "Failed manifest json download for "+ _dynamicContentId;
        DpsLog.w(DpsLogCategory.SHARED_RESOURCE, errorMessage);

        // Only Article and DynamicBanner failures produce a logging-service event; any other
        // content type is recorded only as a local error.
        if (_dynamicContent instanceof Article) {
            _loggingService.createLogBuilder().setEntityId(_dynamicContentId)
                    .setClientEvent(LoggingService.ClientEvent.ArticleDownloadError)
                    .setMessage(errorMessage).send();
        } else if (_dynamicContent instanceof DynamicBanner) {
            _loggingService.createLogBuilder().setEntityId(_dynamicContentId)
                    .setClientEvent(LoggingService.ClientEvent.DynamicBannerDownloadError)
                    .setMessage(errorMessage).send();
        } else {
            DpsLog.e(DpsLogCategory.SHARED_RESOURCE, "Unexpected DynamicContent type: %s for: %s",
                    _dynamicContent.getClass().getSimpleName(), DpsLog.getName(_dynamicContent));
        }
    }
}
