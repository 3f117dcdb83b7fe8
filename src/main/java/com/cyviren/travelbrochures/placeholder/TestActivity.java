/*
 * Hosts one developer fragment at a time in the test container, always under the same tag. The
 * options menu swaps in the settings, download or SD card screen, and unknown items go to the
 * default handling.
 */
package com.cyviren.travelbrochures.placeholder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.utils.DpsActivity;

/**
 * Developer screen: test settings, with the download test and the SD card browser in its menu.
 */
public class TestActivity extends DpsActivity {

    private static final String FRAGMENT_TAG = "TestFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        setTitle(R.string.test_activity_title);
        // After recreation, the fragment manager restores whichever fragment was last shown under
        // this tag. The settings fragment is therefore added only on first creation, and a
        // rotation keeps the screen the user had picked.
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null) {
            show(new TestSettingsFragment());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.test_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.test_menu_settings) {
            show(new TestSettingsFragment());
            return true;
        } else if (item.getItemId() == R.id.test_menu_download) {
            show(new TestDpsDownloadTaskFragment());
            return true;
        } else if (item.getItemId() == R.id.test_menu_sdcard) {
            show(new SdcardBrowserFragment());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * replace removes whatever fragment is in the container, so the single tag always names the
     * current screen. commit schedules the change rather than running it at once.
     */
    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.test_container, fragment, FRAGMENT_TAG)
                .commit();
    }
}
