/*
 * Downloads the manifest.json of one shared resource as a single-file download on top of
 * FileListDownloadOperation. doWork builds request headers and resolves the delivery URL, then
 * hands off to the superclass's doWork; startDownloads later queues the one file using those two
 * fields. If the dynamic content is protected, the headers come from an existing entitlement. On
 * success the resource's JSON part is flagged as downloaded and persisted, while failure is only
 * logged. Progress reporting is turned off: getOperationProgress returns null and updateProgress
 * does nothing.
 */
package com.cyviren.travelbrochures.operation.download;

import android.util.Base64;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.downloadmanager.DpsDownloadManager;
import com.cyviren.travelbrochures.downloadmanager.DpsDownloadTask;
import com.cyviren.travelbrochures.entitlement.Entitlement;
import com.cyviren.travelbrochures.entitlement.EntitlementService;
import com.cyviren.travelbrochures.model.Collection;
import com.cyviren.travelbrochures.model.DynamicContent;
import com.cyviren.travelbrochures.model.Purgeable;
import com.cyviren.travelbrochures.model.SharedResource;
import com.cyviren.travelbrochures.model.enums.AccessState;
import com.cyviren.travelbrochures.operation.FileListDownloadOperation;
import com.cyviren.travelbrochures.operation.OperationProgress;
import com.cyviren.travelbrochures.utils.NameValuePair;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

public class SharedResourceJsonDownloadOperation extends FileListDownloadOperation {
    private final Collection      _collection;
    private final DynamicContent  _dynamicContent;
    private final SharedResource  _sharedResource;
    private final String          _sharedResourceId;

    /**
     * Set by the inject adapter after construction; doWork reads it for protected content, so
     * injection has to happen before the operation runs.
     */
    @Inject EntitlementService    _entitlementService;

    /**
     * Stays null until doWork runs, and startDownloads reads it, so doWork must set it before
     * calling super.doWork().
     */
    private List<NameValuePair>   _headers             = null;

    private String                _sharedResourceJsonUrl = null;


    public SharedResourceJsonDownloadOperation(Collection collection,
                                               DynamicContent dynamicContent,
                                               SharedResource sharedResource,
                                               DpsDownloadManager downloadManager,
                                               ThreadUtils threadUtils,
                                               BackgroundExecutor backgroundExecutor,
                                               SettingsService settingsService) throws IOException {

        super(true, sharedResource.getTempRoot(), sharedResource.getRoot(), null, downloadManager,
              threadUtils, backgroundExecutor, settingsService);

        // Once started, this download can be neither cancelled nor paused.
        _isCancelable = false;
        _isPausable = false;

        _collection = collection;
        _dynamicContent = dynamicContent;
        _sharedResource = sharedResource;
        _sharedResourceId = sharedResource.getId();
    }

    @Override
    protected Purgeable getPurgeable() {
        return _sharedResource;
    }

    @Override
    public void doWork() throws Throwable {
        // A new list on each run, so headers never pile up across repeated runs; for unprotected
        // content it stays empty.
        _headers = new ArrayList<NameValuePair>();
        if (_dynamicContent.getAccessState() == AccessState.PROTECTED) {
            // The collection's product ids and the dynamic content's product ids are joined into
            // one list, collection ids first, and the existing entitlement is looked up against
            // that list.
            Entitlement entitlement = _entitlementService.getExistingEntitlement(Lists.newArrayList(Iterables.concat(_collection.getProductIds(), _dynamicContent.getProductIds())));
            // If there is no entitlement, or isEntitlement() is false, the request goes out with
            // no entitlement headers instead of failing here.
            if (entitlement != null && entitlement.isEntitlement()) {
                _headers.add(new NameValuePair("x-es-signature", entitlement.getSignature()));
                _headers.add(new NameValuePair("x-es-signing-key-id", entitlement.getSigningKeyId()));
                // The ticket is UTF-8 encoded and then Base64-encoded with NO_WRAP, so the header
                // value has no line breaks; for example, ticket "ab" becomes "YWI=".
                _headers.add(new NameValuePair("x-es-ticket", Base64.encodeToString(entitlement.getAccessTicket().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)));
            }
        }

        // Must be set before super.doWork(), because startDownloads reads this URL.
        _sharedResourceJsonUrl = _settingsService.createDeliveryUrl(_sharedResource.getManifestJsonHref());

        super.doWork();
    }

    @Override
    protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads) {
        return null;
    }

    @Override
    protected void updateProgress(OperationProgress operationProgress) {

    }

    @Override
    protected boolean shouldDownload(String dst) {
        return true;
    }

    @Override
    protected void startDownloads() throws Exception {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning json download for shared resource: %s", _sharedResourceId);

        // Queues the single file, saved as manifest.json between the resource's temp root and
        // final root, and sends the entitlement headers built in doWork.
        prepareAndStartDownload(_sharedResourceJsonUrl, _sharedResource.getTempRoot(), _sharedResource.getRoot(), "manifest.json", null, _headers, true);
    }

    @Override
    protected void onOperationSuccess() {
        // Marks only the JSON part as downloaded, under this operation's key. If persisting fails,
        // the error is logged and the operation still counts as a success.
        _sharedResource.setDownloaded(_key, SharedResource.DownloadPart.JSON);
        try {
            _sharedResource.persist();
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.SHARED_RESOURCE, e, "Failed to persist json download flag for shared resource: %s", _sharedResourceId);
        }
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Successful json download for shared resource: %s", _sharedResourceId);

    }

    @Override
    protected void onOperationFailure() {
        DpsLog.w(DpsLogCategory.SHARED_RESOURCE, "Failed json download for shared resource: %s", _sharedResourceId);
    }
}
