/*
 * Starts the app through StartedApp against StandInServer, accepts the opt-in dialog if one shows,
 * and opens SettingsActivity from the collection screen's drawer. The tests check the rows' titles
 * and values, that turning analytics off survives a restart, that push off and on unregisters and
 * registers again, the acknowledgement text, and how the privacy policy is tracked. rows reads the
 * list's children into a map by title, and tap clicks through the list at a row's position.
 * runRegistration runs the started registration services by hand, and lastCall reads
 * StandInRecorder's newest call to a method.
 */
package com.cyviren.travelbrochures.library.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.adobe.mobile.MobilePrivacyStatus;
import com.adobe.mobile.StandInRecorder;
import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.analytics.AnalyticsTracker;
import com.cyviren.travelbrochures.articlemodel.parser.OverlayType;
import com.cyviren.travelbrochures.push.RegistrationIntentService;
import com.cyviren.travelbrochures.standin.StandInServer;
import com.cyviren.travelbrochures.standin.StartedApp;
import com.cyviren.travelbrochures.utils.DeviceUtils;
import com.google.android.gms.iid.InstanceID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.BindException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen opened from the drawer of the running app, its rows and acknowledgements. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsScreenTest {
    /**
     * Set in setUp; gives each test the running collection activity and its controller.
     */
    private StartedApp _app;

    @Before
    public void setUp() throws Exception {
        startServer();
        // Cleared before launch, so lastCall sees only calls made since this test's app started.
        StandInRecorder.clear();
        _app = StartedApp.launch();
        // Accepting the opt-in dialog, when it shows, is what the tests below rely on for "Share
        // usage data" to start checked.
        AlertDialog optIn = ShadowAlertDialog.getLatestAlertDialog();
        if (optIn != null && optIn.isShowing()) {
            optIn.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
    }

    @Test
    public void settingsOpenFromTheDrawerAndEachRowShowsItsValue() {
        Activity settings = openSettings();

        DeviceUtils deviceUtils = graph(DeviceUtils.class);
        Map<String, Row> rows = rows(settings);
        // The map keeps list order, so this string is the rows top to bottom, with the category
        // headers "General" and "About" among them.
        assertEquals("[General, Share usage data, Push notifications, Privacy policy, About, Version, Build, Acknowledgements]",
                rows.keySet().toString());
        assertTrue(rows.get("Share usage data").checked);
        assertTrue(rows.get("Push notifications").checked);
        assertNotNull(deviceUtils.getMarketingVersion());
        assertEquals(deviceUtils.getMarketingVersion(), rows.get("Version").summary);
        assertEquals(deviceUtils.getClientVersion(), rows.get("Build").summary);
    }

    @Test
    public void turningTheAnalyticsRowOffIsKept() {
        Activity settings = openSettings();
        tap(settings, "Share usage data");
        assertFalse(rows(settings).get("Share usage data").checked);

        // Back on the collection screen, its start restores the saved status.
        settings.finish();
        // Stops and restarts the collection activity so that its start runs again and restores the
        // saved status.
        _app.getController().pause().stop().restart().start().resume();
        idle();
        assertFalse(graph(AnalyticsTracker.class).isOptedIn());
        // The newest privacy call sent after the restart carries the opt-out status.
        assertEquals(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT, lastCall("Config.setPrivacyStatus").args.get(0));
        assertFalse(rows(openSettings()).get("Share usage data").checked);
    }

    @Test
    public void pushOffUnregistersAndOnRegistersAgain() {
        // The collection screen's start registered the device (a user who never chose is opted in).
        runRegistration();
        assertEquals(1, InstanceID.getRegisteredTokens().size());
        // The one registered token is the identifier handed to analytics.
        assertEquals(InstanceID.getRegisteredTokens().get(0), lastCall("Config.setPushIdentifier").args.get(0));

        Activity settings = openSettings();
        tap(settings, "Push notifications");
        runRegistration();
        // Turning push off removes the token and clears the analytics push identifier to null.
        assertTrue(InstanceID.getRegisteredTokens().isEmpty());
        assertEquals(null, lastCall("Config.setPushIdentifier").args.get(0));
        assertFalse(rows(settings).get("Push notifications").checked);

        tap(settings, "Push notifications");
        runRegistration();
        // Turning it on again registers exactly one token once more.
        assertEquals(1, InstanceID.getRegisteredTokens().size());
        assertEquals(InstanceID.getRegisteredTokens().get(0), lastCall("Config.setPushIdentifier").args.get(0));
    }

    @Test
    public void acknowledgementsShowTheirText() {
        Activity settings = openSettings();
        tap(settings, "Acknowledgements");
        // The settings screen asked for the acknowledgements activity, which is then built by hand
        // from that intent.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(AcknowledgementActivity.class.getName(), intent.getComponent().getClassName());

        Activity acknowledgements = Robolectric.buildActivity(AcknowledgementActivity.class, intent).setup().get();
        String text = ((TextView) acknowledgements.findViewById(R.id.text_view)).getText().toString();
        assertTrue(text, text.startsWith("Acknowledgements\n"));
        assertTrue(text, text.contains("This app uses the following open source software:"));
        assertTrue(text, text.contains("Dagger, Copyright Square, Inc. (Apache License 2.0)"));
        // No "<" means any markup in the source was turned into plain text.
        assertFalse(text, text.contains("<"));
    }

    @Test
    public void privacyPolicyOpensTheBrowserAndIsTrackedAsAnAppClick() {
        Activity settings = openSettings();
        tap(settings, "Privacy policy");

        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The policy address is opened with ACTION_VIEW, outside the app, in the device's browser.
        assertEquals("http://127.0.0.1:8089/privacy.html", intent.getDataString());
        StandInRecorder.Call click = lastCall("Analytics.trackAction");
        assertEquals("URLClick", click.args.get(0));
        // The second argument of trackAction is the map of context data sent with the action.
        Map<?, ?> data = (Map<?, ?>) click.args.get(1);
        assertEquals("http://127.0.0.1:8089/privacy.html", data.get("dps.rich.url"));
        assertEquals(AnalyticsTracker.UrlDestination.IN_DEVICE_BROWSER, data.get("dps.rich.destination"));
        assertEquals(OverlayType.APPLICATION, data.get("dps.rich.type"));
    }

    /** Opens the drawer of the collection screen, taps its Settings row and starts what that asks for. */
    private Activity openSettings() {
        Activity collection = _app.getActivity();
        // The drawer view's parent is the DrawerLayout that opens it.
        DrawerLayout drawerLayout = (DrawerLayout) collection.findViewById(R.id.drawer).getParent();
        drawerLayout.openDrawer(GravityCompat.START);
        idle();
        View row = findText(collection.findViewById(R.id.drawer_list), collection.getString(R.string.drawer_settings));
        assertNotNull("no Settings row in the drawer", row);
        ((View) row.getParent()).performClick();
        idle();
        // Robolectric only records activities a click asks for, so the settings activity is built
        // here from the recorded intent.
        Intent intent = shadowOf(collection).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();
        return settings;
    }

    /** Runs the registration services the app started since the last call. */
    private void runRegistration() {
        // Drains every service started since the last drain. Non-registration services are
        // dropped; each registration is run synchronously through create and handleIntent. The
        // method fails if none ran.
        idle();
        Intent started;
        int ran = 0;
        while ((started = shadowOf(MainApplication.getApplication()).getNextStartedService()) != null) {
            if (RegistrationIntentService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildIntentService(RegistrationIntentService.class, started).create().handleIntent();
                ran++;
            }
        }
        assertTrue("no registration was started", ran > 0);
        idle();
    }

    /**
     * One settings row as shown on screen: its position in the list's adapter, the summary text if
     * visible, and the checkbox state.
     */
    private static final class Row {
        int position;
        String summary;
        boolean checked;
    }

    /** The rows the settings list shows, by title. */
    private static Map<String, Row> rows(Activity settings) {
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        Map<String, Row> rows = new LinkedHashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Category headers are bare TextViews; other rows hold their title in a child with the
            // title id.
            TextView title = (TextView) (child instanceof TextView ? child : child.findViewById(android.R.id.title));
            Row row = new Row();
            // The adapter position that tap needs to click this row.
            row.position = list.getPositionForView(child);
            TextView summary = (TextView) child.findViewById(android.R.id.summary);
            // null when the row has no summary view or hides it.
            row.summary = summary != null && summary.getVisibility() == View.VISIBLE ? summary.getText().toString() : null;
            CompoundButton checkbox = (CompoundButton) child.findViewById(android.R.id.checkbox);
            // Rows without a checkbox read as unchecked.
            row.checked = checkbox != null && checkbox.isChecked();
            // Rows are keyed by title, so a repeated title keeps only the last row.
            rows.put(title.getText().toString(), row);
        }
        return rows;
    }

    /** Taps the row with this title, through the list as a finger does. */
    private static void tap(Activity settings, String title) {
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        int position = rows(settings).get(title).position;
        // Turns the adapter position back into a child index by subtracting the first visible
        // position. rows reads only attached children, so the row is always on screen.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        idle();
    }

    private static View findText(View view, String text) {
        // Depth-first search that returns the first view whose text equals this string;
        // contentEquals compares the text as a CharSequence.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static StandInRecorder.Call lastCall(String method) {
        List<StandInRecorder.Call> calls = StandInRecorder.getCalls();
        // Walks back from the end, so the most recent call to the method is returned.
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).method.equals(method)) {
                return calls.get(i);
            }
        }
        throw new AssertionError("no call to " + method + " in " + calls);
    }

    private static <T> T graph(Class<T> type) {
        return MainApplication.getApplication().getApplicationGraph().get(type);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stand-in server; another run on this machine may hold its port for a while. */
    static void startServer() throws Exception {
        // Tries for up to 180 seconds, one second apart, while the port is taken. After that the
        // BindException is rethrown, and any other failure surfaces at once.
        long end = System.currentTimeMillis() + 180000;
        while (true) {
            try {
                StandInServer.shared();
                return;
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }
}
