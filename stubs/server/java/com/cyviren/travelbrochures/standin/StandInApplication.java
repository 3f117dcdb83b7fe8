// Test host only: MainApplication as Robolectric creates it for each test. On a device the process
// starts with an empty memory; in one test JVM the app is created again and again, so the state a
// previous test's app left in statics is dropped first: OrmLite's shared open helper (it would keep
// the previous test's database open), the DAOs the model classes keep, and Glide (built with the
// previous app's HTTP client and settings). Work the previous app still runs (a card's prefetch,
// say) would write into the new database through the model classes' static DAOs, so it may end
// first (for a few seconds at the most).
package com.cyviren.travelbrochures.standin;

import com.bumptech.glide.Glide;
import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;
import com.cyviren.travelbrochures.utils.concurrent.NetworkExecutor;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.DaoManager;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

public class StandInApplication extends MainApplication {
    private static final long PREVIOUS_WORK_MILLIS = 10000;

    @Override
    public void onCreate() {
        try {
            awaitPreviousWork();
            field(OpenHelperManager.class, "helper").set(null, null);
            field(OpenHelperManager.class, "instanceCount").set(null, 0);
            field(Glide.class, "glide").set(null, null);
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        DaoManager.clearCache();
        StartedApp.forgetDaos();
        super.onCreate();
    }

    private static void awaitPreviousWork() throws ReflectiveOperationException, InterruptedException {
        MainApplication previous = MainApplication.getApplication();
        if (previous == null) {
            return;
        }
        ThreadPoolExecutor[] executors = {
                (ThreadPoolExecutor) field(Operation.class, "DEFAULT_EXECUTOR").get(null),
                (ThreadPoolExecutor) field(BackgroundExecutor.class, "_executor").get(
                        previous.getApplicationGraph().get(BackgroundExecutor.class)),
                (ThreadPoolExecutor) field(NetworkExecutor.class, "_executor").get(
                        previous.getApplicationGraph().get(NetworkExecutor.class))};
        long end = System.currentTimeMillis() + PREVIOUS_WORK_MILLIS;
        while (isActive(executors) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    private static boolean isActive(ThreadPoolExecutor[] executors) {
        for (ThreadPoolExecutor executor : executors) {
            if (executor.getActiveCount() > 0) {
                return true;
            }
        }
        return false;
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
