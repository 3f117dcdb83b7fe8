/*
 * Shows SettingsFragment full-screen under an action bar whose up arrow acts like Back. Injection
 * runs in the constructor, before onCreate, so _deviceUtils is set when onCreate applies the
 * screen orientation.
 */
package com.cyviren.travelbrochures.library.settings;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.utils.DeviceUtils;
import com.cyviren.travelbrochures.utils.DpsActivity;

import javax.inject.Inject;

/**
 * The settings screen: an action bar with an up arrow over {@link SettingsFragment}. It is an
 * AppCompat activity because the fragment's checkbox rows are AppCompat checkboxes.
 */
public class SettingsActivity extends DpsActivity {
    private static final String FRAGMENT_TAG = "settingsFragment";

    @Inject DeviceUtils _deviceUtils;

    public SettingsActivity() {
        // Needs the application graph to be built before the system constructs this activity.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.settings);
        }

        _deviceUtils.setOrientation(this);

        // After a configuration change the fragment manager restores the fragment under its tag,
        // so adding it only when absent avoids a second copy on top.
        if (getFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment(), FRAGMENT_TAG)
                    .commit();
        }
    }

    /** The up arrow behaves like Back. */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            // Returning true marks the item as handled so it is not passed on.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
