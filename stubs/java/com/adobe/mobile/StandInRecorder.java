// Stand-in for the maker's com.adobe.mobile analytics library (not fetched): keeps, in memory, every
// call the app makes to the stand-in Analytics, Config and Visitor classes, so a run or a test can read them.
package com.adobe.mobile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class StandInRecorder {
    /** One recorded call: the library method and the arguments it was given. */
    public static final class Call {
        public final String method;
        public final List<Object> args;

        Call(String method, Object... args) {
            this.method = method;
            this.args = Collections.unmodifiableList(new ArrayList<Object>(Arrays.asList(args)));
        }

        @Override
        public String toString() {
            return method + args;
        }
    }

    private static final List<Call> _calls = new ArrayList<Call>();

    private StandInRecorder() {
    }

    static void record(String method, Object... args) {
        synchronized (_calls) {
            _calls.add(new Call(method, args));
        }
    }

    /** A copy of the calls recorded so far, oldest first. */
    public static List<Call> getCalls() {
        synchronized (_calls) {
            return new ArrayList<Call>(_calls);
        }
    }

    public static void clear() {
        synchronized (_calls) {
            _calls.clear();
        }
    }
}
