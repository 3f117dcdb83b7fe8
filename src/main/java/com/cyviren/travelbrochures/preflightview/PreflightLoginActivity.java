/*
 * The previewer's sign-in screen. It reads a user name and password from two fields and signs in
 * when the button is pressed. A successful login, or an existing session found on resume, moves on
 * to the drawer activity. A failed login shows one fixed error message.
 */
package com.cyviren.travelbrochures.preflightview;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.adobe.creativesdk.foundation.auth.AdobeAuthException;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;
import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.utils.DpsActivity;

/**
 * The previewer's sign-in screen. A signed-in user goes straight on to "My Projects".
 */
public class PreflightLoginActivity extends DpsActivity {

    private EditText _userView;
    private EditText _passwordView;
    private TextView _errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preflight_login);
        _userView = (EditText) findViewById(R.id.preflight_login_user);
        _passwordView = (EditText) findViewById(R.id.preflight_login_password);
        _errorView = (TextView) findViewById(R.id.preflight_login_error);
        Button signInButton = (Button) findViewById(R.id.preflight_login_button);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This mirrors the drawer's check, so coming back here while signed in goes straight on to
        // My Projects.
        if (AdobeAuthManager.sharedAuthManager().isAuthenticated()) {
            PreflightNavigator.goToDrawerActivity(this);
        }
    }

    private void signIn() {
        try {
            // login runs on the UI thread and is treated as finished when it returns. Reaching the
            // next line counts as success, and only AdobeAuthException counts as failure.
            AdobeUXAuthManager.getSharedAuthManager().login(_userView.getText().toString(), _passwordView.getText().toString());
            // Any earlier failure message is cleared before leaving.
            _errorView.setText(null);
            PreflightNavigator.goToDrawerActivity(this);
        } catch (AdobeAuthException e) {
            DpsLog.d(DpsLogCategory.PREFLIGHT, "Preflight sign-in failed: %s", e.getMessage());
            // The exception's message goes only to the log; the user sees the same string whatever
            // the cause.
            _errorView.setText(R.string.authenticationFailedNotTemporary);
        }
    }
}
