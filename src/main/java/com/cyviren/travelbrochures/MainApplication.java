package com.cyviren.travelbrochures;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.cyviren.travelbrochures.analytics.AnalyticsTracker;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.Publication;
import com.cyviren.travelbrochures.model.joins.UnversionedReference;
import com.cyviren.travelbrochures.utils.ActivityLifecycleService;

import dagger.ObjectGraph;

/**
 * The application object. It builds the Dagger graph from {@link ApplicationModule}, injects the
 * statics and holds the application-wide state the static accessors below hand out.
 */
public class MainApplication extends Application {
    private static MainApplication _application;
    private static Context _appContext;
    private static UnversionedReference<Publication> _publication;
    private static boolean _isFirstActivityLaunch = true;
    private static boolean _isPreflight = false;

    /** The system property that starts the app in preflight mode when it is "true". */
    public static final String PREFLIGHT_PROPERTY = "travelbrochures.preflight";

    private ObjectGraph _applicationGraph;
    private ActivityLifecycleService _activityLifecycleService;

    @Override
    public void onCreate() {
        super.onCreate();

        // The statics come first: ApplicationModule's providers read getAppContext(), and the
        // graph is stored before injectStatics() because static injection may already request
        // bindings (the open helper) that call getApplicationGraph().
        _application = this;
        _appContext = getApplicationContext();
        _publication = null;
        _isFirstActivityLaunch = true;
        _isPreflight = Boolean.getBoolean(PREFLIGHT_PROPERTY);

        _applicationGraph = ObjectGraph.create(new ApplicationModule(this));
        _applicationGraph.injectStatics();

        _activityLifecycleService = _applicationGraph.get(ActivityLifecycleService.class);
        registerActivityLifecycleCallbacks(_activityLifecycleService);

        _applicationGraph.get(AnalyticsTracker.class).trackApplicationLaunched(this);

        DpsLog.d(DpsLogCategory.ACTIVITY, "Application created (preflight: %s, tablet: %s)", isPreflight(), isTablet());
    }

    public ObjectGraph getApplicationGraph() {
        return _applicationGraph;
    }

    public static MainApplication getApplication() {
        return _application;
    }

    public static Context getAppContext() {
        return _appContext;
    }

    /** The activity currently resumed, or the last one started if none is resumed; null before any. */
    public static Activity getCurrentActivity() {
        return _application == null || _application._activityLifecycleService == null
                ? null : _application._activityLifecycleService.getCurrentActivity();
    }

    /**
     * True in preflight (previewer) mode. The same build runs either mode: the mode is chosen when
     * the process starts, by the system property "travelbrochures.preflight" set to true.
     */
    public static boolean isPreflight() {
        return _isPreflight;
    }

    /** The system property that turns on performance mode (timings and the performance menu) when it is "true". */
    public static final String PERFORMANCE_PROPERTY = "travelbrochures.performance";

    /** True in performance mode: the system property "travelbrochures.performance" is true. */
    public static boolean isPerformance() {
        return Boolean.getBoolean(PERFORMANCE_PROPERTY);
    }

    /** A device whose smallest width is at least 600dp counts as a tablet. */
    public static boolean isTablet() {
        return _appContext != null
                && _appContext.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static String getResourceString(int resId) {
        return _appContext.getResources().getString(resId);
    }

    /** The publication being shown. */
    public static UnversionedReference<Publication> getPublication() {
        return _publication;
    }

    public static void setPublication(UnversionedReference<Publication> publication) {
        _publication = publication;
    }

    public static boolean getIsFirstActivityLaunch() {
        return _isFirstActivityLaunch;
    }

    public static void setIsFirstActivityLaunch(boolean isFirstActivityLaunch) {
        _isFirstActivityLaunch = isFirstActivityLaunch;
    }
}
