/*
 * Receives callbacks for every activity and keeps a weak reference to the latest one started or
 * resumed. Resume and pause are forwarded to the analytics tracker, and resume then dispatches the
 * resumed signal. Every read or replacement of the reference happens under this instance's lock.
 */
package com.cyviren.travelbrochures.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.cyviren.travelbrochures.analytics.AnalyticsTracker;
import com.cyviren.travelbrochures.signal.Signal;
import com.cyviren.travelbrochures.signal.SignalFactory;

import java.lang.ref.WeakReference;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Follows the app's activities (MainApplication registers it): knows the current one, signals
 * each resume, and tells the analytics library when the app comes to or leaves the foreground.
 */
@Singleton
public class ActivityLifecycleService implements Application.ActivityLifecycleCallbacks {
    private final SignalFactory.SignalImpl<Activity> _activityResumedSignal;
    private final AnalyticsTracker _analyticsTracker;
    /**
     * Weak so that this singleton does not keep a finished activity in memory. It starts empty, so
     * getCurrentActivity returns null before any activity starts.
     */
    private WeakReference<Activity> _currentActivity = new WeakReference<Activity>(null);

    @Inject
    public ActivityLifecycleService(SignalFactory signalFactory, AnalyticsTracker analyticsTracker) {
        _activityResumedSignal = signalFactory.createSignal();
        _analyticsTracker = analyticsTracker;
    }

    public Signal<Activity> getActivityResumedSignal() {
        return _activityResumedSignal;
    }

    /** The resumed activity, else the last one started; null if none is left. */
    public synchronized Activity getCurrentActivity() {
        return _currentActivity.get();
    }

    private synchronized void setCurrentActivity(Activity activity) {
        _currentActivity = new WeakReference<Activity>(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Also set on start, so an activity that is visible but not yet resumed already counts as
        // current.
        setCurrentActivity(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Set before the signal is dispatched, so listeners that call getCurrentActivity see the
        // resumed activity.
        setCurrentActivity(activity);
        _analyticsTracker.onActivityResume(activity);
        _activityResumedSignal.dispatch(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        _analyticsTracker.onActivityPause();
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Check and reset share one lock so a newer activity set between them is not cleared. For
        // example, if A starts, then B starts, and then A is destroyed, B stays current.
        synchronized (this) {
            if (_currentActivity.get() == activity) {
                _currentActivity = new WeakReference<Activity>(null);
            }
        }
    }
}
