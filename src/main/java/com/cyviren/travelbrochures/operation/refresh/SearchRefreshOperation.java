/*
 * Refreshes a search Collection, adding a result check to the collection refresh. After the parent
 * updates dependencies, an empty result set is recorded in analytics and aborts the refresh with
 * an exception. Otherwise the descriptor is marked as a search and tagged with the collection's
 * keyword before the base class applies it.
 */
package com.cyviren.travelbrochures.operation.refresh;

import com.cyviren.travelbrochures.ViewerExceptionCode;
import com.cyviren.travelbrochures.analytics.CollectionEvents;
import com.cyviren.travelbrochures.analytics.SearchEvents;
import com.cyviren.travelbrochures.model.Collection;
import com.cyviren.travelbrochures.model.vo.CollectionDescriptor;
import com.cyviren.travelbrochures.model.vo.EntityDescriptor;
import com.cyviren.travelbrochures.operation.exceptions.ModelObjectException;

/**
 * Refresh operation for Search Collections
 */
public class SearchRefreshOperation extends CollectionRefreshOperation {
    private final Collection _collection;

    /**
     * These analytics trackers come from the constructor, not from injection.
     */
    private SearchEvents _searchEvents;
    private CollectionEvents _collectionEvents;
    /**
     * Initialize a new Search Collection Operation
     * @param collection Search Collection to refresh
     * @param searchEvents Search Analytics Tracking info
     * @param collectionEvents Collection Analytics Tracking info
     */
    public SearchRefreshOperation(Collection collection, final SearchEvents searchEvents, final CollectionEvents collectionEvents) {
        super(collection);
        _collection = collection;
        _searchEvents = searchEvents;
        _collectionEvents = collectionEvents;
    }

    @Override
    protected void processDependencies(EntityDescriptor newDesc) throws Throwable {
        // The parent's dependency update runs first, even when the search turns out to have no
        // results.
        super.processDependencies(newDesc);
        // A count of zero or less counts as no results; the check reads
        // elements.totalNumberOfItems, not the length of any list.
        if (((CollectionDescriptor) newDesc).elements.totalNumberOfItems <= 0) {
            _searchEvents.trackEmptySearchViewResults();
            _collectionEvents.clearCachedCollectionMetrics();
            // The exception is thrown before the base class applies the descriptor, so the stored
            // collection is not updated with the empty result.
            throw new ModelObjectException(ViewerExceptionCode.SEARCH_COLLECTION_NO_RESULTS, "Elements list contain zero results", null);
        } else {
            ((CollectionDescriptor) newDesc).isSearch = true;
            ((CollectionDescriptor) newDesc).searchKeyword = _collection.getSearchKeyword();
        }
    }

}
