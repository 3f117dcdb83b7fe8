/*
 * Holds the preflight master accounts the user may view, starting from the entity factory's list
 * and refreshing them from the auth endpoint's permissions service. refreshAccounts runs the HTTP
 * call on the background executor, filters each account's publications by permission, stores the
 * result through setAccounts and dispatches the current list on the refreshed signal. setAccounts
 * mirrors every change into the MasterAccount table. isPublicationViewPermitted checks against the
 * in-memory list. showRevokeAccessPrompt shows a blocking dialog that resets stored preflight
 * choices and routes the user away.
 */
package com.cyviren.travelbrochures.preflightview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIdentityManagementService;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.factory.EntityFactory;
import com.cyviren.travelbrochures.model.preflight.MasterAccount;
import com.cyviren.travelbrochures.model.preflight.PreflightPublication;
import com.cyviren.travelbrochures.persistence.PersistenceManager;
import com.cyviren.travelbrochures.signal.SignalFactory;
import com.cyviren.travelbrochures.utils.AmasParser;
import com.cyviren.travelbrochures.utils.HttpUtils;
import com.cyviren.travelbrochures.utils.PreferencesService;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Model class maintaining state and service interactions.
 */
@Singleton
public class PreflightModel {

    @Inject
    EntityFactory _entityFactory;
    @Inject
    BackgroundExecutor _executor;
    @Inject
    HttpUtils _httpUtils;
    @Inject
    SettingsService _settingsService;
    @Inject
    AmasParser _amasParser;
    @Inject
    PreferencesService _preferencesService;
    @Inject
    PersistenceManager _persistenceManager;
    @Inject
    static SignalFactory _signalFactory;

    /**
     * The background refresh writes this field and other threads read it, hence volatile. null
     * means no accounts, as after a 404, a null parse result or clearAccounts.
     */
    private volatile List<MasterAccount> _accounts = null;
    /**
     * This is true while a permissions request is in flight. compareAndSet in refreshAccounts lets
     * only one request run at a time.
     */
    private final AtomicBoolean           _hasCalledForAmasPermission = new AtomicBoolean(false);
    private       SignalFactory.SignalImpl<List<MasterAccount>> _accountsListRefreshed             = null;
    /**
     * The revoke dialog and the activity it was built for are kept so that repeated prompts for
     * the same activity reuse one dialog instead of stacking new ones.
     */
    private AlertDialog _alertDialog = null;

    private Activity _activity = null;

    public PreflightModel() {
        // Injection must come first because the entity factory used below is null until this call.
        // The signal factory is a static field filled by static injection, which must already have
        // run.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _accountsListRefreshed = _signalFactory.createSignal();
        _accounts = _entityFactory.getPreflightMasterAccounts();
    }

    public SignalFactory.SignalImpl<List<MasterAccount>> getAccountListRefreshedSignal() {
        return _accountsListRefreshed;
    }

    /**
     * @return List of MasterAccounts. May be null.
     */
    public List<MasterAccount> getAccounts() {
        return _accounts;
    }

    /**
     * Triggers a web request to get account permissions. Results from the request
     * are dispatched through the {@link SignalFactory.SignalImpl} signal
     * provided by {@link #getAccountListRefreshedSignal()}.
     */
    public void refreshAccounts() {
        // A call made while a request is still running returns at once without dispatching
        // anything. That caller gets the running request's result through the signal instead.
        if (_hasCalledForAmasPermission.compareAndSet(false, true)) {
            AdobeAuthIdentityManagementService ims = AdobeAuthIdentityManagementService.getSharedInstance();
            final String token                     = ims.getAccessToken();

            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Request.Builder requestBuilder = _httpUtils.createRequestBuilder()
                                                                   .url(_settingsService.getAuthEndpoint() + "/permissions")
                                                                   .addHeader("Authorization", "Bearer " + token)
                                                                   .addHeader("x-dps-api-key", "dps-int-Android-previewer");

                        Request request = requestBuilder.build();
                        Call call = _httpUtils.getHttpClient().newCall(request);
                        // execute blocks the executor thread until the response arrives. Network
                        // failures land in the IOException handler below, which keeps the previous
                        // accounts.
                        Response response = call.execute();
                        ResponseBody responseBody = response.body();

                        // The inner finally closes the body on every path, including when parsing
                        // throws. An IOException from close is swallowed so it cannot replace the
                        // outcome.
                        try {
                            if (response.isSuccessful()) {
                                List<MasterAccount> accounts = _amasParser.parsePermissionResponse(responseBody.byteStream());
                                if (accounts != null) {
                                    for (MasterAccount account : accounts) {
                                        List<PreflightPublication> publications = account.getPublications();
                                        // The publications are sorted in place by their natural
                                        // order, so the list from getPublications must be mutable;
                                        // the iterator removal below needs that too.
                                        Collections.sort(publications);

                                        if (!account.getPermissions().contains("master_admin")) {
                                            // If a user is not an "admin", filter out any publications they cannot view
                                            // according to
                                            // the static list of viewable permissions.
                                            List<String> grantingPermissions = Arrays.asList(
                                                        "producer_content_add",
                                                        "producer_content_delete",
                                                        "producer_content_view",
                                                        "producer_content_publish",
                                                        "producer_preview",
                                                        "producer_layout_add",
                                                        "producer_layout_delete",
                                                        "producer_layout_view",
                                                        "producer_layout_publish"

                                            );
                                            for (Iterator<PreflightPublication> iter = publications.iterator();
                                                 iter.hasNext(); ) {
                                                PreflightPublication publication = iter.next();
                                                // A publication is dropped when it shares no entry
                                                // with the granting list. For example, permissions
                                                // [producer_preview, x] keep it, while [x] alone
                                                // removes it.
                                                if (Collections.disjoint(publication.getPermissions(), grantingPermissions))
                                                    iter.remove();
                                            }
                                        }
                                    }
                                }
                                // This line is also reached when the parser returns null, which
                                // clears the stored accounts just as a 404 does.
                                setAccounts(accounts);
                            } else {
                                // Only a 404 clears the accounts. Any other failing code keeps the
                                // previous list, which is still dispatched below.
                                if (response.code() == 404) {
                                    // No permissions for this user.
                                    setAccounts(null);
                                }
                                DpsLog.e(DpsLogCategory.PREFLIGHT, "Unsuccessful response code %s from AMAS", response.code());
                            }
                        } finally {
                            if (responseBody != null)
                                try {
                                    responseBody.close();
                                } catch (IOException e) {
                                    // do nothing
                                }
                        }
                    } catch (IOException e) {
                        DpsLog.e(DpsLogCategory.PREFLIGHT, e, "Failed to make AMAS call");
                    }

                    // Dispatch runs after every outcome (success, 404, another error code or an
                    // IOException) and sends the current list, so listeners receive the old list
                    // when nothing changed. The flag is cleared only afterwards, so refresh calls
                    // made before this point are ignored.
                    _accountsListRefreshed.dispatch(_accounts);
                    _hasCalledForAmasPermission.set(false);
                }
            });
        }
    }

    /**
     * Given a publication name, check to see if the user has view permission
     * to that publication.
     *
     * @param publicationId The Master collection name to compare against permissions
     * @return True if the user has existing permissions to the MasterCollection, false otherwise.
     */
    public boolean isPublicationViewPermitted(String publicationId) {
        // The search runs over the already filtered publications of every account, so a
        // publication removed for lacking permissions counts as not permitted. A null id or a null
        // or empty account list gives false.
        boolean result = false;
        if (publicationId != null && _accounts != null && !_accounts.isEmpty()) {
            for (MasterAccount account : _accounts) {
                for (PreflightPublication publication : account.getPublications()) {
                    if (publication.getId().equals(publicationId)) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    public void showRevokeAccessPrompt(Activity activity) {
        // A new dialog is built when none exists or the activity differs, and Objects.equals also
        // covers a null stored activity. Otherwise the cached dialog is shown again, but only if
        // it is hidden.
        if (_alertDialog == null || !Objects.equals(_activity, activity)) {
            _activity = activity;
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_activity);
            alertDialogBuilder.setTitle(activity.getResources().getString(R.string.preflight_access_removed_title));
            alertDialogBuilder.setMessage(activity.getResources().getString(R.string.preflight_access_removed_body));
            alertDialogBuilder.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // These are the same key names that goToCollectionActivity uses for its
                    // extras. Both are set to null before the user is sent elsewhere.
                    _preferencesService.setString("PreflightOrientation", null);
                    _preferencesService.setString("PreflightPublication", null);
                    // The stored activity is the one the dialog was built for. Signed-out users go
                    // to login and signed-in users go to the drawer.
                    if (!AdobeAuthManager.sharedAuthManager().isAuthenticated()) {
                        PreflightNavigator.goToLoginActivity(_activity);
                    } else {
                        PreflightNavigator.goToDrawerActivity(_activity);
                    }
                }
            });
            // The dialog is not cancelable, so back or outside taps cannot dismiss it; the user
            // has to press OK and is then navigated away.
            alertDialogBuilder.setCancelable(false);
            _alertDialog = alertDialogBuilder.show();
        } else {
            if (!_alertDialog.isShowing()) {
                _alertDialog.show();
            }
        }
    }

    public void clearAccounts() {
        // This empties both the in-memory list and the persisted table. It does not dispatch the
        // refresh signal.
        setAccounts(null);
    }

    private void setAccounts(List<MasterAccount> accounts) {
        // The table is cleared before the new accounts are saved. A SQL failure here is only
        // logged, and saving and assigning still go ahead.
        try {
            if (MasterAccount.getDao().isTableExists()) {
                _persistenceManager.clearTable(MasterAccount.class);
            }
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.PREFLIGHT, e, "Error clearing MasterAccount table");
        }

        if (accounts != null) {
            // Each account saves itself through backgroundPersist. A null list saves nothing and
            // leaves the table empty.
            for (MasterAccount account : accounts)
                account.backgroundPersist();
        }

        _accounts = accounts;
    }
}
