/*
 * Holds the app's sign-in state and turns provider events into model change notifications. signIn
 * and signOut start an operation on the background executor only when no state-changing operation
 * is current. The delegate's change callback announces each new current operation on
 * _changedSignal as "currentStateChangingOperation". The provider's changed signal drives the
 * rest. An isAuthenticated change flags restricted collections for update outside preview and is
 * re-dispatched as "isSignedIn"; on sign-out it also unpins content and restarts the collection
 * screen at the top level. An isAuthenticationEnabled change is re-dispatched as
 * "hasAuthentication".
 */
package com.cyviren.travelbrochures.auth;

import android.content.Intent;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.collectionview.CollectionActivity;
import com.cyviren.travelbrochures.collectionview.controller.CollectionViewUtils;
import com.cyviren.travelbrochures.collectionview.controller.LoadAt;
import com.cyviren.travelbrochures.collectionview.pinning.PinManager;
import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.FilteredCollection;
import com.cyviren.travelbrochures.model.joins.CollectionElement;
import com.cyviren.travelbrochures.model.joins.UnversionedReference;
import com.cyviren.travelbrochures.operation.Operation;
import com.cyviren.travelbrochures.operation.OperationFactory;
import com.cyviren.travelbrochures.operation.OperationOwner;
import com.cyviren.travelbrochures.operation.OperationOwnerDelegate;
import com.cyviren.travelbrochures.operation.SignInOperation;
import com.cyviren.travelbrochures.operation.SignOutOperation;
import com.cyviren.travelbrochures.signal.PropertyChange;
import com.cyviren.travelbrochures.signal.Signal;
import com.cyviren.travelbrochures.signal.SignalFactory;
import com.cyviren.travelbrochures.utils.DatabaseUtils;
import com.cyviren.travelbrochures.utils.ModificationKey;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AuthenticationModel implements OperationOwner
{
    @Inject PinManager _pinManager;
    @Inject DatabaseUtils _databaseUtils;
    @Inject SettingsService _settingsService;

    @Inject
    public AuthenticationModel(SignalFactory signalFactory,
        AuthenticationProvider authenticationProvider)
    {
        // The signal has to be assigned before the provider subscription below, because the
        // provider handler dispatches on _changedSignal.
        _changedSignal = signalFactory.createSignal();

        _authenticationProvider = authenticationProvider;
        // No code in this class removes this handler, so the model listens to the provider for its
        // whole lifetime.
        _authenticationProvider.getChangedSignal().add(_authenticationChangedHandler);
    }

    /**
     * signIn and signOut only start a new operation while this returns null.
     */
    public Operation<?> getCurrentStateChangingOperation() {
        return _operationOwnerDelegate.getCurrentStateChangingOperation();
    }

    /**
     * The OperationOwner methods forward to the delegate; it reports changes of the current
     * operation through onStateChangingOperationChange below.
     */
    public void registerOperation(Operation<?> operation) {
        _operationOwnerDelegate.registerOperation(operation);
    }

    public void operationComplete(Operation<?> operation) {
        _operationOwnerDelegate.operationComplete(operation);
    }

    public boolean validateKey(ModificationKey key) {
        return _operationOwnerDelegate.validateKey(key);
    }

    /**
     * Dispatches PropertyChange lists named "currentStateChangingOperation", "isSignedIn" or
     * "hasAuthentication"; listeners such as AuthenticationHandler match on these names.
     */
    public Signal<List<PropertyChange<AuthenticationModel>>> getChangedSignal()
    {
        return _changedSignal;
    }

    /**
     * Returns the started operation, or null when another state-changing operation is current or
     * starting failed. On null no sign in is in progress, so callers must check for it.
     */
    public SignInOperation signIn(String username, String password)
    {
        SignInOperation signInOp = null;

        if (getCurrentStateChangingOperation() == null)
        {
            signInOp = _operationFactory.createSignIn(this, username, password);

            try {
                // start hands the work to the background executor, so the sign-in result arrives
                // later through the operation's work-done signal, not from this call.
                signInOp.start(_executor);
            } catch (Operation.DoubleStartException e) {
                DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
                // The operation is dropped, so callers see the same null as for a refused sign in.
                signInOp = null;
            }
        }

        return signInOp;
    }

    /**
     * Uses the same gate and failure handling as signIn, but starts a sign-out operation that
     * takes no credentials.
     */
    public SignOutOperation signOut()
    {
        SignOutOperation signOutOp = null;

        if (getCurrentStateChangingOperation() == null)
        {
            signOutOp = _operationFactory.createSignOut(this);

            try {
                signOutOp.start(_executor);
            } catch (Operation.DoubleStartException e) {
                DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
                signOutOp = null;
            }
        }

        return signOutOp;
    }

    /**
     * Asks the provider on each call; the model keeps no signed-in flag of its own.
     */
    public boolean isSignedIn()
    {
        return _authenticationProvider.isAuthenticated();
    }

    /**
     * @return true if the authentication should be done using a web view.
     */
    public boolean isAuthenticationUsingWebView()
    {
        return _authenticationProvider.isAuthenticationUsingWebView();
    }

    public boolean hasAuthentication()
    {
        return _authenticationProvider.isAuthenticationEnabled();
    }

    /**
     * Marks all unversioned restricted collections to be force-updated, and persists them in
     * the background.
     */
    public void markRestrictedContentToForceAutoUpdate()
    {
        List<UnversionedReference> references = _databaseUtils
            .getAllUnversionedReferenceCollectionWithHash();

        // An empty list marks nothing; otherwise each reference is flagged and then persisted on
        // its own.
        for (UnversionedReference<FilteredCollection> reference : references)
        {
            reference.setForceAutoUpdate(true);
            reference.backgroundPersist();
        }
    }

    /**
     * Marks all unversioned restricted collections to try to update their visibility and
     * their content, and persists them in the background.
     */
    public void markRestrictedContentToTryAutoVisibilityUpdateAndTryAutoUpdate()
    {
        // Used after sign in: it sets try flags rather than force, so collections the user is now
        // entitled to may update their visibility and content.
        List<UnversionedReference> references = _databaseUtils
            .getAllUnversionedReferenceCollectionWithHash();

        for (UnversionedReference<FilteredCollection> reference : references)
        {
            reference.setTryAutoVisibilityUpdate(true);
            reference.setTryAutoUpdate(true);
            reference.backgroundPersist();
        }
    }

    /**
     * These fields are injected after construction, and signIn and signOut need both of them.
     */
    @Inject BackgroundExecutor _executor;
    @Inject OperationFactory _operationFactory;

    private final OperationOwnerDelegate _operationOwnerDelegate =
        new OperationOwnerDelegate(null)
        {
            @Override protected void onStateChangingOperationChange(
                Operation oldOperation, Operation newOperation)
            {
                // AuthenticationHandler looks for this exact name and then hooks its done handler
                // onto the new SignInOperation.
                _changedSignal.dispatch(PropertyChange.createList(
                    AuthenticationModel.this, "currentStateChangingOperation",
                    oldOperation, newOperation));
            }
        };

    /**
     * Only the two property names checked below are handled; changes to any other provider
     * property are ignored.
     */
    private final Signal.Handler<PropertyChange<AuthenticationProvider>> _authenticationChangedHandler =
        new Signal.Handler<PropertyChange<AuthenticationProvider>>()
        {
            @Override public void onDispatch(PropertyChange<AuthenticationProvider> change)
            {
                if (change.getPropertyName().equals("isAuthenticated"))
                {
                    // In preview the collection flags are left alone, but the isSignedIn dispatch
                    // and the sign-out cleanup still run.
                    if (!_settingsService.isPreview())
                    {
                        // The new value is cast to Boolean, so the provider must send Boolean
                        // values for isAuthenticated. For example, true after a login makes
                        // collections try a visibility and content update, while false after a
                        // logout forces an update.
                        if ((Boolean) change.getNewValue())
                        {
                            markRestrictedContentToTryAutoVisibilityUpdateAndTryAutoUpdate();
                        }
                        else
                        {
                            markRestrictedContentToForceAutoUpdate();
                        }
                    }

                    // Re-dispatched under the model's own property name, carrying the provider's
                    // old and new values unchanged.
                    _changedSignal.dispatch(PropertyChange.createList(
                        AuthenticationModel.this,
                        "isSignedIn",
                        change.getOldValue(), change.getNewValue()));

                    // If we're logging out, then cleanup the UI with regards to pinnable content.
                    // Otherwise, the UI will still allow someone to click on the pinnable content
                    // and try to download it for offline use.
                    if (!(Boolean) change.getNewValue())
                    {
                        // Unpin all non entitled pinned collections
                        _pinManager.unpinNonEntitledCollections();

                        // Then kick the user back to the root of the topic tree
                        // so they don't see entitled content.
                        CollectionElement topLevelElement = MainApplication.getPublication()
                            .getCurrent().getTopLevelContent();

                        // The target is the top-level element of the current publication, so the
                        // collection screen reopens at the root.
                        LoadAt loadAt = new LoadAt(LoadAt.Type.LOAD_VIA_TOP_LEVEL_CONTENT,
                            topLevelElement.getId());

                        Intent startCollectionActivity = new Intent(MainApplication.getAppContext(),
                            CollectionActivity.class);

                        startCollectionActivity.putExtra(CollectionViewUtils.EXTRA_LOAD_AT, loadAt);
                        // CLEAR_TASK together with NEW_TASK discards the existing activity stack,
                        // so no screen showing entitled content stays reachable through Back.
                        // NEW_TASK is also required because the start comes from the application
                        // context rather than from an activity.
                        startCollectionActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                            Intent.FLAG_ACTIVITY_NEW_TASK);

                        MainApplication.getAppContext().startActivity(startCollectionActivity);
                    }
                }
                else if (change.getPropertyName().equals("isAuthenticationEnabled"))
                {
                    // Renamed to "hasAuthentication" to match the model's own getter.
                    _changedSignal.dispatch(PropertyChange.createList(
                        AuthenticationModel.this,
                        "hasAuthentication",
                        change.getOldValue(), change.getNewValue()));
                }
            }
        };

    /**
     * Dispatches from both the delegate callback and the provider handler go through this one
     * signal.
     */
    private final SignalFactory.SignalImpl<List<PropertyChange<AuthenticationModel>>> _changedSignal;
    private final AuthenticationProvider _authenticationProvider;

}
