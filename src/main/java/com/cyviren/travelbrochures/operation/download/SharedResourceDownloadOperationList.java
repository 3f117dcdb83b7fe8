/*
 * Brings a shared resource to a downloaded state in three steps: fetching its manifest JSON,
 * parsing it, and downloading the files it lists. getItems returns them in that order, each
 * pairing a check on the shared resource's current state with a submit that obtains the step's
 * operation from the shared resource and resumes it. The checks read the download flags and the
 * parsed manifest on the shared resource, so a step whose result already exists reports no work.
 */
package com.cyviren.travelbrochures.operation.download;

import com.cyviren.travelbrochures.model.Collection;
import com.cyviren.travelbrochures.model.DynamicContent;
import com.cyviren.travelbrochures.model.SharedResource;
import com.cyviren.travelbrochures.operation.FileListDownloadOperation;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationList;
import com.cyviren.travelbrochures.operation.OperationProgress;

public class SharedResourceDownloadOperationList extends OperationList
{
    /**
     * The collection and dynamic content are used only to obtain the JSON download operation.
     */
    private final Collection _collection;
    private final DynamicContent _dynamicContent;
    private final SharedResource _sharedResource;
    private final FileListDownloadOperation.DownloadTaskProgressListener _progressListener;

    public SharedResourceDownloadOperationList(Collection collection, DynamicContent dynamicContent, SharedResource sharedResource, FileListDownloadOperation.DownloadTaskProgressListener progressListener)
    {
        _collection = collection;
        _dynamicContent = dynamicContent;
        _sharedResource = sharedResource;
        _progressListener = progressListener;
    }

    @Override
    protected OperationListItem[] getItems()
    {
        // Download shared resource JSON
        OperationListItem jsonDownload = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation()
            {
                return !_sharedResource.isDownloaded(SharedResource.DownloadPart.JSON);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception
            {
                // resume() is called on the returned operation before it is handed back to the
                // list.
                Operation op = _sharedResource.getOrCreateSharedResourceJsonDownloadOperation(_collection, _dynamicContent);
                op.resume();
                return op;
            }
        };

        // Parse the shared resource JSON
        OperationListItem jsonParse = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation()
            {
                // Parsing is needed whenever no manifest is held in memory, regardless of the JSON
                // download flag.
                return _sharedResource.getManifestJson() == null;
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception
            {
                Operation op = _sharedResource.getOrCreateSharedResourceJsonParseOperation();
                op.resume();
                return op;
            }
        };

        // Download shared resource files listed within the JSON
        OperationListItem primaryDownload = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation()
            {
                // Tied to the JSON_RESOURCES flag that SharedResourceDownloadOperation sets on
                // success.
                return !_sharedResource.isDownloaded(SharedResource.DownloadPart.JSON_RESOURCES);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception
            {
                Operation op = _sharedResource.getOrCreateSharedResourceDownloadOperation(_progressListener);
                op.resume();
                return op;
            }
        };

        // The order matters: the file download reads the resources of the parsed manifest, and
        // parsing needs the downloaded JSON.
        return new OperationListItem[]{ jsonDownload, jsonParse, primaryDownload };
    }
}
