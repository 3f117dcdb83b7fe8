/*
 * Shows the signed-in user's account screen with a back button and a sign-out action. onCreate
 * wires the views, fills in the name from the auth manager's profile and builds a logout observer
 * that closes the screen once logout succeeds. onStart and onStop register and unregister that
 * observer, so it only listens while the screen is visible. Sign-out asks for confirmation, then
 * logs out, unpins every collection and clears the shared preflight accounts.
 */
package com.cyviren.travelbrochures.preflightview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.adobe.creativesdk.foundation.auth.AdobeAuthException;
import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;
import com.adobe.creativesdk.foundation.internal.auth.IAdobeAuthLogoutObserver;
import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.collectionview.pinning.PinManager;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.utils.DeviceUtils;
import com.cyviren.travelbrochures.utils.DpsActivity;

import javax.inject.Inject;

/**
 * Presentation class gives info about the current user.
 */
public class PreflightProfileActivity extends DpsActivity {

    @Inject
    DeviceUtils _deviceUtils;
    @Inject
    PinManager _pinManager;

    private Toolbar  _toolbar;
    private TextView _titleTextView;
    private ImageView _profileAccountImageView;
    private TextView  _profileNameTextView;
    private TextView  _roleNameTextView;
    private TextView  _companyNameTextView;
    private TextView  _addressTextView;
    private View      _signOutTextView;

    private AlertDialog _logoutDialog;

    /**
     * The observer is created in onCreate and registered in onStart, so onCreate must run before
     * the first registration.
     */
    IAdobeAuthLogoutObserver _logoutClient = null;

    public PreflightProfileActivity() {
        // This fills the injected fields at construction, before the pin manager is needed by
        // sign-out.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preflight_profile);

        _toolbar = (Toolbar) findViewById(R.id.profile_toolbar);

        _titleTextView = (TextView) findViewById(R.id.profile_title);
        _titleTextView.setText(R.string.preflight_my_account);

        _toolbar.setNavigationIcon(R.drawable.ic_action_back_white);
        _toolbar.setNavigationContentDescription(R.string.preflight_drawer_my_projects);
        _toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon behaves the same as the system back button.
                onBackPressed();
            }
        });

        _profileAccountImageView = (ImageView)findViewById(R.id.drawer_profile_picture);
        _profileNameTextView = (TextView)findViewById(R.id.profile_name_text_view);
        _roleNameTextView = (TextView)findViewById(R.id.role_name_text_view);
        _companyNameTextView = (TextView)findViewById(R.id.company_name_text_view);
        _addressTextView = (TextView)findViewById(R.id.address_text_view);
        _signOutTextView = findViewById(R.id.sign_out);

        _signOutTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logOut();
            }
        });

        AdobeAuthManager authManager = AdobeAuthManager.sharedAuthManager();
        // The profile is read once in onCreate, and only its display name is shown.
        AdobeAuthUserProfile profile = authManager.getUserProfile();
        _profileNameTextView.setText(profile.getDisplayName());
        // Hidden since this info is not available
        _roleNameTextView.setVisibility(View.GONE);
        _companyNameTextView.setVisibility(View.GONE);
        _addressTextView.setVisibility(View.GONE);

        updateProfilePicture();

        _logoutClient = new IAdobeAuthLogoutObserver() {
            @Override
            public void onSuccess() {
                // The screen closes only after the auth manager reports the logout as done. Errors
                // are only logged, and the screen stays open.
                finish();
            }

            @Override
            public void onError(AdobeAuthException e) {
                DpsLog.e(DpsLogCategory.PREFLIGHT, "Error in Logout: %s", e);
            }
        };

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Register and unregister are paired across onStart and onStop, so logout results that
        // arrive while the screen is stopped are not delivered to it.
        AdobeAuthManager.sharedAuthManager().registerLogoutClient(_logoutClient);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AdobeAuthManager.sharedAuthManager().unregisterLogoutClient(_logoutClient);
    }

    private void updateProfilePicture() {
    }

    private void logOut() {
        DpsLog.d(DpsLogCategory.PREFLIGHT, "SUSI: Sign out pressed");
        // The dialog is built once per activity and then reused. The decline button has no
        // listener, so it only dismisses the dialog.
        if (_logoutDialog == null) {
            // If dialog does not exist, create one.
            _logoutDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.preflight_sign_out_confirmation_title)
                    .setMessage(R.string.preflight_sign_out_confirmation)
                    .setNegativeButton(R.string.preflight_sign_out_decline, null)
                    .setPositiveButton(R.string.preflight_sign_out, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Logout is requested first. Then all pins are removed and the
                            // singleton model's accounts are cleared, which also empties their
                            // table.
                            AdobeUXAuthManager.getSharedAuthManager().logout();
                            // Unpin all collections when logging out
                            _pinManager.unpinAllCollections();
                            MainApplication.getApplication().getApplicationGraph().get(PreflightModel.class).clearAccounts();
                        }
                    })
                    .create();

            // Give the 2 alert dialog buttons IDs so they can be told apart.
            _logoutDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // The buttons are looked up in the show listener because that is when the
                    // dialog's views exist.
                    Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                    positiveButton.setId(R.id.preflight_signout_dialog_positive);
                    Button negativeButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                    negativeButton.setId(R.id.preflight_signout_dialog_negative);
                }
            });
        }

        // This guard keeps repeated taps from showing the same dialog twice.
        if (!_logoutDialog.isShowing()) {
            _logoutDialog.show();
        }
    }
}
