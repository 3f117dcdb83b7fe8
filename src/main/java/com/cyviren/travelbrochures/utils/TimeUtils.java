package com.cyviren.travelbrochures.utils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Injectable time helper bound in ApplicationModule. No caller needs a member of it yet.
 */
@Singleton
public class TimeUtils {

    @Inject
    public TimeUtils() {
    }
}
