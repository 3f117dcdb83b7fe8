// Test host only: MainApplication as Robolectric creates it for each test. On a device the process
// starts with an empty memory; in one test JVM the app is created again and again, so the state a
// previous test's app left in statics is dropped first: OrmLite's shared open helper (it would keep
// the previous test's database open), the DAOs the model classes keep, and Glide (built with the
// previous app's HTTP client and settings).
package com.cyviren.travelbrochures.standin;

import com.bumptech.glide.Glide;
import com.cyviren.travelbrochures.MainApplication;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.DaoManager;

import java.lang.reflect.Field;

public class StandInApplication extends MainApplication {
    @Override
    public void onCreate() {
        try {
            Field helper = OpenHelperManager.class.getDeclaredField("helper");
            helper.setAccessible(true);
            helper.set(null, null);
            Field count = OpenHelperManager.class.getDeclaredField("instanceCount");
            count.setAccessible(true);
            count.set(null, 0);
            Field glide = Glide.class.getDeclaredField("glide");
            glide.setAccessible(true);
            glide.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        DaoManager.clearCache();
        StartedApp.forgetDaos();
        super.onCreate();
    }
}
