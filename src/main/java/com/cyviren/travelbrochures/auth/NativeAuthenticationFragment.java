/*
 * Shows a themed sign-in dialog with ID and password fields, "forgot password" and "create
 * account" links, and an error line, and hands the actual sign-in to an AuthenticationHandler.
 * onCreateDialog inflates the view, styles it from the SETTINGS and SIGN_IN chrome descriptors,
 * and wires the button, the keyboard action and the links. Validation checks network, then ID,
 * then password, and shows the first failure in a single error line that only accepts a message
 * while it is empty. A transient error is cleared when the user types, through text watchers
 * tracked per field ID; their messages and the progress-dialog flag are saved in the Bundle and
 * restored. onResume reconnects to a progress dialog that outlived recreation, and onPause
 * detaches the handler.
 */
package com.cyviren.travelbrochures.auth;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.articlemodel.parser.OverlayType;
import com.cyviren.travelbrochures.chrome.ChromeAlertDialog;
import com.cyviren.travelbrochures.chrome.ChromeCustomization;
import com.cyviren.travelbrochures.chrome.ChromeStyleDescriptor;
import com.cyviren.travelbrochures.chrome.ChromeViewType;
import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.entitlement.EntitlementService;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationState;
import com.cyviren.travelbrochures.operation.SignInOperation;
import com.cyviren.travelbrochures.utils.ExternalIntentHandler;
import com.cyviren.travelbrochures.utils.FontUtils;
import com.cyviren.travelbrochures.utils.NetworkUtils;

import javax.inject.Inject;

/**
 * Dialog container which is responsible for managing a native authentication dialog, including constructing and laying out the views.
 */
public class NativeAuthenticationFragment extends DialogFragment {

    /**
     * Filled from the application graph in the constructor, so they are set before any lifecycle
     * callback runs.
     */
    @Inject
    AuthenticationHandlerFactory _authenticationHandlerFactory;
    @Inject
    AuthProgressDialogFactory _authProgressDialogFactory;
    @Inject
    NetworkUtils _networkUtils;
    @Inject
    ExternalIntentHandler _externalIntentHandler;
    @Inject
    AuthenticationModel _authenticationModel;
    @Inject
    EntitlementService _entitlementService;
    @Inject
    SettingsService _settingsService;
    @Inject
    ChromeCustomization _chromeCustomization;
    @Inject
    FontUtils _fontUtils;

    /**
     * Created in onCreateDialog; onResume, onPause, the click listeners and cleanupAfterDialog all
     * dereference it, so they require the dialog to have been created first.
     */
    private AuthenticationHandler _handler;
    /**
     * Inflated in onCreateDialog; every findViewById lookup in this class goes through it and
     * needs it to be non-null.
     */
    private View _view = null;
    /**
     * Maps an EditText resource ID to the watcher that currently clears the error for that field.
     * Only the two input fields are ever registered, hence the capacity of 2.
     */
    private SparseArray<ErrorClearingTextWatcher> _viewsWithTextWatchers = new SparseArray<ErrorClearingTextWatcher>(2);
    /**
     * Set by showProgressDialog or restored from the Bundle, and cleared by cleanupAfterDialog;
     * onResume uses it to decide whether to reconnect to a sign-in in progress.
     */
    private boolean _progressDialogShowing = false;
    /**
     * Set by connectWebLink; these stay null when the matching link is hidden, and the link
     * listeners only run when they are set.
     */
    private Uri _createAccountUrl = null;
    private Uri _forgotPasswordUrl = null;


    /**
     * Injecting here covers the framework re-creating the fragment through this no-argument
     * constructor after a configuration change, not just showAuthenticationDialog.
     */
    public NativeAuthenticationFragment() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _handler = null;
    }

    /**
     * This creates a new auth dialog and handles the details of actually showing it.
     * This should be called when an authentication dialog needs to be shown.
     *
     * @param activity the activity that should parent the dialog
     */
    public static void showAuthenticationDialog(Activity activity) {
        // Does nothing for a null activity or when a fragment tagged "AuthDialog" is already
        // present, so repeated calls never stack a second dialog.
        FragmentManager fragmentManager = (activity == null) ? null : activity.getFragmentManager();
        if ((fragmentManager != null) && fragmentManager.findFragmentByTag("AuthDialog") == null) {
            NativeAuthenticationFragment authDialog = new NativeAuthenticationFragment();
            authDialog.show(fragmentManager, "AuthDialog");

            // run the show transaction right away
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * Order matters: the view must be inflated before customizeDialog, the listener wiring,
     * connectWebLink and restoreTextWatchers, because all of them look up children of _view.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ChromeStyleDescriptor settingsStyleDescriptor = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.SETTINGS);
        ChromeAlertDialog authDialog = new ChromeAlertDialog(getActivity(), settingsStyleDescriptor, _fontUtils);
        authDialog.setTitle(R.string.authenticationDialogTitle);
        _handler = _authenticationHandlerFactory.createAuthenticationHandler(this);
        _view = getActivity().getLayoutInflater().inflate(R.layout.view_authentication, null);
        customizeDialog();
        Button button = (Button) _view.findViewById(R.id.auth_button_positive);
        button.setOnClickListener(_signInButtonClickListener);
        EditText passwordInput = (EditText) _view.findViewById(R.id.auth_edit_password);
        passwordInput.setOnEditorActionListener(_doneButtonHandler);
        _forgotPasswordUrl = connectWebLink(R.id.auth_forgot_password, _entitlementService.getForgotPasswordUrl(), _forgotPasswordListener);
        _createAccountUrl = connectWebLink(R.id.auth_create_account, _entitlementService.getCreateAccountUrl(), _createAccountListener);
        // The Bundle is null on first creation. On recreation it brings back the watchers for
        // errors still shown and the fact that a sign-in progress dialog was open.
        if (savedInstanceState != null) {
            restoreTextWatchers(savedInstanceState);
            if (savedInstanceState.getBoolean("progressDialogShowing")) {
                _progressDialogShowing = true;
            }
        }
        authDialog.setView(_view);
        Dialog alert = authDialog.create();
        // The window background is painted too, so the dialog frame matches the SETTINGS color and
        // not just the inflated content.
        if (settingsStyleDescriptor != null && settingsStyleDescriptor.backgroundColor != null) {
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(settingsStyleDescriptor.backgroundColor));
        }
        // ADJUST_PAN shifts the window so the focused field stays visible above the soft keyboard;
        // a touch outside cancels the dialog.
        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        alert.setCanceledOnTouchOutside(true);
        return alert;
    }

    /**
     * The SETTINGS descriptor styles the prompt, error text, button and links, and the SIGN_IN
     * descriptor styles the two input fields. When either descriptor is missing, nothing is styled
     * and the layout defaults remain. Each attribute is applied only when it is non-null.
     */
    private void customizeDialog() {
        ChromeStyleDescriptor signInStyleDescriptor = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.SIGN_IN);
        ChromeStyleDescriptor settingsStyleDescriptor = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.SETTINGS);
        if ((signInStyleDescriptor == null) || (settingsStyleDescriptor == null)) {
            return;
        }
        TextView authTextPrompt = (TextView) _view.findViewById(R.id.auth_text_prompt);
        EditText editId = (EditText) _view.findViewById(R.id.auth_edit_id);
        EditText editPassword = (EditText) _view.findViewById(R.id.auth_edit_password);
        Button signIn = (Button) _view.findViewById(R.id.auth_button_positive);
        Button forgotPassword = (Button) _view.findViewById(R.id.auth_forgot_password);
        Button createAccount = (Button) _view.findViewById(R.id.auth_create_account);
        TextView errorText = (TextView) _view.findViewById(R.id.auth_error_text);
        if (settingsStyleDescriptor.backgroundColor != null) {
            _view.setBackgroundColor(settingsStyleDescriptor.backgroundColor);
        }
        if (settingsStyleDescriptor.fontColor != null) {
            authTextPrompt.setTextColor(settingsStyleDescriptor.fontColor);
            errorText.setTextColor(settingsStyleDescriptor.fontColor);
        }
        if (settingsStyleDescriptor.fontColorHighlighted != null) {
            signIn.setTextColor(settingsStyleDescriptor.fontColorHighlighted);
        }
        if (settingsStyleDescriptor.fontFaceHighlighted != null) {
            signIn.setTypeface(_fontUtils.getFontFace(settingsStyleDescriptor.fontFaceHighlighted));
        }
        if (settingsStyleDescriptor.hyperlinkFontColor != null) {
            forgotPassword.setTextColor(settingsStyleDescriptor.hyperlinkFontColor);
            createAccount.setTextColor(settingsStyleDescriptor.hyperlinkFontColor);
        }
        if (settingsStyleDescriptor.fontFace != null) {
            authTextPrompt.setTypeface(_fontUtils.getFontFace(settingsStyleDescriptor.fontFace));
            errorText.setTypeface(_fontUtils.getFontFace(settingsStyleDescriptor.fontFace));
        }
        if (settingsStyleDescriptor.hyperlinkFontFace != null) {
            forgotPassword.setTypeface(_fontUtils.getFontFace(settingsStyleDescriptor.hyperlinkFontFace));
            createAccount.setTypeface(_fontUtils.getFontFace(settingsStyleDescriptor.hyperlinkFontFace));
        }
        if (settingsStyleDescriptor.primaryColor != null) {
            signIn.setBackgroundColor(settingsStyleDescriptor.primaryColor);
        }
        if (settingsStyleDescriptor.primaryOpacity != null) {
            signIn.setAlpha(settingsStyleDescriptor.primaryOpacity);
        }
        if (settingsStyleDescriptor.fontSize != null) {
            signIn.setTextSize(settingsStyleDescriptor.fontSize.intValue());
            forgotPassword.setTextSize(settingsStyleDescriptor.fontSize.intValue());
            createAccount.setTextSize(settingsStyleDescriptor.fontSize.intValue());
            authTextPrompt.setTextSize(settingsStyleDescriptor.fontSize.intValue());
            errorText.setTextSize(settingsStyleDescriptor.fontSize.intValue());
        }
        // If the SIGN_IN and SETTINGS backgrounds match and a primary color exists, a flat fill
        // would hide the fields against the dialog, so the fields' own background drawables are
        // tinted with SRC_IN instead. For example, with both backgrounds white and a blue primary,
        // the fields keep their drawable shape in blue. If the settings background differs, the
        // fields get a flat white fill.
        if (signInStyleDescriptor.backgroundColor != null) {
            if ((settingsStyleDescriptor.backgroundColor != null)
                    && settingsStyleDescriptor.backgroundColor.equals(signInStyleDescriptor.backgroundColor)
                    && (signInStyleDescriptor.primaryColor != null)) {
                PorterDuffColorFilter primaryColorDuff = new PorterDuffColorFilter(signInStyleDescriptor.primaryColor, PorterDuff.Mode.SRC_IN);
                editId.getBackground().setColorFilter(primaryColorDuff);
                editPassword.getBackground().setColorFilter(primaryColorDuff);
            } else {
                editId.setBackgroundColor(signInStyleDescriptor.backgroundColor);
                editPassword.setBackgroundColor(signInStyleDescriptor.backgroundColor);
            }
        } else {
            // With no SIGN_IN background, the fields keep their drawables and are tinted only when
            // a primary color is given.
            if (signInStyleDescriptor.primaryColor != null) {
                PorterDuffColorFilter primaryColorDuff = new PorterDuffColorFilter(signInStyleDescriptor.primaryColor, PorterDuff.Mode.SRC_IN);
                editId.getBackground().setColorFilter(primaryColorDuff);
                editPassword.getBackground().setColorFilter(primaryColorDuff);
            }
        }
        if (signInStyleDescriptor.fontColor != null) {
            editId.setTextColor(signInStyleDescriptor.fontColor);
            editPassword.setTextColor(signInStyleDescriptor.fontColor);
        }
        if (signInStyleDescriptor.fontColorHighlighted != null) {
            editId.setHintTextColor(signInStyleDescriptor.fontColorHighlighted);
            editPassword.setHintTextColor(signInStyleDescriptor.fontColorHighlighted);
        }
        if (signInStyleDescriptor.fontFace != null) {
            editId.setTypeface(_fontUtils.getFontFace(signInStyleDescriptor.fontFace));
            editPassword.setTypeface(_fontUtils.getFontFace(signInStyleDescriptor.fontFace));
        }
        if (signInStyleDescriptor.fontFace != null) {
            editId.setTypeface(_fontUtils.getFontFace(signInStyleDescriptor.fontFace));
            editPassword.setTypeface(_fontUtils.getFontFace(signInStyleDescriptor.fontFace));
        }
        if (signInStyleDescriptor.fontSize != null) {
            editId.setTextSize(signInStyleDescriptor.fontSize.intValue());
            editPassword.setTextSize(signInStyleDescriptor.fontSize.intValue());
        }
    }

    /**
     * Runs on every resume, so a network change while the dialog was in the background shows or
     * clears the offline message.
     */
    @Override
    public void onResume() {
        super.onResume();

        validateNetwork();

        // Validate each input when it loses focus
        EditText authIdInput = (EditText) _view.findViewById(R.id.auth_edit_id);
        // Validates only when focus is lost, so the user can type without seeing errors but gets
        // one as soon as they move away from an empty field.
        authIdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateAuthIdInput();
                }
            }
        });

        EditText passwordInput = (EditText) _view.findViewById(R.id.auth_edit_password);
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validatePasswordInput();
                }
            }
        });

        // Reached after recreation during a sign-in: the progress dialog is found by the tag used
        // in showProgressDialog and pointed at this new fragment instance.
        if (_progressDialogShowing) {
            // Re-grab the progress dialog and re-hook this Fragment.
            AuthProgressDialog dialog = (AuthProgressDialog) getFragmentManager().findFragmentByTag(
                    "AuthProgressDialog");
            dialog.setAuthFragment(this);

            Operation<?> currentOperation = _authenticationModel.getCurrentStateChangingOperation();
            // A SignInOperation that has not failed is still useful, so the handler reattaches to
            // it. Any other case dismisses the progress dialog and reports a null result to the
            // handler.
            if ((currentOperation instanceof SignInOperation)
                    && (currentOperation.getState() != OperationState.FAILED)) {
                // If there's an ongoing SignInOperation at this point, we should reconnect.
                DpsLog.d(DpsLogCategory.AUTH_VIEW, "Auth In Progress.");
                _handler.attach();
            } else {
                // Otherwise pass them through with no result.
                DpsLog.d(DpsLogCategory.AUTH_VIEW, "Auth Complete.");
                dismissProgressDialog();
                _handler.respondToAuthentication(null);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Each active watcher's message is stored under its view ID written as a decimal string,
        // which is the same key restoreTextWatcher reads back.
        for (int i = 0; i < _viewsWithTextWatchers.size(); i++) {
            int resourceId = _viewsWithTextWatchers.keyAt(i);
            String errorMsg = _viewsWithTextWatchers.get(resourceId).getErrorText();
            savedInstanceState.putString(Integer.toString(resourceId), errorMsg);
        }

        // Only a true value is written; a missing key reads back as false in onCreateDialog.
        if (_progressDialogShowing) {
            savedInstanceState.putBoolean("progressDialogShowing", true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with the attach in onResume so the handler is not connected while the fragment is
        // paused.
        _handler.detach();
    }

    /**
     * Reads the field's current text on each call, so callers always get what the user has typed
     * so far.
     */
    public String getAuthId() {
        EditText authIdInput = (EditText) _view.findViewById(R.id.auth_edit_id);
        return authIdInput.getText().toString();
    }

    public String getPassword() {
        EditText passwordInput = (EditText) _view.findViewById(R.id.auth_edit_password);
        return passwordInput.getText().toString();
    }

    /**
     * The first message wins: a new error is written only when the error line is empty, and the
     * return value tells whether this call displayed it. For example, while the offline message is
     * showing, a bad-username message returns false and gets no watcher.
     */
    public boolean showError(String error) {
        boolean errorDisplayed = false;
        TextView errorView = (TextView) _view.findViewById(R.id.auth_error_text);
        if (errorView.getText() == null || errorView.getText().length() < 1) {
            errorView.setText(error);
            errorDisplayed = true;
        }
        return errorDisplayed;
    }

    /**
     * Clears only when the shown text equals the given message, so removing one error cannot wipe
     * out a different one that replaced it.
     */
    public boolean clearError(String errorText) {
        boolean errorCleared = false;
        TextView errorView = (TextView) _view.findViewById(R.id.auth_error_text);
        if (errorView.getText() != null && errorView.getText().equals(errorText)) {
            errorView.setText("");
            errorCleared = true;
        }
        return errorCleared;
    }

    /**
     * Clears whatever message is shown and schedules removal of every registered watcher from its
     * field; it returns false if the line was already empty.
     */
    public boolean clearError() {
        boolean errorCleared = false;
        TextView errorView = (TextView) _view.findViewById(R.id.auth_error_text);
        if (errorView.getText() != null && errorView.getText().length() > 0) {
            errorView.setText("");
            for (int i = 0; i < _viewsWithTextWatchers.size(); i++) {
                int resourceId = _viewsWithTextWatchers.keyAt(i);
                ErrorClearingTextWatcher textWatcher = _viewsWithTextWatchers.get(resourceId);
                removeTextWatcher(resourceId, textWatcher);
            }
            errorCleared = true;
        }
        return errorCleared;
    }

    /**
     * Watchers go on both fields, so typing in either one clears the shared message.
     */
    public void showTransientError(String error) {
        if (showError(error)) {
            addClearingTextWatcher(R.id.auth_edit_id, error);
            addClearingTextWatcher(R.id.auth_edit_password, error);
        }
    }

    public void showTransientError(String error, int editTextId) {
        if (showError(error)) {
            addClearingTextWatcher(editTextId, error);
        }
    }

    /**
     * Acts only if the message is still the one shown; it then drops the map entry and schedules
     * removal of the watcher from the field.
     */
    public void clearTransientError(int editTextId, ErrorClearingTextWatcher textWatcher, String errorText) {

        if (clearError(errorText)) {
            _viewsWithTextWatchers.delete(editTextId);
            removeTextWatcher(editTextId, textWatcher);
        }
    }

    private boolean validateAuthIdInput() {
        EditText authIdInput = (EditText) _view.findViewById(R.id.auth_edit_id);

        // An ID is valid when it is non-empty; on failure the error is tied to the ID field, so
        // typing there clears it.
        boolean isValid = (!Strings.isNullOrEmpty(authIdInput.getText().toString()));

        if (!isValid) {
            showTransientError(getResources().getString(R.string.authenticationBadUsername),
                    R.id.auth_edit_id);
        }

        return isValid;
    }

    private boolean validatePasswordInput() {
        String password = getPassword();

        // A password is valid when it is non-empty; on failure the error is tied to the password
        // field.
        boolean isValid = password != null && password.length() > 0;
        if (!isValid) {
            showTransientError(getResources().getString(R.string.authenticationNoPassword),
                    R.id.auth_edit_password);
        }

        return isValid;
    }

    // Check to be sure there's still network.  This only looks at whether a network is connected,
    // not at link quality.
    //
    // Return whether we have a network or not.
    private boolean validateNetwork() {
        String noNetworkError = getResources().getString(R.string.authenticationNoNetwork);
        boolean hasNetwork = _networkUtils.isOnline();
        if (!hasNetwork) {
            showError(noNetworkError);
        } else {
            // Only the offline message is removed when the network returns, leaving any input
            // error in place.
            clearError(noNetworkError);
        }

        return hasNetwork;
    }

    public boolean isReadyToStartAuthentication() {
        // The checks short-circuit: when offline, neither input is checked, and when the ID is
        // empty the password is not checked, so the user sees at most one new error per attempt.
        return validateNetwork() && validateAuthIdInput() && validatePasswordInput();
    }

    public void showProgressDialog() {
        // The "AuthProgressDialog" tag is the key that onResume and dismissProgressDialog use to
        // find this dialog again.
        AuthProgressDialog dialog = _authProgressDialogFactory.createAuthProgressDialog();
        dialog.setAuthFragment(this);
        dialog.show(getFragmentManager(), "AuthProgressDialog");
        _progressDialogShowing = true;
        DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now we have a dialog of: [%s]", dialog.toString());
    }

    /**
     * dismissAllowingStateLoss lets this run even after state has been saved. cleanupAfterDialog
     * runs even when no manager or dialog is found, so the flag and handler are always reset.
     */
    public void dismissProgressDialog() {
        FragmentManager fragmentManager = getFragmentManager();

        if (fragmentManager != null) {
            AuthProgressDialog dialog = (AuthProgressDialog) fragmentManager.findFragmentByTag("AuthProgressDialog");
            if (dialog != null) {
                dialog.dismissAllowingStateLoss();
            } else {
                DpsLog.v(DpsLogCategory.AUTH_VIEW,
                        "dismissDialog was requested, but no dialog was found to dismiss.");
            }
        } else {
            DpsLog.v(DpsLogCategory.AUTH_VIEW, "dismissDialog was requested, but no fragmentmanager was found.");
        }

        cleanupAfterDialog();
    }

    /**
     * Clearing the flag stops onResume and onSaveInstanceState from treating a sign-in as still in
     * progress.
     */
    public void cleanupAfterDialog() {
        _handler.detach();
        _progressDialogShowing = false;
    }

    /**
     * Checks only the two input field IDs, which are the only keys onSaveInstanceState can have
     * written for watchers.
     */
    private void restoreTextWatchers(Bundle savedInstanceState) {
        restoreTextWatcher(savedInstanceState, R.id.auth_edit_id);
        restoreTextWatcher(savedInstanceState, R.id.auth_edit_password);
    }

    private void restoreTextWatcher(Bundle savedInstanceState, int editTextId) {
        String errorMsg = savedInstanceState.getString(Integer.toString(editTextId));
        if (errorMsg != null) {
            addClearingTextWatcher(editTextId, errorMsg);
        }
    }

    private void addClearingTextWatcher(int id, String error) {
        EditText view = (EditText) _view.findViewById(id);
        addClearingTextWatcherToView(view, error);
    }

    /**
     * The new watcher is attached before any old one is scheduled for removal, and the map entry
     * is replaced, so each field keeps at most one tracked watcher.
     */
    private void addClearingTextWatcherToView(EditText view, String error) {
        ErrorClearingTextWatcher textWatcher = new ErrorClearingTextWatcher(this,
                view.getId(), error);
        view.addTextChangedListener(textWatcher);
        ErrorClearingTextWatcher oldTextWatcher = _viewsWithTextWatchers.get(view.getId());
        // If a text watcher already exists for this view, remove it, so the view doesn't keep
        // a reference to this Fragment through the old watcher.
        if (oldTextWatcher != null) {
            removeTextWatcher(view.getId(), oldTextWatcher);
            DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now actually removing TW for view ID [%d] with message [%s].",
                    view.getId(), error);
        }
        _viewsWithTextWatchers.put(view.getId(), textWatcher);
    }

    /**
     * Posting defers the removal until the view's current work is done, so the listener list is
     * not changed while the view may be notifying watchers.
     */
    private void removeTextWatcher(final int editTextId, final ErrorClearingTextWatcher textWatcher) {
        // The watcher is removed later on the view's message queue.
        final EditText foundView = (EditText) _view.findViewById(editTextId);
        foundView.post(new Runnable() {
            @Override
            public void run() {
                foundView.removeTextChangedListener(textWatcher);
                DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now actually removing TW for view ID [%d] with message [%s].",
                        editTextId, textWatcher.getErrorText());
            }
        });
    }

    /**
     * Shows a link only for a URL with a scheme; a null URL, or one such as "reset/password" that
     * has no scheme, hides the link and returns null. For an absolute URL, the click listener is
     * attached and the parsed Uri is returned for that listener to open.
     */
    private Uri connectWebLink(int linkId, String destinationUrl, View.OnClickListener listener) {
        TextView uiLink = (TextView) _view.findViewById(linkId);
        if (destinationUrl != null) {
            Uri uri = Uri.parse(destinationUrl);
            if (uri != null && uri.getScheme() != null) {
                uiLink.setOnClickListener(listener);
                return uri;
            } else {
                uiLink.setVisibility(View.GONE);
            }
        } else {
            uiLink.setVisibility(View.GONE);
        }
        return null;
    }

    /**
     * Opens the stored forgot-password Uri through the external intent handler; it is only
     * attached when connectWebLink returned a non-null Uri.
     */
    private View.OnClickListener _forgotPasswordListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            _externalIntentHandler.handleUriWithAnalytics(_forgotPasswordUrl, null, OverlayType.APPLICATION);
        }
    };
    private View.OnClickListener _createAccountListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            _externalIntentHandler.handleUriWithAnalytics(_createAccountUrl, null, OverlayType.APPLICATION);
        }
    };
    /**
     * The sign-in button does no validation itself; it hands the attempt to the handler.
     */
    private View.OnClickListener _signInButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            _handler.handleAuthentication();
        }
    };
    private TextView.OnEditorActionListener _doneButtonHandler = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Fires on the keyboard's Done action or on a hardware Enter key. Returning false
            // leaves the event unconsumed, so the default editor handling still runs.
            if (actionId == EditorInfo.IME_ACTION_DONE || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                _handler.handleAuthentication();
            }
            return false;
        }
    };
}
