package com.cyviren.travelbrochures.utils.performance;

import android.os.Looper;

import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;

/**
 * Catches slow work (database access) done on the main thread. It does not stop the work; it logs
 * a warning with the stack of the caller so the call site can be found.
 */
public final class DpsUIThreadCatcher {

    private DpsUIThreadCatcher() {
    }

    /**
     * Logs a warning when called on the main thread. Returns true in that case.
     */
    public static boolean catchMeIfYouCan() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return false;
        }
        DpsLog.w(DpsLogCategory.PERFORMANCE, new Throwable("Called on the UI thread"),
                "Blocking work on the UI thread");
        return true;
    }
}
