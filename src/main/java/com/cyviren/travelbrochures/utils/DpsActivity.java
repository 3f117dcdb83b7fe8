package com.cyviren.travelbrochures.utils;

import android.support.v7.app.AppCompatActivity;

/** Base of the viewer's activities. It knows whether the activity is stopped. */
public class DpsActivity extends AppCompatActivity {
    private boolean _isActivityStopped = true;

    @Override
    protected void onStart() {
        super.onStart();
        _isActivityStopped = false;
    }

    @Override
    protected void onStop() {
        _isActivityStopped = true;
        super.onStop();
    }

    /** True before the first start and after each stop. */
    public boolean isActivityStopped() {
        return _isActivityStopped;
    }
}
