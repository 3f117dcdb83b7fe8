/*
 * Drives CollectionActivity under Robolectric against StandInServer to check sign-in, sign-out,
 * web sign-in and the paywall. Each outcome is judged by EntitlementService's state and by which
 * views and dialogs are present. Before each test, the billing bind intent is answered with a
 * wrapper that forwards to InAppBillingService and counts purchase requests. Tests launch the
 * activity, reach the protected insider collection and article by tapping cards, and sign in
 * through the drawer and the AuthDialog fragment. They wait with runUntil, which idles the main
 * looper between checks. The web sign-in test sends the page's form over HTTP itself and hands the
 * resulting redirect to the web view client.
 */
package com.cyviren.travelbrochures.auth;

import android.app.Application;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adobe.mobile.StandInRecorder;
import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingService;
import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.browseview.view.ImageCardView;
import com.cyviren.travelbrochures.collectionview.CollectionActivity;
import com.cyviren.travelbrochures.collectionview.view.ArticleView;
import com.cyviren.travelbrochures.entitlement.EntitlementService;
import com.cyviren.travelbrochures.model.Article;
import com.cyviren.travelbrochures.model.Collection;
import com.cyviren.travelbrochures.model.ContentElement;
import com.cyviren.travelbrochures.webview.DpsSystemWebView;
import com.cyviren.travelbrochures.standin.StandInServer;
import com.cyviren.travelbrochures.standin.StartedApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signing in and out as a reader does it, from the drawer of the launched app, against the
 * stand-in server's one account (stubs/server/data/entitlement/accounts.xml); and the paywall over
 * the sample publication's protected article, with the billing stand-in, which answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInTest {
    /**
     * The login and password of the account in the server's account data.
     */
    static final String LOGIN = "reader@example.com";
    static final String PASSWORD = "brochure";
    /**
     * The product that isEntitled asks the entitlement service about.
     */
    static final String PRODUCT_ID = "com.cyviren.travelbrochures.insider";

    @Rule public TemporaryFolder _tmp = new TemporaryFolder();
    /**
     * A data folder one test puts ahead of the server's data; removeData takes it out again. Null
     * when no test added one.
     */
    private File _dataInFront = null;
    private CollectionActivity _activity;

    /**
     * Counts the getBuyIntent calls that go through the wrapper bound in startServer.
     */
    private final AtomicInteger _purchasesAsked = new AtomicInteger();

    /** Starts the server, and binds the billing stand-in where the app looks for Play's billing. */
    @Before
    public void startServer() throws IOException {
        StandInServer.shared().connectApp();
        // onBind(null) returns the service's binder, cast to the interface so the wrapper can call
        // it directly.
        final IInAppBillingService standIn = (IInAppBillingService) new InAppBillingService().onBind(null);
        // Only the two methods the tests reach are overridden, and each forwards to the service;
        // getBuyIntent also counts.
        IInAppBillingService.Stub counting = new IInAppBillingService.Stub() {
            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) throws RemoteException {
                return standIn.getSkuDetails(apiVersion, packageName, type, skus);
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) throws RemoteException {
                _purchasesAsked.incrementAndGet();
                return standIn.getBuyIntent(apiVersion, packageName, sku, type, payload);
            }
        };
        // Robolectric answers a bindService for an intent with this action and package with the
        // wrapper, under this component name.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf((Application) RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", InAppBillingService.class.getName()), counting);
    }

    @After
    public void removeData() throws IOException {
        // Nothing to remove when the test put no folder in front.
        if (_dataInFront != null) {
            StandInServer.shared().getDataRoots().remove(_dataInFront);
        }
    }

    @Test
    public void signInWithTheAccountEntitlesToTheProtectedArticle() throws Exception {
        launch();
        // The protected article, in the protected collection, opens locked and blank.
        openProtectedArticle(articleOpened());
        // Signing in while the protected article is open; the test then waits for the dialog to
        // close.
        signIn(LOGIN, PASSWORD);
        runUntil(new Callable<Boolean>() {
            @Override public Boolean call() {
                return authDialog() == null;
            }
        });
        assertTrue(entitlementService().isAuthenticated());
        assertTrue(isEntitled());

        // The entitlement that arrives downloads the article in view and shows its page.
        runUntil(pageShown());
        // The first DpsSystemWebView is the article in view; its last loaded URL must end with
        // index.html.
        String page = shadowOf(findViews(root(), DpsSystemWebView.class).get(0)).getLastLoadedUrl();
        assertTrue(page, page.endsWith("/index.html"));
    }

    @Test
    public void paywallOverTheProtectedArticleShowsTheOffersAndAPurchaseAnswersUnpaid() throws Exception {
        launch();
        // The article counts as opened here once a fragment tagged PaywallDialog exists.
        openProtectedArticle(new Callable<Boolean>() {
            @Override public Boolean call() {
                return _activity.getFragmentManager().findFragmentByTag("PaywallDialog") != null;
            }
        });
        final DialogFragment paywall = (DialogFragment) _activity.getFragmentManager().findFragmentByTag("PaywallDialog");
        // The preview of the article the paywall went over reaches the analytics library.
        runUntil(new Callable<Boolean>() {
            @Override public Boolean call() {
                // Stops at the first call whose arguments include ArticlePreview and returns its
                // check there, true or false: the call must name insider and carry the dwell time
                // as a Double.
                for (StandInRecorder.Call call : StandInRecorder.getCalls()) {
                    if (call.args.contains("ArticlePreview")) {
                        Map<?, ?> data = (Map<?, ?>) call.args.get(1);
                        return "insider".equals(data.get("dps.article.name")) && data.get("dps.metered.dwelltime") instanceof Double;
                    }
                }
                return false;
            }
        });
        final LinearLayout offers = (LinearLayout) paywall.getDialog().findViewById(R.id.paywall_offers);
        runUntil(new Callable<Boolean>() {
            @Override public Boolean call() {
                // One offer button is expected, for the one product.
                return offers.getChildCount() == 1;
            }
        });
        Button buy = (Button) offers.getChildAt(0);
        // The button's text is the buy string formatted with the billing service's price.
        assertEquals(_activity.getString(R.string.paywall_buy, InAppBillingService.PRICE), buy.getText().toString());
        assertEquals(View.VISIBLE, paywall.getDialog().findViewById(R.id.paywall_sign_in).getVisibility());

        buy.performClick();
        runUntil(new Callable<Boolean>() {
            @Override public Boolean call() {
                return _purchasesAsked.get() == 1;
            }
        });
        // The pause and a second idle let whatever follows the buy request reach the main looper
        // before the assertions.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // Unpaid: no entitlement, and the paywall stays over the article.
        assertFalse(isEntitled());
        assertTrue(paywall.getDialog().isShowing());
    }

    @Test
    public void wrongPasswordAndEmptyFieldShowTheirMessages() throws Exception {
        launch();
        // An empty password gets its message right away, with no wait for a response.
        signIn(LOGIN, "");
        assertEquals(string(R.string.authenticationNoPassword), errorText());

        // A wrong password goes to the server. The test waits for any error text, then requires
        // the non-temporary failure message with the dialog still open.
        signIn(LOGIN, "wrong");
        runUntil(new Callable<Boolean>() {
            @Override public Boolean call() {
                return errorText().length() > 0;
            }
        });
        assertEquals(string(R.string.authenticationFailedNotTemporary), errorText());
        assertNotNull(authDialog());
        assertFalse(entitlementService().isAuthenticated());
        assertFalse(isEntitled());
    }

    @Test
    public void signOutLocksTheProtectedArticleAgain() throws Exception {
        launch();
        signIn(LOGIN, PASSWORD);
        runUntil(new Callable<Boolean>() {
            @Override public Boolean call() {
                // The Sign out row appearing shows that the drawer was rebuilt for a signed-in
                // reader.
                return authDialog() == null && drawerRow(string(R.string.drawer_sign_out)) != null;
            }
        });
        assertTrue(isEntitled());
        openProtectedArticle(pageShown());

        // Each poll takes the next started activity; only an intent with FLAG_ACTIVITY_CLEAR_TASK
        // is kept, so other started activities are skipped.
        drawerRow(string(R.string.drawer_sign_out)).performClick();
        final Intent[] restart = new Intent[1];
        runUntil(new Callable<Boolean>() {
            @Override public Boolean call() {
                Intent started = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (started != null && (started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                    restart[0] = started;
                }
                return restart[0] != null;
            }
        });
        assertFalse(entitlementService().isAuthenticated());
        assertFalse(isEntitled());
        // Back to the top of the publication, with no screen of entitled content left behind.
        assertEquals(CollectionActivity.class.getName(), restart[0].getComponent().getClassName());

        // Reopened, the article on disk stays hidden.
        launch();
        openProtectedArticle(articleOpened());
        // Advances the main looper two seconds, so work delayed that long has run; still no
        // DpsSystemWebView may exist.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(findViews(root(), DpsSystemWebView.class).isEmpty());
    }

    @Test
    public void webSignInEndsOnTheRedirect() throws Exception {
        // The account data is copied with webView false turned to true and placed first among the
        // data roots, so the project asks for web sign-in; removeData takes the folder away after
        // the test.
        _dataInFront = _tmp.newFolder();
        File accounts = new File(_dataInFront, "entitlement/accounts.xml");
        accounts.getParentFile().mkdirs();
        String data = new String(Files.readAllBytes(new File(StandInServer.DATA, "entitlement/accounts.xml").toPath()), StandardCharsets.UTF_8);
        Files.write(accounts.toPath(), data.replace("webView=\"false\"", "webView=\"true\"").getBytes(StandardCharsets.UTF_8));
        StandInServer.shared().getDataRoots().add(0, _dataInFront);

        launch();
        // The app asked for the project's settings as it started, maybe before the folder was in
        // front: it asks again, as a web sign-in does.
        entitlementService().refreshProjectInfo();
        assertTrue(entitlementService().isAuthenticationUsingWebView());
        clickDrawerRow(string(R.string.drawer_sign_in));
        final DialogFragment fragment = (DialogFragment) _activity.getFragmentManager().findFragmentByTag("WebViewAuthenticationFragment");
        WebView webView = (WebView) fragment.getView().findViewById(R.id.authentication_view);
        // The dialog's web view must have loaded the server's entitlement web page, with a query
        // string.
        String page = shadowOf(webView).getLastLoadedUrl();
        assertTrue(page, page.startsWith(StandInServer.shared().getBaseUrl() + "/entitlement/web?"));

        // The page's form, filled in and sent as the web view would, answers with the redirect.
        String redirect = postWebSignIn(page, LOGIN, PASSWORD);
        assertTrue(redirect, redirect.startsWith("aemm://auth?requestId="));
        // The client must claim the redirect URL; that completes the sign-in, and the dialog
        // closes once the reader is authenticated.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect));
        runUntil(new Callable<Boolean>() {
            @Override public Boolean call() {
                return entitlementService().isAuthenticated() && fragment.getDialog() == null;
            }
        });
        runUntil(new Callable<Boolean>() {
            @Override public Boolean call() {
                return isEntitled();
            }
        });
    }

    // Helpers

    /** The protected article's page has taken the place of its card. */
    private Callable<Boolean> articleOpened() {
        return new Callable<Boolean>() {
            @Override public Boolean call() {
                // Opened means the insider article card is gone and an ArticleView is present.
                return findCard(Article.class, "insider") == null && !findViews(root(), ArticleView.class).isEmpty();
            }
        };
    }

    /** The article's page is loaded in its web view. */
    private Callable<Boolean> pageShown() {
        return new Callable<Boolean>() {
            @Override public Boolean call() {
                List<DpsSystemWebView> views = findViews(root(), DpsSystemWebView.class);
                // The page counts as shown only once the first web view has loaded some URL.
                return !views.isEmpty() && shadowOf(views.get(0)).getLastLoadedUrl() != null;
            }
        };
    }

    private void openProtectedArticle(Callable<Boolean> opened) throws Exception {
        // First taps the insider collection card until the insider article card appears, then taps
        // that card until the given condition holds.
        tapCard(Collection.class, "insider", new Callable<Boolean>() {
            @Override public Boolean call() {
                return findCard(Article.class, "insider") != null;
            }
        });
        tapCard(Article.class, "insider", opened);
    }

    /** Taps the card of the named element as a finger does, until a view of the given type shows. */
    private void tapCard(final Class<?> type, final String name, Callable<Boolean> opened) throws Exception {
        runUntil(new Callable<Boolean>() {
            @Override public Boolean call() {
                // A card already bound ends the wait before any scrolling.
                if (findCard(type, name) != null) {
                    return true;
                }
                // The card may be further down the browse page, as a reader scrolls to it.
                for (RecyclerView list : findViews(root(), RecyclerView.class)) {
                    if (list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                        // Scrolls each non-empty list to its last item so cards further down get
                        // bound; the next poll looks again.
                        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                    }
                }
                return false;
            }
        });
        // Up to three taps, stopping once the condition holds or the card is gone; the runUntil
        // after this still fails after 20 s if the page never opens.
        for (int attempt = 0; attempt < 3 && !opened.call(); attempt++) {
            ImageCardView card = findCard(type, name);
            if (card == null) {
                break;
            }
            StartedApp.tap(_activity, card);
        }
        runUntil(opened);
    }

    private ImageCardView findCard(Class<?> type, String name) {
        for (ImageCardView view : findViews(root(), ImageCardView.class)) {
            // A view with no card gives null content; isInstance is false for null, so getName is
            // never reached for it.
            ContentElement<?> content = view.getCard() == null ? null : view.getCard().getCollectionElement().getContentElement();
            if (type.isInstance(content) && name.equals(content.getName())) {
                return view;
            }
        }
        return null;
    }

    private View root() {
        // The decor view includes dialogs' content only when they share the window, so dialogs are
        // reached through their own fragments.
        return _activity.getWindow().getDecorView();
    }

    private static <T extends View> List<T> findViews(View root, Class<T> type) {
        return StartedApp.findViews(root, type, new ArrayList<T>());
    }

    private void launch() throws InterruptedException {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup runs create, start, resume and visibility.
        _activity = Robolectric.buildActivity(CollectionActivity.class, intent).setup().get();
        // The Sign in row shows that the drawer is built and the reader is signed out.
        runUntil(new Callable<Boolean>() {
            @Override public Boolean call() {
                return drawerRow(string(R.string.drawer_sign_in)) != null;
            }
        });
    }

    private void signIn(String login, String password) throws InterruptedException {
        // An AuthDialog that is already open is reused, so a second attempt after an error types
        // into the same dialog.
        if (authDialog() == null) {
            clickDrawerRow(string(R.string.drawer_sign_in));
        }
        View dialog = authDialog().getDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.auth_edit_id)).setText(login);
        ((EditText) dialog.findViewById(R.id.auth_edit_password)).setText(password);
        dialog.findViewById(R.id.auth_button_positive).performClick();
        // Runs the posted validation; anything that waits on the server needs runUntil.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String errorText() {
        return ((TextView) authDialog().getDialog().findViewById(R.id.auth_error_text)).getText().toString();
    }

    private DialogFragment authDialog() {
        // Null once the dialog is dismissed, which the tests use as the sign of success.
        return (DialogFragment) _activity.getFragmentManager().findFragmentByTag("AuthDialog");
    }

    private void clickDrawerRow(final String text) throws InterruptedException {
        runUntil(new Callable<Boolean>() {
            @Override public Boolean call() {
                return drawerRow(text) != null;
            }
        });
        // Found again after the wait, because the row can be rebuilt between polls.
        drawerRow(text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The clickable drawer row showing the text, or null. */
    private View drawerRow(String text) {
        // Climbs from the text to its first ancestor with a click listener, which is the row. Null
        // when the text is absent or no ancestor is clickable.
        View row = findText(_activity.getWindow().getDecorView(), text);
        while (row != null && !row.hasOnClickListeners()) {
            row = row.getParent() instanceof View ? (View) row.getParent() : null;
        }
        return row;
    }

    private static View findText(View view, String text) {
        // contentEquals compares the characters, so a styled CharSequence with the same text also
        // matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order; the first match wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static EntitlementService entitlementService() {
        return MainApplication.getApplication().getApplicationGraph().get(EntitlementService.class);
    }

    static boolean isEntitled() {
        EntitlementService service = entitlementService();
        // True only when an entitlement for the product exists and reports itself as an
        // entitlement; null means none is known.
        return service.getExistingEntitlement(java.util.Collections.singletonList(PRODUCT_ID)) != null
                && service.getExistingEntitlement(java.util.Collections.singletonList(PRODUCT_ID)).isEntitlement();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Runs the main looper (background work posts its results there) until the condition holds. */
    static void runUntil(Callable<Boolean> condition) throws InterruptedException {
        // Idles before each check so the first check already sees posted work. A condition that
        // throws fails as an AssertionError; the 50 ms sleep gives background threads time to
        // progress.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.call()) {
                    return;
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Condition not met within 20 s");
            }
            Thread.sleep(50);
        }
    }

    /** Sends the web sign-in page's form with the page's own values; the redirect it answers. */
    private static String postWebSignIn(String pageUrl, String login, String password) throws IOException {
        // The page is fetched first and must answer 200; its body is discarded.
        HttpURLConnection page = (HttpURLConnection) new URL(pageUrl).openConnection();
        assertEquals(200, page.getResponseCode());
        page.getInputStream().close();

        // The body is the page's own query string plus the URL-encoded login and password, posted
        // to the same path without the query.
        String form = new URL(pageUrl).getQuery() + "&login=" + URLEncoder.encode(login, "UTF-8")
                + "&password=" + URLEncoder.encode(password, "UTF-8");
        HttpURLConnection post = (HttpURLConnection) new URL(pageUrl.substring(0, pageUrl.indexOf('?'))).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read directly.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, post.getResponseCode());
        // Closes the error stream if there is one; try-with-resources skips a null resource.
        try (InputStream ignored = post.getErrorStream()) {
            return post.getHeaderField("Location");
        }
    }
}
