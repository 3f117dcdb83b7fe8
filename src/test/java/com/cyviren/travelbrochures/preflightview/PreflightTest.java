/*
 * Drives the preflight screens end to end under Robolectric: the login, the project drawer, the
 * profile screen and the collection viewer, with StandInServer answering their requests. Each
 * screen is built from the intent that the screen before it recorded, so a test walks the same
 * path a producer taps through, starting with signIn. Background work posts its results to the
 * main looper, so waitUntil polls a condition while idling that looper, for up to thirty seconds.
 * The preflight property is set once for the class, and setUp puts a fresh folder at the front of
 * the server's data roots, where writePermissions puts the permission data a test needs.
 */
package com.cyviren.travelbrochures.preflightview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;
import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.browseview.view.ImageCardView;
import com.cyviren.travelbrochures.collectionview.CollectionActivity;
import com.cyviren.travelbrochures.model.preflight.MasterAccount;
import com.cyviren.travelbrochures.standin.StandInServer;
import com.cyviren.travelbrochures.standin.StartedApp;
import com.cyviren.travelbrochures.utils.PreferencesService;


import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.SQLException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Preflight mode as a producer uses it, started the way the README says (system property
 * travelbrochures.preflight), against the stand-in server and its permission data.
 */
@RunWith(RobolectricTestRunner.class)
public class PreflightTest {
    /**
     * The rule gives each test a new folder and deletes it afterwards; setUp takes _data from it,
     * and tearDown removes that same File from the server's roots.
     */
    @Rule public TemporaryFolder _tmp = new TemporaryFolder();
    private File _data;

    /**
     * Set before any test runs, so the property is already in place when the application starts
     * for each test; setUp then asserts that the app really is in preflight mode.
     */
    @BeforeClass
    public static void startInPreflightMode() {
        System.setProperty(MainApplication.PREFLIGHT_PROPERTY, "true");
    }

    @AfterClass
    public static void leavePreflightMode() {
        // Cleared so that test classes run later in the same JVM start the app in its normal mode.
        System.clearProperty(MainApplication.PREFLIGHT_PROPERTY);
    }

    @Before
    public void setUp() throws Exception {
        StandInServer.shared().connectApp();
        // Done before the folder is added and before any screen starts, so DAOs kept from an
        // earlier test are not reused here.
        StartedApp.forgetDaos();
        _data = _tmp.newFolder();
        // Index 0 puts this test's folder ahead of the roots already there.
        StandInServer.shared().getDataRoots().add(0, _data);
        // Without this check, a property that did not take effect would make every test run
        // against the normal launcher flow instead.
        assertTrue(MainApplication.isPreflight());
    }

    @After
    public void tearDown() throws Exception {
        StandInServer.shared().getDataRoots().remove(_data);
        // The auth manager is shared across tests, so it is signed out here when needed; each test
        // then signs in from scratch.
        if (AdobeAuthManager.sharedAuthManager().isAuthenticated()) {
            AdobeAuthManager.sharedAuthManager().logout();
        }
    }

    @Test
    public void signInListsTheProjectsTheProducerMayPreview() throws Exception {
        // nothing entered: the sign-in fails and the screen stays
        PreflightLoginActivity login = Robolectric.buildActivity(PreflightLoginActivity.class).setup().get();
        // Clicked with both fields empty, so the failure message must be the non-temporary one.
        login.findViewById(R.id.preflight_login_button).performClick();
        assertEquals(string(R.string.authenticationFailedNotTemporary),
                ((TextView) login.findViewById(R.id.preflight_login_error)).getText().toString());
        // No activity was started, which means the login screen is still the one in front.
        assertNull(shadowOf(login).getNextStartedActivity());

        PreflightDrawerActivity drawer = signIn("producer");
        // The returned list holds every text on screen at the moment the project title appeared,
        // including account titles shown above their projects.
        List<String> texts = waitForTexts(drawer, "Travel Brochures");
        assertTrue(texts.toString(), texts.contains("Cyviren Travel"));
        // "Brochure Archive" grants no preview permission
        assertFalse(texts.toString(), texts.contains("Brochure Archive"));
    }

    @Test
    public void theLauncherLeadsToTheSignInAndThenToMyProjects() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        CollectionActivity launcher = Robolectric.buildActivity(CollectionActivity.class, main).setup().get();
        // In preflight mode the launcher activity forwards to the login instead of showing a
        // collection.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PreflightLoginActivity.class.getName(), next.getComponent().getClassName());
        // It also finishes, so going back from the login does not return to an empty launcher.
        assertTrue(launcher.isFinishing());
        // The login is built from the launcher's intent rather than a fresh one, so this proves
        // that path reaches the drawer.
        waitForTexts(signIn("producer", next), "Travel Brochures");
    }

    @Test
    public void openingAProjectShowsItsCollection() throws Exception {
        PreflightDrawerActivity drawer = signIn("producer");
        waitForTexts(drawer, "Travel Brochures");
        // cardView climbs from the title text to the RecyclerView item, and the click goes to that
        // item.
        cardView(drawer, "Travel Brochures").performClick();

        Intent intent = shadowOf(drawer).getNextStartedActivity();
        assertEquals(CollectionActivity.class.getName(), intent.getComponent().getClassName());
        // The publication id travels both as an intent extra and in preferences; the
        // access-removed test later expects the stored copy to be cleared.
        assertEquals("travelbrochures", intent.getStringExtra("PreflightPublication"));
        assertEquals("travelbrochures", preferences().getString("PreflightPublication"));

        // The controller is kept so that a new intent can be delivered to the same viewer further
        // down.
        ActivityController<CollectionActivity> viewer = Robolectric.buildActivity(CollectionActivity.class, intent).setup();
        CollectionActivity shown = showsCards(viewer.get());
        assertEquals("travelbrochures", MainApplication.getPublication().getCurrent().getName());
        // No dialog means the access check found the project still permitted.
        assertNull(ShadowDialog.getLatestDialog());

        // another project opened over the one on screen starts the viewer afresh
        viewer.newIntent(new Intent(intent).putExtra("PreflightPublication", "archive"));
        // One millisecond of idle time lets the work posted by newIntent run before the viewer is
        // checked again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        // The controller now holds a different activity instance than before, so the viewer was
        // rebuilt for the second project rather than reused.
        assertNotSame(shown, showsCards(viewer.get()));
    }

    @Test
    public void myAccountShowsTheSignedInName() throws Exception {
        Activity profile = openMyAccount(signIn("producer"));
        // The profile shows the user name exactly as it was typed on the login screen.
        assertEquals("producer", ((TextView) profile.findViewById(R.id.profile_name_text_view)).getText().toString());
    }

    @Test
    public void signOutReturnsToLoginAndUnpins() throws Exception {
        PreflightDrawerActivity drawer = signIn("producer");
        // Waits until the accounts are in the database, so the zero count after sign-out proves
        // they were deleted, not merely never written.
        waitUntil(drawer, root -> storedAccounts() > 0, () -> "No accounts stored");
        Activity profile = openMyAccount(drawer);
        // Stored only so its absence after sign-out shows the unpinning ran.
        preferences().setString("PreflightAccountInfo", "producer");

        profile.findViewById(R.id.sign_out).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The sign-out work is posted to the main looper and only runs here.
        idle();

        assertFalse(AdobeAuthManager.sharedAuthManager().isAuthenticated());
        assertTrue(profile.isFinishing());
        // PinManager.unpinAllCollections ran: it drops the stored account before unpinning
        assertNull(preferences().getString("PreflightAccountInfo"));
        // nothing of the producer's accounts stays
        assertNull(model().getAccounts());
        assertEquals(0, storedAccounts());
        assertNull(MasterAccount.getDao().queryForId("cyviren"));

        // back on "My Projects", which sends the signed-out producer to the login
        drawer.onResume();
        Intent next = shadowOf(drawer).getNextStartedActivity();
        assertEquals(PreflightLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(drawer.isFinishing());
    }

    @Test
    public void aProjectWhoseAccessIsRemovedShowsTheDialog() throws Exception {
        PreflightDrawerActivity drawer = signIn("producer");
        waitForTexts(drawer, "Travel Brochures");
        cardView(drawer, "Travel Brochures").performClick();
        // openProject waits for the cards, so the project is fully shown before its access is
        // taken away.
        CollectionActivity project = openProject(shadowOf(drawer).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());

        // the producer loses the project; the next refresh of the permissions finds out
        writePermissions("{'users': {'producer': {'masterAccounts': [{'id': 'cyviren', 'title': 'Cyviren Travel',"
                + " 'publications': [{'id': 'archive', 'title': 'Brochure Archive', 'permissions': ['producer_preview']}]}]}}}");
        // The refresh reads the new file; the open viewer notices the lost access and shows the
        // dialog.
        model().refreshAccounts();
        AlertDialog dialog = waitForDialog(project);
        assertEquals(string(R.string.preflight_access_removed_body),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming leads back to the project list and drops the stored publication.
        Intent next = shadowOf(project).getNextStartedActivity();
        assertEquals(PreflightDrawerActivity.class.getName(), next.getComponent().getClassName());
        assertNull(preferences().getString("PreflightPublication"));
    }

    // --- the rules these rest on ---

    @Test
    public void anAdminKeepsEveryProjectOthersOnlyThoseTheyMayPreviewSortedByTitle() throws Exception {
        // Account "a" carries master_admin, so both of its publications stay though neither has a
        // permission of its own; in account "b", producer_layout_view keeps "Layouts", while the
        // empty list drops "Nothing"; "viewer" has one account whose only publication grants
        // nothing.
        writePermissions("{'users': {'producer': {'masterAccounts': ["
                + "{'id': 'a', 'title': 'Admin Account', 'permissions': ['master_admin'],"
                + " 'publications': [{'id': 'p1', 'title': 'Zeta'}, {'id': 'p0', 'title': 'alpha'}]},"
                + "{'id': 'b', 'title': 'Other Account',"
                + " 'publications': [{'id': 'p2', 'title': 'Layouts', 'permissions': ['producer_layout_view']},"
                + " {'id': 'p3', 'title': 'Nothing', 'permissions': []}]}]},"
                + " 'viewer': {'masterAccounts': [{'id': 'c', 'title': 'Empty Account', 'publications': [{'id': 'p4', 'title': 'Hidden'}]}]}}}");
        List<String> texts = waitForTexts(signIn("producer"), "Layouts");
        // The sublist starts at the first account title, leaving out texts shown above the list;
        // "alpha" comes before "Zeta", so titles sort without regard to case.
        assertEquals(Arrays.asList("Admin Account", "alpha", "Zeta", "Other Account", "Layouts"),
                texts.subList(texts.indexOf("Admin Account"), texts.size()));
        // Signing out first lets the next signIn start as a different user.
        AdobeAuthManager.sharedAuthManager().logout();

        // none of the accounts' projects may be previewed
        texts = waitForTexts(signIn("viewer"), string(R.string.preflight_error_no_projects));
        // The account still shows, with the no-projects message in place of its projects.
        assertEquals(Arrays.asList("Empty Account", string(R.string.preflight_error_no_projects)),
                texts.subList(texts.indexOf("Empty Account"), texts.size()));
    }

    @Test
    public void aProducerWithoutPermissionsSeesNoAccountsAndAFailedRefreshKeepsTheList() throws Exception {
        // the service does not know this user (404): no accounts
        waitForTexts(signIn("stranger"), string(R.string.preflight_error_no_accounts));
        // Signing out first lets the next signIn start as a different user.
        AdobeAuthManager.sharedAuthManager().logout();

        // the list stays when the service refuses a refresh (here one without a signed-in user, 401)
        PreflightDrawerActivity drawer = signIn("producer");
        waitForTexts(drawer, "Travel Brochures");
        // Signed out, the refresh that follows has no user, which the service refuses.
        AdobeAuthManager.sharedAuthManager().logout();
        final List<Object> refreshed = new ArrayList<Object>();
        // The handler records each dispatch, so the wait below knows the refresh has finished,
        // even though it failed.
        model().getAccountListRefreshedSignal().add(accounts -> refreshed.add(accounts));
        model().refreshAccounts();
        waitUntil(drawer, root -> !refreshed.isEmpty(), () -> "No refresh");
        // After the failed refresh, the earlier list still decides: "travelbrochures" is permitted
        // and "archive" is not, as in the first test.
        assertTrue(model().isPublicationViewPermitted("travelbrochures"));
        assertFalse(model().isPublicationViewPermitted("archive"));
    }

    @Test
    public void theAccessRemovedDialogSendsASignedOutProducerToTheLogin() throws Exception {
        PreflightDrawerActivity drawer = signIn("producer");
        // Signed out before the prompt, so confirming it must lead to the login and not to the
        // drawer.
        AdobeAuthManager.sharedAuthManager().logout();
        // The prompt is shown directly, with no refresh, so only the button's handling is tested.
        model().showRevokeAccessPrompt(drawer);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent next = shadowOf(drawer).getNextStartedActivity();
        assertEquals(PreflightLoginActivity.class.getName(), next.getComponent().getClassName());
    }

    // --- helpers ---

    static PreflightDrawerActivity signIn(String user) {
        // A null intent builds the login as a plain start would.
        return signIn(user, null);
    }

    /** Signs in on the login screen that the intent starts. */
    static PreflightDrawerActivity signIn(String user, Intent intent) {
        // Built from the given intent, so a login started by the launcher is signed in the same
        // way.
        PreflightLoginActivity login = Robolectric.buildActivity(PreflightLoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.preflight_login_user)).setText(user);
        ((EditText) login.findViewById(R.id.preflight_login_password)).setText("secret");
        // The drawer must be the next started activity, and the login must finish; otherwise the
        // assertions here fail the calling test.
        login.findViewById(R.id.preflight_login_button).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(PreflightDrawerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // Setup runs the whole lifecycle up to resumed, so the drawer starts loading its list
        // right away.
        return Robolectric.buildActivity(PreflightDrawerActivity.class, next).setup().get();
    }

    static Activity openMyAccount(PreflightDrawerActivity drawer) {
        // Opens the menu entry directly on the shadow, without opening the drawer.
        shadowOf(drawer).clickMenuItem(R.id.preflight_menu_my_account);
        Intent next = shadowOf(drawer).getNextStartedActivity();
        assertEquals(PreflightProfileActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PreflightProfileActivity.class, next).setup().get();
    }

    /** Starts the viewer the way the tapped card asked, and waits for the project's cards. */
    static CollectionActivity openProject(Intent intent) throws InterruptedException {
        return showsCards(Robolectric.buildActivity(CollectionActivity.class, intent).setup().get());
    }

    static CollectionActivity showsCards(CollectionActivity activity) throws InterruptedException {
        // The project counts as shown once at least one ImageCardView is in the view tree.
        waitUntil(activity, root -> !StartedApp.findViews(root, ImageCardView.class, new ArrayList<ImageCardView>()).isEmpty(),
                () -> "The project's collection did not show");
        return activity;
    }

    void writePermissions(String json) throws Exception {
        // The file goes under preflight/ inside this test's data root; mkdirs creates that folder
        // the first time.
        File file = new File(_data, "preflight/permissions.json");
        file.getParentFile().mkdirs();
        // Single quotes are turned into double quotes so the JSON can be written inline, e.g.
        // {'id': 'a'} becomes {"id": "a"}; a title therefore cannot contain an apostrophe.
        Files.write(file.toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }

    static PreflightModel model() {
        // Looked up from the application graph on each call rather than kept in a field.
        return MainApplication.getApplication().getApplicationGraph().get(PreflightModel.class);
    }

    static long storedAccounts() {
        // The SQLException is rethrown unchecked so the count can be used inside the lambda given
        // to waitUntil.
        try {
            return MasterAccount.getDao().countOf();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    static PreferencesService preferences() {
        return MainApplication.getApplication().getApplicationGraph().get(PreferencesService.class);
    }

    static String string(int id) {
        return MainApplication.getAppContext().getString(id);
    }

    static void idle() {
        // Runs the tasks that are due now on the main looper; it does not advance the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (background work posts its results there) until the condition holds. */
    static void waitUntil(Activity activity, Predicate<View> condition, Supplier<String> failure) throws InterruptedException {
        // The deadline is thirty seconds from the first check.
        long end = System.currentTimeMillis() + 30000;
        // The condition is tested before any idling, so one that already holds returns at once.
        while (!condition.test(activity.getWindow().getDecorView())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(failure.get());
            }
            // The sleep gives background threads time to finish and post their results before the
            // looper is idled again.
            Thread.sleep(50);
            idle();
        }
    }

    static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        // Texts come in the order findViews visits the tree, which is the on-screen order that the
        // sorting test relies on.
        for (TextView view : StartedApp.findViews(root, TextView.class, new ArrayList<TextView>())) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    static List<String> waitForTexts(Activity activity, String text) throws InterruptedException {
        // The root is kept so the failure message lists what was on screen at the timeout.
        View root = activity.getWindow().getDecorView();
        // The match is exact: the text must equal a whole TextView's text.
        waitUntil(activity, view -> texts(view).contains(text), () -> "\"" + text + "\" not shown: " + texts(root));
        return texts(root);
    }

    static View cardView(Activity activity, String title) {
        // The first TextView whose text equals the title wins.
        for (TextView view : StartedApp.findViews(activity.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) {
            if (title.equals(view.getText().toString())) {
                View card = view;
                // Stops at the view whose parent is the RecyclerView, which is the item that takes
                // the click; a title outside any RecyclerView would climb to a parent that is not
                // a View.
                while (!(card.getParent() instanceof RecyclerView)) {
                    card = (View) card.getParent();
                }
                return card;
            }
        }
        throw new AssertionError("No card " + title);
    }

    static AlertDialog waitForDialog(Activity activity) throws InterruptedException {
        // The latest dialog must also still be showing, so a dialog dismissed earlier does not
        // count.
        waitUntil(activity, root -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(),
                () -> "No dialog");
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
