/*
 * Launches the whole app under Robolectric against StandInServer and checks, through the calls
 * that StandInRecorder captured, what the app sends to the analytics library. The areas covered
 * are the opt-in dialog and privacy status, the collection, article, impression, scroll and search
 * states with their context data, and silence after an opt-out. Each test starts from a cleared
 * recorder, launches, answers the opt-in dialog, then drives taps, swipes, intents or recreation,
 * and waits with runUntil for the expected state. The helpers read the recorded calls in several
 * ways. hits keeps methods starting with Analytics.track. state and hasState match trackState
 * calls by their dps.state entry. last takes the newest call to a method. names gathers one
 * context key across the actions of one name.
 */
package com.cyviren.travelbrochures.analytics;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.adobe.mobile.MobilePrivacyStatus;
import com.adobe.mobile.StandInRecorder;
import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.browseview.view.ImageCardView;
import com.cyviren.travelbrochures.standin.StandInApplication;
import com.cyviren.travelbrochures.standin.StandInServer;
import com.cyviren.travelbrochures.standin.StartedApp;
import com.cyviren.travelbrochures.utils.PreferencesService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The usage-tracking opt-in and the events the running app sends to the analytics library. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi", application = StandInApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UsageTrackingTest {
    /**
     * Holds extra publication data that one test puts in front of the server's own data.
     */
    @Rule public TemporaryFolder _data = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // startServer waits until the shared server has bound. The recorder is static, so it is
        // cleared to drop calls left over from earlier tests.
        startServer();
        StandInRecorder.clear();
    }

    @Test
    public void theOptInDialogShowsWhenTheSettingsAskForItAndTheAnswerIsKept() throws Exception {
        StartedApp app = StartedApp.launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Help improve this app", shadowOf(dialog).getTitle().toString());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("May this app collect"));
        assertFalse(shadowOf(dialog).isCancelable());

        // Declining must store FALSE under the tracking preference and send the opt-out privacy
        // status.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Boolean.FALSE, graph(PreferencesService.class).getBoolean(PreferencesService.ANALYTICS_USAGE_TRACKING_STATUS));
        assertEquals(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT, last("Config.setPrivacyStatus").args.get(0));

        // The next start asks no more and restores the answer.
        int shown = ShadowDialog.getShownDialogs().size();
        // Pause through resume passes through restart and start, where a second prompt would show
        // up as an extra shown dialog; the count taken just before must stay the same.
        app.getController().pause().stop().restart().start().resume();
        idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // The restored answer is read back from the tracker itself, and the opt-out status is sent
        // again.
        assertFalse(graph(AnalyticsTracker.class).isOptedIn());
        assertEquals(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT, last("Config.setPrivacyStatus").args.get(0));
    }

    @Test
    public void openingACollectionSendsItsStatesWithTheMetricsTheCodeBuilds() throws Exception {
        StartedApp.launch();
        // The positive button opts in; idle runs the work the click posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // A trackState call's arguments are the state's first argument, here the collection name
        // top, followed by its context map.
        Map<?, ?> open = (Map<?, ?>) state("CollectionOpen").args.get(1);
        assertEquals("top", state("CollectionOpen").args.get(0));
        assertEquals("top", open.get("dps.collection.name"));
        // Only a lower bound is asserted on opencount; the whole map is the failure message.
        assertTrue(open.toString(), (Integer) open.get("dps.collection.opencount") >= 1);
        assertEquals("Online", open.get("dps.device.network"));

        Map<?, ?> view = (Map<?, ?>) state("CollectionView").args.get(1);
        assertEquals("top", view.get("dps.collection.name"));
        assertEquals("CollectionView", view.get("dps.event"));
    }

    @Test
    public void openingAnArticleSendsItsStateWithTheMetricsTheCodeBuilds() throws Exception {
        final StartedApp app = StartedApp.launch();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Cleared after the launch so that hits().get(0) is the action sent by the tap itself.
        StandInRecorder.clear();

        open(app, "paris");

        StandInRecorder.Call view = state("ArticleView");
        assertEquals("paris", view.args.get(0));
        Map<?, ?> data = (Map<?, ?>) view.args.get(1);
        assertEquals("paris", data.get("dps.article.name"));
        assertEquals("paris", data.get("dps.content.name"));
        assertEquals("Article", data.get("dps.content.type"));
        assertEquals("top", data.get("dps.collection.name"));
        assertEquals("ArticleView", data.get("dps.event"));
        assertEquals("Portrait", data.get("dps.device.orientation"));
        // The tap is the referral: from the browse page of top, by a click.
        assertEquals("top", data.get("dps.referral.name"));
        // Compared through toString, so the gesture passes whatever its type, as long as its
        // string is Click.
        assertEquals("Click", data.get("dps.referral.gesture").toString());

        // The first tracked call after clearing is the ArticleClick action, which carries the
        // article and its referral.
        Map<?, ?> click = (Map<?, ?>) hits().get(0).args.get(1);
        assertEquals("[Analytics.trackAction, ArticleClick]", "[" + hits().get(0).method + ", " + hits().get(0).args.get(0) + "]");
        assertEquals("paris", click.get("dps.article.name"));
        assertEquals("top", click.get("dps.referral.name"));
    }

    @Test
    public void cardsOnScreenSwipesAndSearchResultsAreTracked() throws Exception {
        final StartedApp app = StartedApp.launch();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Each card on screen once, as its kind.
        assertEquals("[paris, rome]", names("ArticleImpression", "dps.article.name").toString());
        // The banner card is counted under its own action and key, not as an article.
        assertEquals("[spring]", names("BannerImpression", "dps.banner.name").toString());

        open(app, "rome");
        // Cleared after rome is open, so that the first hit belongs to the swipe.
        StandInRecorder.clear();
        // A finger's drag to the next article: its scroll comes before its view, the view's referral.
        swipe(app);
        app.runUntil(root -> hasState("ArticleView"));
        // The swipe from rome reaches lisbon, and its ArticleScroll action comes first among the
        // hits.
        assertEquals("[Analytics.trackAction, ArticleScroll, lisbon]", "[" + hits().get(0).method + ", " + hits().get(0).args.get(0)
                + ", " + ((Map<?, ?>) hits().get(0).args.get(1)).get("dps.article.name") + "]");
        assertEquals("Scroll", ((Map<?, ?>) state("ArticleView").args.get(1)).get("dps.referral.gesture").toString());

        // A search intent delivered to the running activity; the results state must report a
        // result count of 1 for this query.
        app.getController().newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "city of light"));
        app.runUntil(root -> hasState("SearchResultsView"));
        assertEquals(1, ((Map<?, ?>) state("SearchResultsView").args.get(1)).get("dps.search.resultcount"));
    }

    @Test
    public void theCardsOfAPageKeptReadyBesideTheOneInViewWaitForTheirPage() throws Exception {
        // A second top-level collection, insider, beside top: its page is kept ready off screen.
        File view = _data.newFolder("publication", "travelbrochures", "view", "home");
        // home's element list holds two items: top and a versioned insider, with startIndex 0 and
        // a total of 2.
        Files.write(new File(view, "elements.json").toPath(), ("{\"totalNumberOfItems\": 2, \"startIndex\": 0, \"items\": ["
                + "{\"href\": \"/publication/travelbrochures/view/top\"}, {\"href\": \"/publication/travelbrochures/view/insider;version=1\"}],"
                + " \"_links\": {}}").getBytes(StandardCharsets.UTF_8));
        // home.json is copied from the server's data with lateralNavigation true inserted before
        // openTo, so the top-level pages sit side by side.
        Files.write(new File(view.getParentFile(), "home.json").toPath(), new String(Files.readAllBytes(new File(StandInServer.DATA,
                "publication/travelbrochures/view/home.json").toPath()), StandardCharsets.UTF_8)
                .replace("\"openTo\"", "\"lateralNavigation\": true, \"openTo\"").getBytes(StandardCharsets.UTF_8));
        // Index 0 puts this folder ahead of the server's data roots, so its files are served
        // first; the finally block removes it so that later tests see the usual data.
        StandInServer.shared().getDataRoots().add(0, _data.getRoot());
        try {
            StartedApp app = StartedApp.launch();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Waits until insider's card, on the page kept ready, and rome's card both exist as
            // views.
            app.runUntil(root -> hasCard(app, "insider") && hasCard(app, "rome"));
            // insider's card exists but is not on screen yet, so the impressions are still only
            // paris and rome.
            assertEquals("[paris, rome]", names("ArticleImpression", "dps.article.name").toString());

            swipe(app);
            app.runUntil(root -> names("ArticleImpression", "dps.article.name").contains("insider"));
            // Swiping to insider's page sends its impression third, with insider as its collection
            // name.
            assertEquals("[paris, rome, insider]", names("ArticleImpression", "dps.article.name").toString());
            assertEquals("insider", names("ArticleImpression", "dps.collection.name").get(2));
        } finally {
            StandInServer.shared().getDataRoots().remove(_data.getRoot());
        }
    }

    @Test
    public void optingOutStopsSending() throws Exception {
        StartedApp app = StartedApp.launch();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // Cleared after opting out, so any call made by the recreations below would show up.
        StandInRecorder.clear();

        // Turning the screen builds the browse page again, which is viewed again.
        app.getController().recreate();
        app.runUntil(cardsShown());
        // After the opt-out, rebuilding the browse page must send no tracked call at all.
        assertEquals("[]", hits().toString());

        // Passing true opts back in; after the next recreation, the first hit is the
        // CollectionView state.
        graph(AnalyticsTracker.class).setPrivacyStatus(true);
        app.getController().recreate();
        app.runUntil(cardsShown());
        assertEquals("CollectionView", ((Map<?, ?>) hits().get(0).args.get(1)).get("dps.state"));
    }

    private static StartedApp.Condition cardsShown() {
        return new StartedApp.Condition() {
            @Override
            public boolean holds(View root) {
                // Holds as soon as any ImageCardView is in the hierarchy under root.
                return !StartedApp.findViews(root, ImageCardView.class, new ArrayList<ImageCardView>()).isEmpty();
            }
        };
    }

    /** A finger's drag from right to left across the middle of the screen. */
    private static void swipe(StartedApp app) {
        // Eleven events 20 ms apart, all sharing one down time so they form a single gesture: x
        // goes from 320 at the down event to 40 at the up event, in steps of 28, at half the
        // root's height.
        float y = app.getRoot().getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        for (int step = 0; step <= 10; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            app.getActivity().dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, action, 320 - step * 28, y, 0));
        }
    }

    /** A finger's tap on the card; a first tap that only hides the bars is followed by a second. */
    private static void open(StartedApp app, String name) throws Exception {
        // At most two taps, and it stops as soon as an ArticleView state has been recorded.
        for (int attempt = 0; attempt < 2 && !hasState("ArticleView"); attempt++) {
            StartedApp.tap(app.getActivity(), card(app, name));
        }
        app.runUntil(root -> hasState("ArticleView"));
    }

    /** The values under the key of the actions of that name, in order. */
    private static List<Object> names(String action, String key) {
        // One entry per matching action, in recorder order; the entry is null where the map lacks
        // the key.
        List<Object> names = new ArrayList<>();
        for (StandInRecorder.Call call : hits()) {
            if (action.equals(call.args.get(0))) {
                names.add(((Map<?, ?>) call.args.get(1)).get(key));
            }
        }
        return names;
    }

    private static boolean hasCard(StartedApp app, String name) {
        try {
            // card throws AssertionError when the card is missing; that is turned into false so it
            // can be polled.
            return card(app, name) != null;
        } catch (AssertionError e) {
            return false;
        }
    }

    private static ImageCardView card(StartedApp app, String name) {
        for (ImageCardView card : StartedApp.findViews(app.getRoot(), ImageCardView.class, new ArrayList<ImageCardView>())) {
            // Cards are matched by the name of their collection element's content element.
            if (name.equals(card.getCard().getCollectionElement().getContentElement().getName())) {
                return card;
            }
        }
        throw new AssertionError("no card " + name);
    }

    private static boolean hasState(String name) {
        for (StandInRecorder.Call call : StandInRecorder.getCalls()) {
            // Matches on the dps.state entry of the context map, not on the first argument.
            if (call.method.equals("Analytics.trackState") && name.equals(((Map<?, ?>) call.args.get(1)).get("dps.state"))) {
                return true;
            }
        }
        return false;
    }

    private static List<StandInRecorder.Call> hits() {
        List<StandInRecorder.Call> hits = new ArrayList<>();
        for (StandInRecorder.Call call : StandInRecorder.getCalls()) {
            if (call.method.startsWith("Analytics.track")) {
                hits.add(call);
            }
        }
        return hits;
    }

    private static StandInRecorder.Call state(String name) {
        for (StandInRecorder.Call call : StandInRecorder.getCalls()) {
            // Returns the first, oldest match; state below fails with every recorded call in its
            // message.
            if (call.method.equals("Analytics.trackState") && name.equals(((Map<?, ?>) call.args.get(1)).get("dps.state"))) {
                return call;
            }
        }
        throw new AssertionError("no state " + name + " in " + StandInRecorder.getCalls());
    }

    private static StandInRecorder.Call last(String method) {
        List<StandInRecorder.Call> calls = StandInRecorder.getCalls();
        // Walks backward so the newest call wins, such as the status sent after a relaunch.
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).method.equals(method)) {
                return calls.get(i);
            }
        }
        throw new AssertionError("no call to " + method + " in " + calls);
    }

    private static <T> T graph(Class<T> type) {
        // Looks up the instance that the running app uses, so tests can check its preferences and
        // tracker.
        return MainApplication.getApplication().getApplicationGraph().get(type);
    }

    private static void idle() {
        // Runs the tasks already posted to the main looper, such as the effects of a dialog
        // button.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void startServer() throws Exception {
        // Retries for up to 180000 ms, one second apart, while the port cannot be bound. Once past
        // the deadline the BindException is rethrown; any other exception propagates at once.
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
