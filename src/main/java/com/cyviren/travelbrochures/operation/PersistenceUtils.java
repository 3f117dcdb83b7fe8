package com.cyviren.travelbrochures.operation;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Injectable persistence helper for operations, bound in ApplicationModule. No caller needs a
 * member of it yet.
 */
@Singleton
public class PersistenceUtils {

    @Inject
    public PersistenceUtils() {
    }
}
