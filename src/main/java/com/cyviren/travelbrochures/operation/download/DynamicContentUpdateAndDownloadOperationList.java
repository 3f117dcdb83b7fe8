/*
 * Makes sure one dynamic content item is current and then fully downloaded, as two ordered steps.
 * The first step refreshes the content's metadata when it is only a shell or is an article that
 * ArticleViewUtils says needs an update. The second step starts the download-and-parse bucket when
 * the content is missing, unparsed, or has a shared resource whose current version is not
 * installed. Both steps build their operations through the injected OperationFactory, so injection
 * must be complete before the items are run.
 */
package com.cyviren.travelbrochures.operation.download;

import com.cyviren.travelbrochures.collectionview.controller.ArticleViewUtils;
import com.cyviren.travelbrochures.model.Article;
import com.cyviren.travelbrochures.model.Collection;
import com.cyviren.travelbrochures.model.DynamicContent;
import com.cyviren.travelbrochures.model.joins.CollectionElement;
import com.cyviren.travelbrochures.model.joins.DynamicContentSharedResource;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationFactory;
import com.cyviren.travelbrochures.operation.OperationList;
import com.cyviren.travelbrochures.operation.OperationProgress;

import java.io.FileNotFoundException;
import java.util.List;

import javax.inject.Inject;

public class DynamicContentUpdateAndDownloadOperationList extends OperationList {

    @Inject ArticleViewUtils _articleViewUtils;

    @Inject OperationFactory _operationFactory;

    private final Collection _collection;

    private final CollectionElement _collectionElement;

    private final DynamicContent _dynamicContent;

    private final boolean _isPrefetch;

    public DynamicContentUpdateAndDownloadOperationList(final Collection collection,
            final CollectionElement collectionElement,
            final DynamicContent dynamicContent, boolean isPrefetch) {
        _collection = collection;
        _collectionElement = collectionElement;
        _dynamicContent = dynamicContent;
        _isPrefetch = isPrefetch;
    }

    @Override
    protected OperationListItem[] getItems() {
        OperationListItem update = new OperationListItem()
        {

            @Override
            public boolean needsToPerformOperation()
            {
                // A shell always triggers the update. An article is checked against its
                // collection, and any other non-shell content skips this step.
                return _dynamicContent.isShell() ||
                        (_dynamicContent instanceof Article &&
                        _articleViewUtils.needsUpdateOperation((Article) _dynamicContent,
                                _collection));
            }

            @Override
            public Operation<OperationProgress> submitOperation()
                    throws Operation.DoubleStartException, FileNotFoundException
            {
                Operation op =
                        _operationFactory.createDynamicContentUpdateOperationList(_dynamicContent,
                                _collection);
                op.start();
                return op;
            }
        };

        OperationListItem downloadAndParse = new OperationListItem()
        {

            @Override
            public boolean needsToPerformOperation()
            {
                // Prefetching is skipped for content that is not entitled.
                if (_isPrefetch && !_dynamicContent.isEntitled())
                {
                    return false;
                }

                // Installed and parsed content still needs work if any shared resource is missing.
                if (_dynamicContent.isInstalled() && _dynamicContent.isParsed())
                {
                    List<DynamicContentSharedResource> contentSharedResources =
                            _dynamicContent.getSharedResources();
                    for (DynamicContentSharedResource contentSharedResource : contentSharedResources)
                    {
                        // Only the current version of each shared resource is checked, not the
                        // latest. For example, with two shared resources where one current version
                        // is not installed, this returns true and the bucket runs.
                        if (!contentSharedResource.getSharedResource().getCurrent().isInstalled())
                        {
                            return true;
                        }
                    }
                    return false;
                }

                // Content that is not installed, or installed but not parsed, always needs the
                // bucket.
                return true;
            }

            @Override
            public Operation<OperationProgress> submitOperation()
                    throws Operation.DoubleStartException, FileNotFoundException
            {
                Operation op =
                        _operationFactory.createDynamicContentDownloadAndParseOperationBucket(
                                _dynamicContent, _collectionElement, _isPrefetch);
                op.start();
                return op;
            }
        };

        // Update comes first so that the download step checks the content state after any update
        // has been applied.
        return new OperationListItem[] {
                update,
                downloadAndParse
        };
    }
}
