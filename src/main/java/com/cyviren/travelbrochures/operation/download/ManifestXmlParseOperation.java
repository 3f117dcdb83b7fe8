/*
 * Parses the content's manifest.xml from its root directory into a
 * DynamicContentManifestDescriptor, and skips all work when a manifest is already set. For content
 * that is not yet installed, it first reuses files from other stored versions of the same content,
 * matched by MD5. It blocks purging of each of those versions while it reads from it. For
 * html-index manifests, every resource is also exposed as a shared resource. Finally it stores the
 * descriptor on the content, so a later run does nothing.
 */
package com.cyviren.travelbrochures.operation.download;

import com.cyviren.travelbrochures.articlemodel.parser.DynamicContentManifestXmlReader;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.DynamicContent;
import com.cyviren.travelbrochures.model.vo.DynamicContentManifestDescriptor;
import com.cyviren.travelbrochures.model.vo.Resource;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationProgress;
import com.cyviren.travelbrochures.operation.purge.PurgeManager;
import com.cyviren.travelbrochures.utils.DatabaseUtils;
import com.cyviren.travelbrochures.utils.FileUtils;
import com.cyviren.travelbrochures.utils.factories.StreamFactory;

import java.io.File;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

/**
 * An operation that parses a manifest.xml into a DynamicContentManifestDescriptor object.
 */
public class ManifestXmlParseOperation extends Operation<OperationProgress> {
  private final DynamicContent _dynamicContent;
  private final FileUtils _fileUtils;
  private final DatabaseUtils _databaseUtils;
  private final StreamFactory _streamFactory;
  private final DynamicContentManifestXmlReader _dynamicContentManifestXmlReader;


  /**
   * Injected after construction and used only in the branch that copies from other versions.
   */
  @Inject PurgeManager _purgeManager;

  /**
   * Constructor
   * @param dynamicContent The instance of the {@link DynamicContent} that has a manifest.xml to parse
   */
  public ManifestXmlParseOperation(final DynamicContent dynamicContent, FileUtils fileUtils, DatabaseUtils databaseUtils, StreamFactory streamFactory, DynamicContentManifestXmlReader dynamicContentManifestXmlReader) {
    super(true);
    _isCancelable = true;
    _dynamicContent = dynamicContent;
    _fileUtils = fileUtils;
    _databaseUtils = databaseUtils;
    _streamFactory = streamFactory;
    _dynamicContentManifestXmlReader = dynamicContentManifestXmlReader;
  }

  @Override
  public void doWork() throws Throwable {
    DpsLog.i(DpsLogCategory.PERFORMANCE, "Manifest Parse:%s", DpsLog.getName(_dynamicContent) );
    //If the manifest has already been parsed, there's nothing to do.
    if(_dynamicContent.getManifest() == null) {
      final String basePath = _dynamicContent.getRoot().getAbsolutePath();
      DpsLog.d(DpsLogCategory.CONTENT_PROCESSING, "Beginning manifest parse for %s %s at path %s",
          _dynamicContent.getClass().getSimpleName(), _dynamicContent.getId(), basePath);

      // The path is the content root plus "manifest.xml", the file the download operation writes.
      final File manifestXmlFile = _fileUtils.createFile(basePath + File.separatorChar + "manifest.xml");
      final InputStream isManifestXml = _streamFactory.createFileInputStream(manifestXmlFile);
      final DynamicContentManifestDescriptor manifest = _dynamicContentManifestXmlReader.readManifestXml(isManifestXml);

      // Copying from other versions happens only for content that is not installed.
      if(!_dynamicContent.isInstalled()) {
        // Attempt to copy resources with matching MD5 from possible prior DynamicContent versions
        Collection<Resource> resources = manifest.resources.values();

        final List<DynamicContent> otherDynamicContents = _databaseUtils.getOtherVersionDynamicContent(_dynamicContent);
        if(!otherDynamicContents.isEmpty()) {
          DpsLog.d(DpsLogCategory.CONTENT_PROCESSING, "Found %d other versions of the dynamicContent to copy files from: %s",
              otherDynamicContents.size(), _dynamicContent.getId());
          boolean wasFileCopied = false;
          // The trim is one less than the manifest href's length; an href of 20 characters gives
          // 19. The source side computes the same value from each other version's own href.
          final int hrefDestinationFrontTrim = _dynamicContent.getManifestHref().length() - 1;
          for(DynamicContent otherDynamicContent : otherDynamicContents) {
            // Purge blocking is registered before any file of the other version is touched. The
            // finally block unregisters it even when reading or copying throws.
            _purgeManager.registerPurgeBlocker(otherDynamicContent, this, false);
            try {
              // Only versions whose manifest has been downloaded are used as copy sources.
              if(otherDynamicContent.isDownloaded(DynamicContent.DownloadPart.MANIFEST_XML)) {
                DpsLog.v(DpsLogCategory.CONTENT_PROCESSING,
                    "Other dynamicContent version %s has something downloaded. Checking for files to copy to new version. %s",
                    otherDynamicContent.getLocalStorageId(), _dynamicContent.getLocalStorageId());
                DynamicContentManifestDescriptor priorDescriptor = otherDynamicContent.getManifest();
                // The other version's cached descriptor is used when present; otherwise its
                // manifest.xml is parsed from its own root.
                if (priorDescriptor == null) {
                  final String otherBasePath = otherDynamicContent.getRoot().getAbsolutePath();
                  DpsLog.d(DpsLogCategory.CONTENT_PROCESSING,
                      "Beginning manifest json parse of old other version dynamicContent \"%s\" at path \"%s\"",
                      otherDynamicContent.getId(), otherBasePath);
                  final File otherManifestXmlFile = _fileUtils.createFile(otherBasePath + File.separatorChar + "manifest.xml");
                  final InputStream isOtherManifestXml = _streamFactory.createFileInputStream(otherManifestXmlFile);
                  priorDescriptor = _dynamicContentManifestXmlReader.readManifestXml(isOtherManifestXml);
                }
                final HashMap<String, Resource> priorResourceMap = new HashMap<>();
                // Resources are keyed by MD5. When two prior resources share an MD5, the later one
                // in iteration replaces the earlier.
                for (Resource priorResource : priorDescriptor.resources.values()) {
                  priorResourceMap.put(priorResource.md5, priorResource);
                }
                final int hrefSourceFrontTrim = otherDynamicContent.getManifestHref().length() - 1;
                // Because of the |=, a copy from any single version is enough for the size update
                // after the loop.
                wasFileCopied |= _fileUtils.copyMatchingResourcesBetweenPurgeables(otherDynamicContent, priorResourceMap, hrefSourceFrontTrim, _dynamicContent, resources, hrefDestinationFrontTrim);
              }
            } catch(Exception ex) {
              // A failure is logged and swallowed, so the remaining versions are still tried and
              // the parse still completes.
              DpsLog.e(DpsLogCategory.CONTENT_PROCESSING, ex, "Failed to copy files from dynamicContent \"%s\"", otherDynamicContent.getId());
            } finally {
              _purgeManager.unregisterPurgeBlocker(otherDynamicContent, this, false, false);
            }
          }
          if (wasFileCopied) {
              // The purgeable size is recomputed once, after all versions have been processed.
              _purgeManager.updatePurgeableSize(_dynamicContent);
          }
        } else {
          DpsLog.d(DpsLogCategory.CONTENT_PROCESSING, "Couldn't find any other versions of the dynamicContent to copy files from: %s", _dynamicContent.getId());
        }
      }
      if(manifest.isHtmlIndexType()) {
        Collection<Resource> resources = manifest.resources.values();
        // For html-index manifests, sharedResources holds every resource, in the order of the
        // map's values.
        manifest.sharedResources = resources.toArray(new Resource[resources.size()]);
      }
      // Once the manifest is set, getManifest() is non-null, so a later doWork skips the parse.
      _dynamicContent.setManifest(_key, this, manifest);

      DpsLog.d(DpsLogCategory.CONTENT_PROCESSING, "Completed manifest parse for %s %s at path %s",
          _dynamicContent.getClass().getSimpleName(), _dynamicContent.getId(), basePath);
      DpsLog.i(DpsLogCategory.PERFORMANCE, "Manifest Parse Done: %s", DpsLog.getName(_dynamicContent));
    }
  }


  @Override
  public String getThreadDescription() {
    return _dynamicContent.getId();
  }
}
