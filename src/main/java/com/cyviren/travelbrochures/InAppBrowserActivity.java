/*
 * Shows one browser fragment for the URL in the intent's data. The Up button closes the activity,
 * and Back is offered to the fragment's page history first. The fragment is found again by its tag
 * on each later call.
 */
package com.cyviren.travelbrochures;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.cyviren.travelbrochures.utils.DpsActivity;
import com.cyviren.travelbrochures.webview.InAppBrowserFragment;

/**
 * Hosts the in-app browser for the URL in the intent's data.
 */
public class InAppBrowserActivity extends DpsActivity {

    private static final String FRAGMENT_TAG = "InAppBrowserFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_browser);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // After a recreation the fragment manager restores the tagged fragment itself, so a new
        // one is added only on first creation; otherwise replace would throw away the restored
        // fragment.
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null) {
            // An intent without data passes a null URL to newInstance.
            String url = getIntent().getData() != null ? getIntent().getData().toString() : null;
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.in_app_browser_container, InAppBrowserFragment.newInstance(url), FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        // A true result from goBack() ends the handling here. If it returns false, or the tag
        // finds no browser fragment, the activity handles Back as usual.
        if (fragment instanceof InAppBrowserFragment && ((InAppBrowserFragment) fragment).goBack()) {
            return;
        }
        super.onBackPressed();
    }
}
