/*
 * The previewer's home screen. It installs the toolbar as the action bar and adds the projects
 * fragment once. On every resume it sends a signed-out user to the login activity through
 * PreflightNavigator, and its one handled menu item opens the profile.
 */
package com.cyviren.travelbrochures.preflightview;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;
import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.utils.DpsActivity;

/**
 * The previewer's home: "My Projects" (PreflightProjectsFragment), with "My Account" in its menu.
 * A signed-out user is sent to the login screen.
 */
public class PreflightDrawerActivity extends DpsActivity {

    private static final String PROJECTS_TAG = "PreflightProjectsFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preflight_drawer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.preflight_toolbar);
        toolbar.setTitle(R.string.preflight_drawer_my_projects);
        setSupportActionBar(toolbar);

        // After recreation the fragment manager restores the tagged fragment itself, so a new one
        // is added only on first creation; adding one each time would stack duplicate project
        // lists.
        if (getSupportFragmentManager().findFragmentByTag(PROJECTS_TAG) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.preflight_content, new PreflightProjectsFragment(), PROJECTS_TAG)
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The sign-in is checked on every resume, not just in onCreate, so a session that ended
        // while this screen was in the back stack is caught on return. The login activity makes
        // the opposite check, so sign-in state alone decides which screen the user lands on.
        if (!AdobeAuthManager.sharedAuthManager().isAuthenticated()) {
            PreflightNavigator.goToLoginActivity(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.preflight_drawer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.preflight_menu_my_account) {
            PreflightNavigator.goToProfileActivity(this);
            return true;
        }
        // Items other than My Account go to the activity's default handling.
        return super.onOptionsItemSelected(item);
    }
}
