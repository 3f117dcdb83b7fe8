/*
 * Parses a shared resource's downloaded manifest.json from its root directory into a
 * ManifestJsonDescriptor and stores it on the resource. The work is skipped when the resource
 * already holds a parsed manifest, so running it again does not parse a second time. It reads the
 * same file name under the same root that the JSON download writes to. The operation can't be
 * cancelled or paused, and its thread description is the resource id.
 */
package com.cyviren.travelbrochures.operation.download;

import com.cyviren.travelbrochures.articlemodel.parser.ManifestJsonReader;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.SharedResource;
import com.cyviren.travelbrochures.model.vo.ManifestJsonDescriptor;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationProgress;
import com.cyviren.travelbrochures.utils.FileUtils;
import com.cyviren.travelbrochures.utils.factories.StreamFactory;

import java.io.File;
import java.io.InputStream;

public class SharedResourceJsonParseOperation extends Operation<OperationProgress>
{
    private final SharedResource        _sharedResource;

    private final FileUtils           _fileUtils;
    private final StreamFactory       _streamFactory;
    private final ManifestJsonReader _manifestJsonReader;


    public SharedResourceJsonParseOperation(SharedResource sharedResource, FileUtils fileUtils, StreamFactory streamFactory, ManifestJsonReader manifestJsonReader)
    {
        super(true);

        _isCancelable = false;
        _isPausable = false;
        _sharedResource = sharedResource;
        _fileUtils = fileUtils;
        _streamFactory = streamFactory;
        _manifestJsonReader = manifestJsonReader;
    }

    @Override
    public void doWork() throws Throwable
    {
        // A non-null manifest means an earlier run already parsed it, and in that case nothing is
        // read.
        if (_sharedResource.getManifestJson() == null)
        {
            String basePath = _sharedResource.getRoot().getAbsolutePath();
            DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning manifest json parse for shared resource %s at path %s", _sharedResource.getId(), basePath);

            // The path is built from the root's absolute path; for example, root /data/sr1 gives
            // /data/sr1/manifest.json.
            File manifestJsonFile = _fileUtils.createFile(basePath + File.separatorChar + "manifest.json");
            InputStream isManifestJson = _streamFactory.createFileInputStream(manifestJsonFile);
            ManifestJsonDescriptor manifestJsonDescriptor = _manifestJsonReader.readManifestJson(isManifestJson);
            // The operation's key and the operation itself are passed along with the parsed
            // descriptor when it is stored on the resource.
            _sharedResource.setManifestJson(_key, this, manifestJsonDescriptor);

            DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Completed manifest json parse for shared resource %s at path %s", _sharedResource.getId(), basePath);
        }
    }

    @Override
    public String getThreadDescription()
    {
        return _sharedResource.getId();
    }
}
