/*
 * Refreshes a Collection by reusing the generic entity refresh and adding one step. After the
 * server descriptor is parsed, and before the base class applies it, the injected helper updates
 * the collection's dependencies.
 */
package com.cyviren.travelbrochures.operation.refresh;

import com.cyviren.travelbrochures.model.Collection;
import com.cyviren.travelbrochures.model.vo.CollectionDescriptor;
import com.cyviren.travelbrochures.model.vo.EntityDescriptor;
import com.cyviren.travelbrochures.operation.helpers.CollectionDependencyHelper;

import javax.inject.Inject;

/**
 * Background operation for the refresh of Collections.
 */
public class CollectionRefreshOperation extends EntityRefreshOperation {

    @Inject
    CollectionDependencyHelper _helper;

    private final Collection _collection;
    /**
     * Initialize a new Collection Refresh operation
     * @param collection Collection to refresh
     */
    public CollectionRefreshOperation(Collection collection) {
        super(collection);
        _collection = collection;
    }

    @Override
    protected void processDependencies(EntityDescriptor newDesc) throws Throwable {
        
        // The cast assumes that refreshing a Collection yields a CollectionDescriptor; any other
        // descriptor type throws ClassCastException and fails the refresh.
        CollectionDescriptor descriptor = (CollectionDescriptor) newDesc;
      // The last argument is true when the response carried no content visibility map, either
      // because the response object is null or its map is null; the middle argument is always
      // false here.
      _helper.updateDependencies(descriptor, false, (descriptor.contentVisibilityResponse == null || descriptor.contentVisibilityResponse.contentVisibilityMap== null));
    }
}
