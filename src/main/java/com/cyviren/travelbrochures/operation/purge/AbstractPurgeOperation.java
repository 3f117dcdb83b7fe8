package com.cyviren.travelbrochures.operation.purge;

import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.Purgeable;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.utils.FileUtils;

import java.io.IOException;

import javax.inject.Inject;

/**
 * Deletes a purgeable's files (root and temp root) and makes it forget that they were
 * downloaded. Fails without deleting anything while something blocks the purgeable.
 */
public abstract class AbstractPurgeOperation extends Operation<Void> {

    @Inject
    PurgeManager _purgeManager;

    @Inject
    FileUtils _fileUtils;

    protected final Purgeable _purgeable;

    protected AbstractPurgeOperation(Purgeable purgeable) {
        super(false);
        _purgeable = purgeable;
    }

    /**
     * Resets the purgeable's record of downloaded files, with _key.
     */
    protected abstract void clearDownloadState();

    @Override
    protected void doWork() throws Throwable {
        if (_purgeManager.isPurgeBlocked(_purgeable)) {
            throw new IllegalStateException("Purgeable is in use: " + _purgeable.getId());
        }
        DpsLog.d(DpsLogCategory.MODEL, "Purging %s", _purgeable.getId());
        clearDownloadState();
        _purgeable.setSize(0);
        _purgeable.persist();
        boolean deleted = _fileUtils.delete(_purgeable.getRoot());
        deleted &= _fileUtils.delete(_purgeable.getTempRoot());
        if (!deleted) {
            throw new IOException("Could not delete all files of " + _purgeable.getId());
        }
    }

    @Override
    public String getThreadDescription() {
        return _purgeable.getId();
    }
}
