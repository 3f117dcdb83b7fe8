package com.cyviren.travelbrochures.debug.log;

import android.util.Log;

import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * Logging front end. Messages are String.format patterns; the tag is "Dps." plus the category.
 */
public final class DpsLog {

    private static final String TAG_PREFIX = "Dps.";

    private DpsLog() {
    }

    public static void v(DpsLogCategory category, String format, Object... args) {
        log(Log.VERBOSE, category, null, format, args);
    }

    public static void d(DpsLogCategory category, String format, Object... args) {
        log(Log.DEBUG, category, null, format, args);
    }

    public static void i(DpsLogCategory category, String format, Object... args) {
        log(Log.INFO, category, null, format, args);
    }

    public static void w(DpsLogCategory category, String format, Object... args) {
        log(Log.WARN, category, null, format, args);
    }

    public static void w(DpsLogCategory category, Throwable throwable, String format, Object... args) {
        log(Log.WARN, category, throwable, format, args);
    }

    public static void e(DpsLogCategory category, String format, Object... args) {
        log(Log.ERROR, category, null, format, args);
    }

    /**
     * For calls that pass the throwable after the message; the throwable is also offered as a
     * format argument, so a "%s" in the message still shows it.
     */
    public static void e(DpsLogCategory category, String format, Throwable throwable) {
        log(Log.ERROR, category, throwable, format, throwable);
    }

    public static void e(DpsLogCategory category, Throwable throwable, String format, Object... args) {
        log(Log.ERROR, category, throwable, format, args);
    }

    public static void e(DpsLogCategory category, Throwable throwable) {
        log(Log.ERROR, category, throwable, String.valueOf(throwable));
    }

    /**
     * A condition that should never happen. Logged at ASSERT priority; unlike Log.wtf it never
     * ends the process.
     */
    public static void wtf(DpsLogCategory category, String format, Object... args) {
        log(Log.ASSERT, category, new Throwable("What a terrible failure"), format, args);
    }

    /**
     * The text used for an entity (or any object) in log lines.
     */
    public static String getName(Object entity) {
        return entity == null ? "null" : entity.toString();
    }

    private static void log(int priority, DpsLogCategory category, Throwable throwable, String format, Object... args) {
        String message = format(format, args);
        if (throwable != null) {
            message = message + '\n' + Log.getStackTraceString(throwable);
        }
        Log.println(priority, TAG_PREFIX + category.name(), message);
    }

    static String format(String format, Object... args) {
        if (format == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return format;
        }
        try {
            return String.format(Locale.US, format, args);
        } catch (IllegalFormatException e) {
            // A bad pattern must not break the caller; keep the raw text and the arguments.
            return format + " " + Arrays.toString(args);
        }
    }
}
