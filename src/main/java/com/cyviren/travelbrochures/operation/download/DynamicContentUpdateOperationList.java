/*
 * Describes the refresh steps for one piece of dynamic content as OperationListItems, which the
 * OperationList base class obtains through getItems. Each item asks ArticleViewUtils whether its
 * step is needed and, if so, submits the matching refresh operation on the content or its
 * collection. Plain content gets only a metadata refresh. An Article gets the metadata refresh
 * followed by a collection entitlement refresh, an article product id refresh and an article
 * entitlement refresh, in that order. The ArticleViewUtils field is filled by the injection
 * adapter, so injection must happen before the items' checks run.
 */
package com.cyviren.travelbrochures.operation.download;

import com.cyviren.travelbrochures.collectionview.controller.ArticleViewUtils;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.Article;
import com.cyviren.travelbrochures.model.Collection;
import com.cyviren.travelbrochures.model.DynamicContent;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationList;
import com.cyviren.travelbrochures.operation.OperationProgress;

import java.io.FileNotFoundException;

import javax.inject.Inject;

public class DynamicContentUpdateOperationList extends OperationList {
    private final Collection _collection;
    private final DynamicContent _dynamicContent;

    /**
     * Assigned by the injection adapter after construction and null until then; every item's
     * needsToPerformOperation dereferences it.
     */
    @Inject ArticleViewUtils _articleViewUtils;

    /**
     * Only the article-specific items read the collection.
     */
    public DynamicContentUpdateOperationList(DynamicContent dynamicContent, Collection collection) {
        _collection = collection;
        _dynamicContent = dynamicContent;
    }

    @Override
    protected OperationListItem[] getItems() {
        // This metadata refresh is the first item in both the plain and the Article list.
        OperationListItem refresh = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                //request a metadata update of the article
                return _articleViewUtils.needsRefresh(_dynamicContent);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException, FileNotFoundException {
                DpsLog.d(DpsLogCategory.ARTICLE_UPDATE, "Updating article metadata for %s", _dynamicContent.getId());
                return _dynamicContent.refresh();
            }
        };

        OperationListItem[] items;

        // Any content that is not an Article gets a one-item list, so the three
        // entitlement-related items are built only for articles.
        if (!(_dynamicContent instanceof Article)) {
            items = new OperationListItem[]{refresh};
        } else {

            /*
                Article specific

                refresh the collection entitlements, then the article product ids and entitlements
             */
            OperationListItem refreshCollectionEntitlements = new OperationListItem() {
                @Override
                public boolean needsToPerformOperation() {
                    // The cast cannot fail here because this item is created only inside the
                    // Article branch.
                    return _articleViewUtils.needsSynchronousEntitlementRefresh(_collection, (Article) _dynamicContent);
                }

                @Override
                public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException, FileNotFoundException {
                    DpsLog.d(DpsLogCategory.ARTICLE_UPDATE, "Synchronously updating collection entitlements for %s", _collection.getId());
                    return _collection.refreshEntitlements();
                }
            };

            OperationListItem refreshArticleProductIds = new OperationListItem() {
                @Override
                public boolean needsToPerformOperation() {
                    // The step runs only when both the collection and the article report that they
                    // need an entitlement refresh; the entitlement item below uses the same
                    // condition.
                    return _articleViewUtils.needsEntitlementRefresh(_collection) && _articleViewUtils.needsEntitlementRefresh(_dynamicContent);
                }

                @Override
                public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException, FileNotFoundException {
                    DpsLog.d(DpsLogCategory.ARTICLE_UPDATE, "Synchronously updating article product ids for %s", _dynamicContent.getId());
                    return ((Article) _dynamicContent).refreshProductIds();
                }

                @Override
                public boolean isFailureTerminal() {
                    return false;
                }
            };

            OperationListItem refreshArticleEntitlements = new OperationListItem() {
                @Override
                public boolean needsToPerformOperation() {
                    // This condition is evaluated separately from the product id item's identical
                    // check when the list is run.
                    return _articleViewUtils.needsEntitlementRefresh(_collection) && _articleViewUtils.needsEntitlementRefresh(_dynamicContent);
                }

                @Override
                public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException, FileNotFoundException {
                    DpsLog.d(DpsLogCategory.ARTICLE_UPDATE, "Synchronously updating article entitlements for %s", _dynamicContent.getId());
                    return _dynamicContent.refreshEntitlements();
                }
            };
            // The array order is the execution order: metadata, then collection entitlements,
            // product ids, and finally article entitlements.
            items = new OperationListItem[]{refresh, refreshCollectionEntitlements, refreshArticleProductIds, refreshArticleEntitlements};
        }

        return items;
    }

    @Override
    public String getThreadDescription() {
        // The content id is used as the thread description.
        return _dynamicContent.getId();
    }
}
