package com.cyviren.travelbrochures.library.settings;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.chrome.ChromeCustomization;
import com.cyviren.travelbrochures.chrome.ChromeStyleDescriptor;
import com.cyviren.travelbrochures.chrome.ChromeTextView;
import com.cyviren.travelbrochures.chrome.ChromeViewType;
import com.cyviren.travelbrochures.utils.DeviceUtils;
import com.cyviren.travelbrochures.utils.DpsActivity;
import com.cyviren.travelbrochures.utils.FontUtils;

import javax.inject.Inject;

/**
 * The settings screen: an action bar with an up arrow over {@link SettingsFragment}. It is an
 * AppCompat activity because the fragment's checkbox rows are AppCompat checkboxes.
 */
public class SettingsActivity extends DpsActivity {
    private static final String FRAGMENT_TAG = "settingsFragment";

    @Inject ChromeCustomization _chromeCustomization;
    @Inject DeviceUtils _deviceUtils;
    @Inject FontUtils _fontUtils;

    public SettingsActivity() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            ChromeStyleDescriptor navigationStyle = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.NAVIGATION_BAR_STYLE);
            if (navigationStyle != null) {
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
                if (navigationStyle.backgroundColor != null) {
                    actionBar.setBackgroundDrawable(new ColorDrawable(navigationStyle.backgroundColor));
                }
                final ChromeTextView titleView = new ChromeTextView(this);
                titleView.setText(R.string.settings);
                titleView.setCustomStyle(navigationStyle, _fontUtils);
                actionBar.setCustomView(titleView);

                Drawable backArrow = _chromeCustomization.getCustomDrawable(ChromeViewType.NAVIGATION_BAR_STYLE, R.drawable.ic_action_back_white, false);
                if (backArrow != null) {
                    actionBar.setHomeAsUpIndicator(backArrow);
                }
            } else {
                actionBar.setTitle(R.string.settings);
            }
        }

        _deviceUtils.setOrientation(this);

        ChromeStyleDescriptor settingsStyle = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.SETTINGS);
        if (settingsStyle != null && settingsStyle.backgroundColor != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(settingsStyle.backgroundColor));
        }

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
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
