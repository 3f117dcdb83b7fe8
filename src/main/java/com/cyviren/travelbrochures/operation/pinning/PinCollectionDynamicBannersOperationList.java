/*
 * Turns every DynamicBanner element in a collection's chunks into one operation-list item. Each
 * item checks, at the time it is evaluated, whether the banner still needs its manifest updated or
 * any shared resource downloaded. If so, it starts a dynamic-content update-and-download operation
 * from the factory. _operationFactory and _sharedResourceUtils are injected after construction and
 * are read only inside the items, so injection must be complete before the items are evaluated or
 * submitted.
 */
package com.cyviren.travelbrochures.operation.pinning;

import com.cyviren.travelbrochures.model.Collection;
import com.cyviren.travelbrochures.model.ContentElement;
import com.cyviren.travelbrochures.model.DynamicBanner;
import com.cyviren.travelbrochures.model.SharedResource;
import com.cyviren.travelbrochures.model.joins.CollectionElement;
import com.cyviren.travelbrochures.model.joins.DynamicContentSharedResource;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationFactory;
import com.cyviren.travelbrochures.operation.OperationList;
import com.cyviren.travelbrochures.operation.OperationProgress;
import com.cyviren.travelbrochures.signal.collection.ISignalingPagedChunk;
import com.cyviren.travelbrochures.utils.SharedResourceUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class PinCollectionDynamicBannersOperationList extends OperationList
{
    private final Collection _collection;

    @Inject
    OperationFactory _operationFactory;
    @Inject
    SharedResourceUtils _sharedResourceUtils;

    public PinCollectionDynamicBannersOperationList(final Collection collection)
    {
        _collection = collection;
    }

    @Override
    protected OperationListItem[] getItems()
    {
        List<OperationListItem> itemList = new ArrayList<OperationListItem>();
        // Only the chunks returned at this moment are walked, so the set of items is fixed when
        // getItems is called.
        List<ISignalingPagedChunk> chunks = _collection.getChunks().getChunks();
        for (ISignalingPagedChunk chunk : chunks)
        {
            List<CollectionElement> collectionElements = chunk.getElementsClone();
            for (final CollectionElement collectionElement : collectionElements)
            {
                ContentElement contentElement = collectionElement.getContentElement();
                // Elements whose content is not a DynamicBanner produce no item, and a null
                // content element fails instanceof and is skipped as well.
                if (contentElement instanceof DynamicBanner)
                {
                    final DynamicBanner banner = (DynamicBanner)contentElement;

                    itemList.add(new OperationListItem()
                    {
                        @Override
                        public boolean needsToPerformOperation()
                        {
                            // The item is skipped only when the banner is installed, its manifest
                            // needs no update and the latest version of every shared resource is
                            // installed. For example, an installed banner with an unchanged
                            // manifest and three resources, one of them with an uninstalled latest
                            // version, still returns true. With an empty resource map the loop
                            // finds nothing, so the item returns false.
                            boolean needed = true;
                            if (banner.isInstalled() && !_sharedResourceUtils.shouldUpdateManifestJson(banner))
                            {
                                boolean isSharedResourceNotInstalledFound = false;
                                for (DynamicContentSharedResource resource : banner.getManifestJson().sharedResourcesMap.values())
                                {
                                    SharedResource latest = resource.getSharedResource().getLatest();
                                    if (!latest.isInstalled())
                                    {
                                        isSharedResourceNotInstalledFound = true;
                                        break;
                                    }
                                }

                                if (!isSharedResourceNotInstalledFound)
                                {
                                    needed = false;
                                }
                            }
                            return needed;
                        }

                        @Override
                        public Operation<OperationProgress> submitOperation() throws Exception
                        {
                            // The collection and the element are passed along with the banner, and
                            // the operation is started here, so the caller receives one that is
                            // already running.
                            Operation op = _operationFactory.createDynamicContentUpdateAndDownloadOperationList(_collection, collectionElement, banner, false);
                            op.start();
                            return op;
                        }
                    });
                }
            }
        }

        // The list is copied into an array of the same length, and a collection with no banners
        // yields an empty array.
        OperationListItem[] items = new OperationListItem[itemList.size()];
        for (int i = 0; i < items.length; ++i)
        {
            items[i] = itemList.get(i);
        }

        return items;
    }

    @Override
    public String getThreadDescription()
    {
        // The collection id serves as the thread description.
        return _collection.getId();
    }
}
