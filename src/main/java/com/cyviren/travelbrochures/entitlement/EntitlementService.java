/*
 * Keeps the sign-in state and the project's authentication settings in volatile fields mirrored to
 * preferences, so they survive restarts; the constructor loads them and queues a background
 * refreshProjectInfo. authenticate posts the credentials, stores the token, drops stored
 * non-entitlements and refreshes all entitlements, while logout deletes every stored row and
 * clears the token. Entitlement requests pass through executeForEntitlements, which adds the
 * bearer header, and storeEntitlements, which upserts rows and dispatches the entitled ids. After
 * construction every token change goes through setAuthToken, which updates the field and the
 * preference and signals isAuthenticated changes. Store prices are cached in a synchronized map.
 */
package com.cyviren.travelbrochures.entitlement;

import android.content.Context;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.cyviren.travelbrochures.ViewerException;
import com.cyviren.travelbrochures.ViewerExceptionCode;
import com.cyviren.travelbrochures.analytics.AnalyticsTracker;
import com.cyviren.travelbrochures.auth.AuthenticationProvider;
import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.ContentElement;
import com.cyviren.travelbrochures.purchasing.PurchasingService;
import com.cyviren.travelbrochures.signal.PropertyChange;
import com.cyviren.travelbrochures.signal.Signal;
import com.cyviren.travelbrochures.signal.SignalFactory;
import com.cyviren.travelbrochures.utils.HttpUtils;
import com.cyviren.travelbrochures.utils.NameValuePair;
import com.cyviren.travelbrochures.utils.NetworkUtils;
import com.cyviren.travelbrochures.utils.PreferencesService;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Client of the entitlement service (endpoint "entitlement" of the configuration service), and
 * the app's AuthenticationProvider. It signs the user in and out, keeps the project's
 * authentication settings, and stores what the service answered per product id (see
 * {@link Entitlement}); protected content is only opened with a stored entitlement.
 * <p>
 * Requests (answers in the formats of {@link EntitlementParser}):
 * <ul>
 * <li>GET {entitlement}/projects/{projectId}?deviceId=&amp;bundleId= : project info</li>
 * <li>POST {entitlement}/signIn (form: login, password, deviceId, bundleId[, extra]) : token;
 * 401/403 for wrong credentials</li>
 * <li>GET {entitlement}/entitlements?deviceId=[&amp;productIds=a,b] : entitlements, all of the
 * user's without productIds; header "Authorization: Bearer token" when signed in</li>
 * <li>POST {entitlement}/purchases (form: productId, purchaseToken, deviceId) : entitlements</li>
 * </ul>
 */
@Singleton
public class EntitlementService implements AuthenticationProvider {

    /**
     * Preference keys for the saved state; they are read in the constructor and written in
     * setAuthToken and refreshProjectInfo, so changing a key leaves the value saved under the old
     * key unread.
     */
    static final String PREF_AUTH_TOKEN = "EntitlementAuthToken";
    static final String PREF_AUTH_ENABLED = "AuthenticationEnabled";
    static final String PREF_AUTH_WEB_VIEW = "AuthenticationUsingWebView";
    static final String PREF_WEB_AUTH_URL = "WebAuthenticationUrl";
    static final String PREF_FORGOT_PASSWORD_URL = "ForgotPasswordUrl";
    static final String PREF_CREATE_ACCOUNT_URL = "CreateAccountUrl";

    private final Context _context;
    private final SettingsService _settingsService;
    private final HttpUtils _httpUtils;
    private final NetworkUtils _networkUtils;
    private final PreferencesService _preferencesService;
    private final EntitlementParser _parser;
    private final Provider<AnalyticsTracker> _analyticsTracker;
    private final Provider<PurchasingService> _purchasingService;

    /**
     * Created once in the constructor; _changedSignal carries PropertyChange events named
     * "isAuthenticated" and "isAuthenticationEnabled".
     */
    private final SignalFactory.SignalImpl<PropertyChange<AuthenticationProvider>> _changedSignal;
    private final SignalFactory.SignalImpl<List<String>> _entitlementsChangedSignal;
    private final SignalFactory.SignalImpl<List<String>> _offersChangedSignal;

    /**
     * Volatile because refreshProjectInfo writes these fields on the executor's thread while the
     * getters are called on other threads; volatile makes each single write visible to them.
     */
    private volatile String _authToken;
    private volatile boolean _authenticationEnabled;
    private volatile boolean _authenticationUsingWebView;
    private volatile String _webAuthenticationUrl;
    private volatile String _forgotPasswordUrl;
    private volatile String _createAccountUrl;

    // Store prices by product id, from the last refreshOffers.
    private final Map<String, String> _offers = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * Starts with the state saved by the last run and refreshes the project info in the
     * background.
     */
    @Inject
    public EntitlementService(Context context, SettingsService settingsService, HttpUtils httpUtils,
            NetworkUtils networkUtils, PreferencesService preferencesService, EntitlementParser parser,
            SignalFactory signalFactory, BackgroundExecutor executor, Provider<AnalyticsTracker> analyticsTracker,
            Provider<PurchasingService> purchasingService) {
        _context = context;
        _settingsService = settingsService;
        _httpUtils = httpUtils;
        _networkUtils = networkUtils;
        _preferencesService = preferencesService;
        _parser = parser;
        _analyticsTracker = analyticsTracker;
        _purchasingService = purchasingService;
        _changedSignal = signalFactory.createSignal();
        _entitlementsChangedSignal = signalFactory.createSignal();
        _offersChangedSignal = signalFactory.createSignal();

        // The saved token alone decides isAuthenticated at start, before any request is made.
        _authToken = preferencesService.getString(PREF_AUTH_TOKEN);
        _authenticationEnabled = preferencesService.getBoolean(PREF_AUTH_ENABLED, false);
        _authenticationUsingWebView = preferencesService.getBoolean(PREF_AUTH_WEB_VIEW, false);
        _webAuthenticationUrl = preferencesService.getString(PREF_WEB_AUTH_URL);
        _forgotPasswordUrl = preferencesService.getString(PREF_FORGOT_PASSWORD_URL);
        _createAccountUrl = preferencesService.getString(PREF_CREATE_ACCOUNT_URL);

        // The project info request does network IO, so it runs on the executor instead of the
        // thread building the service.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    refreshProjectInfo();
                } catch (IOException | RuntimeException e) {
                    DpsLog.w(DpsLogCategory.ENTITLEMENT, e, "Project info not refreshed");
                }
            }
        });
    }

    // AuthenticationProvider

    @Override
    public boolean isAuthenticated() {
        // Signed in means a non-null token, whatever its age; nothing here checks it with the
        // service.
        return _authToken != null;
    }

    @Override
    public boolean isAuthenticationUsingWebView() {
        return _authenticationUsingWebView;
    }

    @Override
    public boolean isAuthenticationEnabled() {
        return _authenticationEnabled;
    }

    @Override
    public Signal<PropertyChange<AuthenticationProvider>> getChangedSignal() {
        return _changedSignal;
    }

    /**
     * Signs in with the credentials. False when the service refuses them; a ViewerException
     * (temporary when a retry may help) when the service can't be asked or answers badly.
     */
    @Override
    public boolean authenticate(String extra, String login, String password) throws Exception {
        // Fails before any request is built; temporary = true tells the caller that a retry may
        // help.
        if (!_networkUtils.isOnline()) {
            ViewerException e = new ViewerException(ViewerExceptionCode.NETWORK_UNAVAILABLE, "No network to sign in");
            e.temporary = true;
            throw e;
        }
        FormEncodingBuilder form = new FormEncodingBuilder()
                .add("login", Strings.nullToEmpty(login))
                .add("password", Strings.nullToEmpty(password))
                .add("deviceId", getDeviceId())
                .add("bundleId", getBundleId());
        // The extra field is sent only when the caller gives one.
        if (extra != null) {
            form.add("extra", extra);
        }
        String token;
        Response response = null;
        try {
            Request request = _httpUtils.createRequestBuilder()
                    .url(_settingsService.getEntitlementEndpoint() + "/signIn")
                    .post(form.build())
                    .build();
            response = _httpUtils.getHttpClient().newCall(request).execute();
            // Wrong credentials are an answer, not an error: the method returns false and changes
            // no stored state.
            if (response.code() == 401 || response.code() == 403) {
                DpsLog.d(DpsLogCategory.AUTHENTICATION, "Sign-in refused (%d)", response.code());
                return false;
            }
            if (!response.isSuccessful()) {
                ViewerException e = new ViewerException(ViewerExceptionCode.BAD_RESPONSE, "Sign-in failed: HTTP " + response.code());
                // Only 5xx answers count as temporary; for example 503 may be retried, while 404
                // is not.
                e.temporary = response.code() >= 500;
                throw e;
            }
            // Parsing sits inside the try, so a malformed answer, which the parser turns into an
            // IOException, is also reported as NETWORK_UNAVAILABLE and temporary.
            token = _parser.parseSignIn(response.body().byteStream());
        } catch (IOException e) {
            ViewerException ve = new ViewerException(ViewerExceptionCode.NETWORK_UNAVAILABLE, "Sign-in request failed", e);
            ve.temporary = true;
            throw ve;
        } finally {
            // Runs on every path, including the refused-credentials return, so the response body
            // is always closed.
            closeQuietly(response);
        }
        // A successful HTTP answer without a token is a BAD_RESPONSE that is not marked temporary.
        if (token == null) {
            throw new ViewerException(ViewerExceptionCode.BAD_RESPONSE, "Sign-in answer holds no token");
        }
        // The token is set first so that the refresh below sends the bearer header; the
        // not-entitled answers stored before were asked without this token, so they are dropped to
        // be asked again.
        setAuthToken(token);
        clearNonEntitlements();
        try {
            // Null asks for all of the user's entitlements; a failed refresh is only logged, and
            // sign-in still returns true.
            refreshEntitlements(null);
        } catch (IOException e) {
            DpsLog.w(DpsLogCategory.ENTITLEMENT, e, "Entitlements not refreshed after sign-in");
        }
        return true;
    }

    /**
     * Forgets the user and every entitlement stored for them.
     */
    @Override
    public void logout() {
        try {
            Dao<Entitlement, String> dao = Entitlement.getDao();
            // A delete with no where clause removes every row.
            dao.deleteBuilder().delete();
            // Deleting by statement leaves the object cache as it was.
            dao.clearObjectCache();
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Could not clear the entitlements");
        }
        // The token goes after the rows; the empty list tells listeners that no product is
        // entitled now.
        setAuthToken(null);
        _entitlementsChangedSignal.dispatch(new ArrayList<String>());
    }

    // Project settings

    public String getForgotPasswordUrl() {
        return _forgotPasswordUrl;
    }

    public String getCreateAccountUrl() {
        return _createAccountUrl;
    }

    /**
     * The bundle id sent to the service is the app's package name.
     */
    public String getBundleId() {
        return _context.getPackageName();
    }

    /**
     * The RFC 6570 template of the web sign-in page.
     */
    public String getWebAuthenticationBaseURL() {
        return _webAuthenticationUrl;
    }

    /**
     * Reads the project's authentication settings; after a web sign-in it also carries the
     * device's token, and the entitlements are then refreshed.
     */
    public void refreshProjectInfo() throws IOException {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new NameValuePair("deviceId", getDeviceId()));
        parameters.add(new NameValuePair("bundleId", getBundleId()));
        // The project id goes into the path; deviceId and bundleId go into the query string
        // through encodeUrlParameters.
        String url = _settingsService.getEntitlementEndpoint() + "/projects/" + _settingsService.getProjectId()
                + "?" + _httpUtils.encodeUrlParameters(parameters);

        EntitlementParser.ProjectInfo info;
        Response response = null;
        try {
            response = _httpUtils.getHttpClient().newCall(_httpUtils.createRequestBuilder().url(url).get().build()).execute();
            // A non-2xx answer throws before any field or preference is touched, so the old
            // settings stay.
            if (!response.isSuccessful()) {
                throw new IOException("Project info request failed: HTTP " + response.code());
            }
            info = _parser.parseProjectInfo(response.body().byteStream());
        } finally {
            closeQuietly(response);
        }

        // Every value in the answer replaces the saved one, nulls included, so a URL element
        // missing from the answer clears the URL saved before.
        _webAuthenticationUrl = info.webAuthenticationUrl;
        _forgotPasswordUrl = info.forgotPasswordUrl;
        _createAccountUrl = info.createAccountUrl;
        _preferencesService.setString(PREF_WEB_AUTH_URL, info.webAuthenticationUrl);
        _preferencesService.setString(PREF_FORGOT_PASSWORD_URL, info.forgotPasswordUrl);
        _preferencesService.setString(PREF_CREATE_ACCOUNT_URL, info.createAccountUrl);
        _preferencesService.setBoolean(PREF_AUTH_WEB_VIEW, info.authenticationUsingWebView);
        _authenticationUsingWebView = info.authenticationUsingWebView;

        // The signal is dispatched only on a change, carrying the old and new values; an equal
        // answer is only kept.
        if (_authenticationEnabled != info.authenticationEnabled) {
            boolean old = _authenticationEnabled;
            _authenticationEnabled = info.authenticationEnabled;
            _preferencesService.setBoolean(PREF_AUTH_ENABLED, info.authenticationEnabled);
            _changedSignal.dispatch(new PropertyChange<AuthenticationProvider>(this, "isAuthenticationEnabled", old, info.authenticationEnabled));
        }

        // A token is taken only when the answer has one that differs; an answer without a token
        // never signs the user out. Example: saved "t1", answer "t2" gives "t2"; answer with none
        // keeps "t1".
        if (info.authToken != null && !info.authToken.equals(_authToken)) {
            setAuthToken(info.authToken);
        }
        // This also runs for a token restored from preferences; its IOException reaches the
        // caller, which for the constructor's task is only logged.
        if (isAuthenticated()) {
            refreshEntitlements(null);
        }
    }

    // Entitlements

    /**
     * Signal of the product ids the user is entitled to, after each refresh.
     */
    public Signal<List<String>> getEntitlementsChangedSignal() {
        return _entitlementsChangedSignal;
    }

    /**
     * The stored answer for the given product ids: an entitlement held for any of them first,
     * else a stored "not entitled" answer, else null.
     */
    public Entitlement getExistingEntitlement(List<String> productIds) {
        // No ids, no answer: null, without touching the database.
        if (productIds == null || productIds.isEmpty()) {
            return null;
        }
        Entitlement notEntitled = null;
        try {
            Dao<Entitlement, String> dao = Entitlement.getDao();
            for (String productId : productIds) {
                // An entitled row returns at once; otherwise the last not-entitled row in list
                // order is kept. Example: ids [a, b, c] with a and c stored as not entitled and b
                // absent returns c; if b were entitled, b.
                Entitlement entitlement = dao.queryForId(productId);
                if (entitlement != null) {
                    if (entitlement.isEntitlement()) {
                        return entitlement;
                    }
                    notEntitled = entitlement;
                }
            }
        } catch (SQLException e) {
            // On a database error the not-entitled row found so far, or null, is returned.
            DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Could not read the entitlements");
        }
        return notEntitled;
    }

    /**
     * Asks the service for the given product ids (all of the user's with null) and stores the
     * answers; product ids asked for but not answered are stored as not entitled.
     */
    public void refreshEntitlements(List<String> productIds) throws IOException {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new NameValuePair("deviceId", getDeviceId()));
        // Example: ids [a, b] are joined to "a,b" before encodeUrlParameters encodes the query.
        if (productIds != null) {
            parameters.add(new NameValuePair("productIds", Joiner.on(',').join(productIds)));
        }
        Request.Builder builder = _httpUtils.createRequestBuilder()
                .url(_settingsService.getEntitlementEndpoint() + "/entitlements?" + _httpUtils.encodeUrlParameters(parameters))
                .get();
        List<Entitlement> entitlements = executeForEntitlements(builder);
        // With explicit ids each one gets a stored answer. Example: asked [a, b], the service
        // answers only a, so b is added as not entitled; with null nothing is added.
        if (productIds != null) {
            List<String> answered = new ArrayList<String>();
            for (Entitlement entitlement : entitlements) {
                answered.add(entitlement.getProductId());
            }
            for (String productId : productIds) {
                if (!answered.contains(productId)) {
                    entitlements.add(new Entitlement(productId, false, null, null, null));
                }
            }
        }
        // Storing also dispatches the entitled ids to listeners.
        storeEntitlements(entitlements);
    }

    /**
     * Hands a store purchase to the service, which answers with the resulting entitlements.
     */
    public void redeemPurchase(String productId, String purchaseToken) throws IOException {
        Request.Builder builder = _httpUtils.createRequestBuilder()
                .url(_settingsService.getEntitlementEndpoint() + "/purchases")
                .post(new FormEncodingBuilder()
                        .add("productId", productId)
                        .add("purchaseToken", purchaseToken)
                        .add("deviceId", getDeviceId())
                        .build());
        // The rows the service returns for the purchase are stored like any refresh, and listeners
        // get the entitled ids.
        storeEntitlements(executeForEntitlements(builder));
    }

    /**
     * Drops the stored "not entitled" answers, so that they are asked again.
     */
    public void clearNonEntitlements() {
        try {
            Dao<Entitlement, String> dao = Entitlement.getDao();
            DeleteBuilder<Entitlement, String> deleteBuilder = dao.deleteBuilder();
            // "isEntitlement" is the column name of Entitlement's flag, so only not-entitled rows
            // are deleted.
            deleteBuilder.where().eq("isEntitlement", false);
            deleteBuilder.delete();
            // Needed because the statement delete skips the object cache, which could otherwise
            // still return deleted rows.
            dao.clearObjectCache();
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Could not clear the non-entitlements");
        }
    }

    // Offers

    /**
     * Asks the store for the prices of the element's products. Without a store (marketplace other
     * than Google Play) there are no offers.
     */
    public void refreshOffers(ContentElement<?> element) throws Exception {
        // The provider yields null when there is no store, and then the method returns without
        // asking anything.
        PurchasingService purchasingService = _purchasingService.get();
        List<String> productIds = element.getProductIds();
        if (purchasingService == null || productIds == null || productIds.isEmpty()) {
            return;
        }
        Map<String, String> prices = purchasingService.getPrices(productIds);
        // Prices merge into the cache: prices of ids missing from this answer stay, and the signal
        // names only the ids that were answered.
        _offers.putAll(prices);
        _offersChangedSignal.dispatch(new ArrayList<String>(prices.keySet()));
    }

    /**
     * The known store prices of the given products, by product id.
     */
    public Map<String, String> getOffers(List<String> productIds) {
        Map<String, String> offers = new HashMap<String, String>();
        // Locking the synchronized map itself keeps each containsKey and get pair consistent
        // against a concurrent putAll from refreshOffers.
        synchronized (_offers) {
            for (String productId : productIds) {
                if (_offers.containsKey(productId)) {
                    offers.put(productId, _offers.get(productId));
                }
            }
        }
        return offers;
    }

    /**
     * Signal of the product ids whose offers were refreshed.
     */
    public Signal<List<String>> getOffersChangedSignal() {
        return _offersChangedSignal;
    }

    // Helpers

    private List<Entitlement> executeForEntitlements(Request.Builder builder) throws IOException {
        // Without a token the request goes without a header, as an anonymous request.
        if (_authToken != null) {
            builder.header("Authorization", "Bearer " + _authToken);
        }
        Response response = null;
        try {
            response = _httpUtils.getHttpClient().newCall(builder.build()).execute();
            if (!response.isSuccessful()) {
                throw new IOException("Entitlement request failed: HTTP " + response.code());
            }
            // The body is parsed before the finally block closes it.
            return _parser.parseEntitlements(response.body().byteStream());
        } finally {
            closeQuietly(response);
        }
    }

    /**
     * Rows are upserted by product id; a database error stops at that row, but the ids stored
     * before it are still logged and dispatched. The list holds only this batch's entitled ids,
     * not every stored one.
     */
    private void storeEntitlements(List<Entitlement> entitlements) {
        List<String> entitled = new ArrayList<String>();
        try {
            Dao<Entitlement, String> dao = Entitlement.getDao();
            for (Entitlement entitlement : entitlements) {
                dao.createOrUpdate(entitlement);
                if (entitlement.isEntitlement()) {
                    entitled.add(entitlement.getProductId());
                }
            }
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Could not store the entitlements");
        }
        DpsLog.d(DpsLogCategory.ENTITLEMENT, "Entitled to %s", entitled);
        _entitlementsChangedSignal.dispatch(entitled);
    }

    private void setAuthToken(String token) {
        // Example: null to "t" dispatches false to true; "t1" to "t2" only saves the new token,
        // because the signed-in state does not change.
        boolean wasAuthenticated = _authToken != null;
        _authToken = token;
        _preferencesService.setString(PREF_AUTH_TOKEN, token);
        if (wasAuthenticated != (token != null)) {
            _changedSignal.dispatch(new PropertyChange<AuthenticationProvider>(this, "isAuthenticated", wasAuthenticated, token != null));
        }
    }

    private String getDeviceId() {
        // A null device id from the tracker becomes "", so form fields and query parameters always
        // get a string.
        return Strings.nullToEmpty(_analyticsTracker.get().getDeviceId());
    }

    private static void closeQuietly(Response response) {
        if (response != null) {
            try {
                // Closing the body also ends the response; an IOException here is ignored because
                // the result is already read.
                response.body().close();
            } catch (IOException e) {
                // nothing left to read
            }
        }
    }
}
