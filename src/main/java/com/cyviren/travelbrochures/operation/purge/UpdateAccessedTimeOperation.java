/*
 * PurgeManager creates and resumes one of these with System.currentTimeMillis() whenever a blocker
 * is registered or unregistered with updateAccessedTime set.
 */
package com.cyviren.travelbrochures.operation.purge;

import com.cyviren.travelbrochures.model.Purgeable;
import com.cyviren.travelbrochures.operation.Operation;

/**
 * Records when a purgeable was last used, so that the least recently used are purged first.
 */
public class UpdateAccessedTimeOperation extends Operation<Void> {

    private final Purgeable _purgeable;
    private final long _accessedTime;

    public UpdateAccessedTimeOperation(Purgeable purgeable, long accessedTime) {
        super(false);
        _purgeable = purgeable;
        _accessedTime = accessedTime;
    }

    @Override
    protected void doWork() throws Throwable {
        // Nothing is persisted when the time is unchanged, so two updates carrying the same
        // millisecond write only once.
        if (_purgeable.getLastAccessedTime() != _accessedTime) {
            _purgeable.setLastAccessedTime(_accessedTime);
            _purgeable.persist();
        }
    }

    @Override
    public String getThreadDescription() {
        return _purgeable.getId();
    }
}
