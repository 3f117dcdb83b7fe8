package com.cyviren.travelbrochures.auth;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.ViewerException;
import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.SignInOperation;
import com.cyviren.travelbrochures.signal.PropertyChange;
import com.cyviren.travelbrochures.signal.Signal;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;

import java.util.List;

import javax.inject.Inject;

/**
 * This is a separate handler for the NativeAuthenticationFragment, which drives the sign in
 * through the AuthenticationModel and reports the result back to the fragment.
 */
public class AuthenticationHandler
{
    /**
     * Creates a handler for the given fragment. Its members still have to be injected;
     * AuthenticationHandlerFactory does this.
     *
     * @param authFragment the NativeAuthenticationFragment that this handler will handle
     */
    protected AuthenticationHandler(NativeAuthenticationFragment authFragment)
    {
        DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now creating new handler.");

        // A null fragment is rejected at once, since every other method dereferences it.
        if (authFragment == null)
        {
            throw new IllegalArgumentException("AuthenticationHandler must be created with" +
                " a non-null AuthenticationFragment");
        }

        _authFragment = authFragment;
    }

    /**
     * This is used by the fragment to start doing the work of authentication.
     */
    public void handleAuthentication()
    {
        // Clearing first means a stale error never outlives a new attempt, even when the attempt
        // is not started.
        _authFragment.clearError();

        // If the user did not enter both the username and password, then abort early.
        if (_authFragment.isReadyToStartAuthentication())
        {
            _authFragment.showProgressDialog();

            // Pre-emptively attach so we don't miss dispatches
            // before we get a return from signIn.
            attach();
            // signIn returns null while the model already has a state-changing operation, or if
            // starting fails; then only the change listener attached above can deliver a result.
            SignInOperation op = _authenticationModel.signIn(_authFragment.getAuthId(),
                _authFragment.getPassword());

            // A null op means no sign in was started.
            if (op != null)
            {
                // This registration uses add, not addOnce, so it stays until detach() removes it.
                op.getWorkDoneSignal().add(_signInDoneHandler);
            }
        }

    }

    /**
     * Registers on the singleton model; each attach needs a matching detach() so the model stops
     * holding this handler and its fragment.
     */
    public void attach()
    {
        // Listen for changes of the model's state changing operation so that the
        // sign in result gets handled.
        _authenticationModel.getChangedSignal().add(_changeHandler);

        DpsLog.d(DpsLogCategory.AUTH_VIEW, "just attached handler");
    }

    /**
     * Stops listening to the model and to its current sign in operation.
     */
    public void detach()
    {
        DpsLog.d(DpsLogCategory.AUTH_VIEW, "now detaching handler");

        _authenticationModel.getChangedSignal().remove(_changeHandler);

        // The done handler is removed only from the operation the model reports at this moment.
        Operation<?> oldOp = _authenticationModel.getCurrentStateChangingOperation();

        if (oldOp instanceof SignInOperation)
        {
            ((SignInOperation) oldOp).getWorkDoneSignal().remove(_signInDoneHandler);
        }
    }

    @Inject ThreadUtils _threadUtils;
    @Inject AuthenticationModel _authenticationModel;
    @Inject SettingsService _settingsService;

    private final Signal.Handler<List<PropertyChange<AuthenticationModel>>> _changeHandler =
        new Signal.Handler<List<PropertyChange<AuthenticationModel>>>()
        {
            @Override
            public void onDispatch(List<PropertyChange<AuthenticationModel>> data)
            {
                // Hookup the signInDone handler if a SignInOperation is created (finished or not).
                for (PropertyChange<AuthenticationModel> change : data)
                {
                    // Only this property name matters here; the model's "isSignedIn" and
                    // "hasAuthentication" changes are ignored.
                    if (change.getPropertyName().equals("currentStateChangingOperation"))
                    {
                        Operation<?> currentOp =
                            _authenticationModel.getCurrentStateChangingOperation();

                        // addOnce, so through this path each operation fires the done handler at
                        // most once.
                        if (currentOp instanceof SignInOperation)
                        {
                            ((SignInOperation) currentOp).getWorkDoneSignal()
                                .addOnce(_signInDoneHandler);
                        }
                    }
                }
            }
        };

    private final Signal.Handler<Operation<Void>> _signInDoneHandler = new Signal.Handler<Operation<Void>>()
    {
        @Override
        public void onDispatch(final Operation<Void> operation)
        {
            // The throwable is read on the dispatching thread, and only it is handed to the UI
            // thread.
            final Throwable throwable = operation.getThrowable();

            // Move to the UI thread to update the fragment.
            _threadUtils.runOnUiThread(new Runnable()
            {
                @Override public void run()
                {
                    respondToAuthentication(throwable);
                }
            });
        }
    };

    private final NativeAuthenticationFragment _authFragment;
    /**
     * Updates the fragment with the result of the sign in: dismisses it when signed in,
     * otherwise shows the matching error.
     *
     * @param throwable                  the throwable from onDispatch
     */
    public void respondToAuthentication(Throwable throwable)
    {
        // The progress dialog is dismissed in every outcome, before any error is shown.
        _authFragment.dismissProgressDialog();

        // Success is read from the model, not from the throwable, so a null throwable alone does
        // not mean signed in.
        if (_authenticationModel.isSignedIn())
        {
            // dismissAllowingStateLoss lets this run even after the fragment's state has been
            // saved, for example when the result arrives while the activity is in the background.
            _authFragment.dismissAllowingStateLoss();
        }
        else
        {
            // Show the appropriate error message on the appropriate edit text.
            if (throwable instanceof ViewerException && ((ViewerException) throwable).temporary)
            {

                    _authFragment.showTransientError(MainApplication
                        .getResourceString(R.string.authenticationFailedTemporary));
            }
            else
            {
                _authFragment.showTransientError(MainApplication
                    .getResourceString(R.string.authenticationFailedNotTemporary));
            }
        }

        // prevent double handling
        detach();
    }

}
