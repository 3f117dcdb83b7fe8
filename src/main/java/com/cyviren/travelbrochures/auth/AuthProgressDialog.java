package com.cyviren.travelbrochures.auth;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.cyviren.travelbrochures.R;

/**
 * Modal "signing in" spinner over the native sign-in dialog. Cancelling it stops waiting for the
 * sign-in (the operation itself runs on); the sign-in fragment then forgets the dialog.
 */
public class AuthProgressDialog extends DialogFragment {

    private NativeAuthenticationFragment _authFragment = null;

    public AuthProgressDialog() {
    }

    /**
     * The sign-in fragment to tell on cancel; set again after the fragments are recreated.
     */
    public void setAuthFragment(NativeAuthenticationFragment authFragment) {
        _authFragment = authFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(R.string.authenticationInProgress));
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (_authFragment != null) {
            _authFragment.cleanupAfterDialog();
        }
    }
}
