package com.cyviren.travelbrochures.operation.update;

import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.FilteredCollection;
import com.cyviren.travelbrochures.model.joins.UnversionedReference;

/**
 * Asks again which elements of a collection the reader may see (after a sign-in change): the
 * collection is fetched again, and a differently filtered version becomes the reference's latest.
 * Clears the reference's visibility-update mark.
 */
public class CollectionVisibilityCheckOperation extends EntityUpdateCheckOperation {

    private final UnversionedReference<FilteredCollection> _collection;

    public CollectionVisibilityCheckOperation(UnversionedReference<FilteredCollection> collection) {
        super(collection);
        _collection = collection;
    }

    @Override
    protected void doWork() throws Throwable {
        DpsLog.d(DpsLogCategory.CONTENT_UPDATE, "Checking the visibility of %s", _collection.getEntityId());
        super.doWork();
        if (_collection.shouldTryAutoVisibilityUpdate()) {
            _collection.setTryAutoVisibilityUpdate(false);
            _collection.persist();
        }
    }
}
