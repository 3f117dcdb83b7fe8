/*
 * Runs an entity update check on a collection reference, then runs two steps in order on the
 * reference's current version. The first is the bucket that starts update checks for the shared
 * resources of its loaded dynamic content. The second downloads new versions for installed content
 * and moves its references to them. The order matters, since the second step acts on what the
 * first marks.
 */
package com.cyviren.travelbrochures.operation.update;

import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.FilteredCollection;
import com.cyviren.travelbrochures.model.joins.UnversionedReference;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationFactory;

import javax.inject.Inject;

/**
 * Looks for a newer version of a collection (fetching it again also brings a changed visibility),
 * then for newer versions of the shared resources its loaded content uses: they are marked to
 * look for an update, and installed content gets the new versions.
 */
public class CollectionUpdateCheckOperation extends EntityUpdateCheckOperation {

    @Inject
    OperationFactory _operationFactory;

    private final UnversionedReference<FilteredCollection> _collection;
    private final boolean _isTopLevelCollection;
    private final boolean _forceVisibilityCheck;

    public CollectionUpdateCheckOperation(UnversionedReference<FilteredCollection> collection, boolean isTopLevelCollection,
                                          boolean forceVisibilityCheck) {
        super(collection);
        _collection = collection;
        _isTopLevelCollection = isTopLevelCollection;
        _forceVisibilityCheck = forceVisibilityCheck;
    }

    @Override
    protected void doWork() throws Throwable {
        DpsLog.d(DpsLogCategory.CONTENT_UPDATE, "Checking collection %s for updates (top level: %b, visibility: %b)",
                _collection.getEntityId(), _isTopLevelCollection, _forceVisibilityCheck);
        super.doWork();
        // The auto visibility flag is cleared only on a forced check, as the fetch in super.doWork
        // has already brought the visibility.
        if (_forceVisibilityCheck && _collection.shouldTryAutoVisibilityUpdate()) {
            _collection.setTryAutoVisibilityUpdate(false);
            _collection.persist();
        }

        FilteredCollection current = _collection.getCurrent();
        // Without a current version there is no content to look through, so both shared resource
        // steps are skipped.
        if (current == null) {
            return;
        }
        checkForInterruption();
        Operation<?> mark = _operationFactory.createCollectionSharedResourceUpdateCheckOperationBucket(current);
        mark.start();
        runAndWait(mark);
        // Checking for interruption between the steps lets a cancel stop the work before the next
        // step starts.
        checkForInterruption();
        Operation<?> update = _operationFactory.createCollectionSharedResourceUpdateCheckOperation(current);
        update.start();
        runAndWait(update);
    }
}
