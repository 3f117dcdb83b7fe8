/*
 * Robolectric tests that drive CollectionActivity with touches, intents, key and menu events and
 * check where the reader ends up. Most tests start the activity through launch, or through
 * buildActivity, and keep its ActivityController in _controller, which the helpers read, so a test
 * must start the activity before it calls them. Waiting is done by runUntil, which idles the main
 * looper and polls a condition on the decor view every 50 ms for up to 30 seconds; waitForFocus
 * and waitForLaterPage build on it by checking the focus controller, the pager and the article's
 * scroll position. The banner test writes data into a temporary folder put in front of the
 * StandInServer data roots; removeData takes it out after each test.
 */
package com.cyviren.travelbrochures.collectionview;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyviren.travelbrochures.InAppBrowserActivity;
import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.browseview.view.BrowseView;
import com.cyviren.travelbrochures.browseview.view.ImageCardView;
import com.cyviren.travelbrochures.collectionview.controller.ArticleViewController;
import com.cyviren.travelbrochures.collectionview.controller.NavigationController;
import com.cyviren.travelbrochures.collectionview.view.CollectionDrawerLayout;
import com.cyviren.travelbrochures.content.ScrollView2D;
import com.cyviren.travelbrochures.model.joins.CollectionElement;
import com.cyviren.travelbrochures.standin.StandInApplication;
import com.cyviren.travelbrochures.standin.StandInServer;
import com.cyviren.travelbrochures.standin.StartedApp;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Moving around the launched app as a reader does: cards, swipes, back, the HUD, the drawer and
 * navto links, against the stand-in server's sample publication (paris, rome, lisbon, ...).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi", application = StandInApplication.class)
public class NavigationTest {

    /**
     * Per-test folder that can be added as a data root ahead of StandInServer.DATA.
     */
    @Rule
    public TemporaryFolder _data = new TemporaryFolder();

    /**
     * Controller of the CollectionActivity under test; each launch replaces it, and root, fragment
     * and the other helpers read it.
     */
    private ActivityController<CollectionActivity> _controller;

    @Before
    public void startServer() throws Exception {
        // Runs before each test, so it comes before any activity a test builds.
        StandInServer.shared().connectApp();
    }

    @After
    public void removeData() throws Exception {
        // List.remove of a root that was never added leaves the list as it was, so tests that add
        // nothing need no special case.
        StandInServer.shared().getDataRoots().remove(_data.getRoot());
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stopShared();
    }

    @Test
    public void swipeToTheNextArticleAndBackThenBackReturnsToTheBrowsePage() throws Exception {
        launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        final BrowseView page = StartedApp.findViews(root(), BrowseView.class, new ArrayList<BrowseView>()).get(0);
        // Waits until the banner card at index 2 has its web view, so the isInView checks after
        // opening and closing an article have a web view to read.
        runUntil(new StartedApp.Condition() {
            @Override
            public boolean holds(View root) {
                return page.getCards().size() > 2 && page.getCachedWebview(page.getCards().get(2)) != null;
            }
        });
        openCard("Rome");
        waitForFocus("rome");
        // An article opened from a card is shown by an ArticleViewController.
        assertTrue(focusController() instanceof ArticleViewController);
        // The dynamic banner's card left the screen with its page.
        assertFalse(page.getCachedWebview(page.getCards().get(2)).getLifecycleDelegate().isInView());

        // -1 drags toward the left, to the element after rome, which is lisbon; 1 drags back to
        // rome.
        swipe(-1);
        waitForFocus("lisbon");
        swipe(1);
        waitForFocus("rome");

        // Back from the article must lead to the browse page, which the condition below waits for.
        _controller.get().onBackPressed();
        runUntil(new StartedApp.Condition() {
            @Override
            public boolean holds(View root) {
                return !StartedApp.findViews(root, BrowseView.class, new ArrayList<BrowseView>()).isEmpty();
            }
        });
        // No fragment is left on the back stack, and the banner is in view again with its page.
        assertEquals(0, _controller.get().getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(page.getCachedWebview(page.getCards().get(2)).getLifecycleDelegate().isInView());
    }

    @Test
    public void aNavtoIntentResolvesToTheAppAndOpensItsTargetAtThePageItNames() throws Exception {
        // The part after # names the page to open; waitForLaterPage checks that the article
        // scrolled away from its start.
        Intent intent = new Intent("dps.action.NAVTO", Uri.parse("navto://oslo#1"));
        // The package manager must match the action and scheme against the app's declared filters
        // for this to resolve to CollectionActivity.
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(CollectionActivity.class.getName(), resolved.activityInfo.name);
        _controller = Robolectric.buildActivity(CollectionActivity.class, intent).setup();
        // The target is in another section than the one the app opens on.
        waitForLaterPage("oslo");
        // Opened on top of the browse page: back returns to it.
        assertEquals(1, _controller.get().getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aLinkToAPageOfAnotherArticleOpensThatPage() throws Exception {
        launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        openCard("Rome");
        waitForFocus("rome");
        // Hands the link to the navigation controller directly, as a link in content would.
        fragment().getCollectionContext().getNavigationController().handleUri(null, Uri.parse("navto://oslo#1"), true);
        waitForLaterPage("oslo");
    }

    @Test
    public void theReceiversTheAppRegistersPassTheChecksOfItsTargetSdk() throws Exception {
        launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // The target SDK comes from the app's own manifest, so the check below follows whatever
        // the app targets.
        int target = _controller.get().getApplicationInfo().targetSdkVersion;
        // The receivers registered with the application by the time the launch has finished.
        List<ShadowApplication.Wrapper> receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers();
        assertFalse(receivers.isEmpty());
        for (ShadowApplication.Wrapper receiver : receivers) {
            // Android 14 refuses a registration without an export flag from an app that targets it.
            assertTrue(target < Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                    || (receiver.flags & (Context.RECEIVER_EXPORTED | Context.RECEIVER_NOT_EXPORTED)) != 0);
        }
    }

    @Test
    public void aTapTogglesTheHud() throws Exception {
        launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        openCard("Paris");
        waitForFocus("paris");
        // The app bar is hidden when an article is opened.
        View appBar = _controller.get().findViewById(R.id.app_bar_layout);
        assertEquals(View.GONE, appBar.getVisibility());
        // Each tap on the article's view toggles the app bar between hidden and shown.
        StartedApp.tap(_controller.get(), fragment().getView());
        assertEquals(View.VISIBLE, appBar.getVisibility());
        StartedApp.tap(_controller.get(), fragment().getView());
        assertEquals(View.GONE, appBar.getVisibility());
    }

    @Test
    public void theDrawerOpensATopLevelItem() throws Exception {
        launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        openCard("Paris");
        waitForFocus("paris");
        // The drawer's parent is the CollectionDrawerLayout; the cast fails if the layout nests
        // the drawer differently.
        CollectionDrawerLayout drawerLayout = (CollectionDrawerLayout) _controller.get().findViewById(R.id.drawer).getParent();
        drawerLayout.openDrawer(Gravity.LEFT);
        // A one-element array, so the condition can hand the found row back to the test.
        final View[] row = new View[1];
        runUntil(new StartedApp.Condition() {
            @Override
            public boolean holds(View root) {
                // drawerRow returns null while the list has no row titled Destinations, which
                // keeps the wait going.
                row[0] = drawerRow((ViewGroup) root, "Destinations");
                return row[0] != null;
            }
        });
        row[0].performClick();
        // Advances the looper clock 500 ms, so work the click posts with a delay runs before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(drawerLayout.isDrawerOpen(Gravity.LEFT));
        // Outside the top-level collection the app restarts on it, at the item chosen.
        Intent restart = shadowOf(_controller.get()).getNextStartedActivity();
        // load_at carries the chosen item into the restarted activity.
        assertTrue(restart.hasExtra("load_at"));
        // Launching the restart intent replaces _controller with a new activity.
        launch(restart);
        // The restarted activity has the element named top in focus.
        waitForFocus("top");
    }

    @Test
    public void aSearchFindsASampleArticleAndAnEmptySearchSaysSoAndTheNextSearchFindsAgain() throws Exception {
        launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // The first search has results, so it opens them as a search collection.
        searchForParis();
        openCard("Paris");
        waitForFocus("paris");
        _controller.get().onBackPressed();
        // Idling lets the back press finish before the results card is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        // Back on the results: a search that finds nothing says so and leaves them as they were.
        final ImageCardView result = card("Paris");
        // Recorded to check later that the search without results pushed nothing.
        final int backStack = _controller.get().getSupportFragmentManager().getBackStackEntryCount();
        search("zanzibar");
        runUntil(new StartedApp.Condition() {
            @Override
            public boolean holds(View root) {
                // Both a toast and an unchanged back stack, since a toast alone could come before
                // the app has decided what to show.
                return ShadowToast.getLatestToast() != null
                        && _controller.get().getSupportFragmentManager().getBackStackEntryCount() == backStack;
            }
        });
        assertEquals(_controller.get().getString(R.string.no_results_found), ShadowToast.getTextOfLatestToast());
        // assertSame requires the same view object, so the results on screen were not rebuilt.
        assertSame(result, card("Paris"));

        // A search typed straight away opens its results.
        searchForParis();
        // Back from the new results returns to the depth recorded before the failed search, and
        // the earlier results card is still the same view.
        _controller.get().onBackPressed();
        assertEquals(backStack, _controller.get().getSupportFragmentManager().getBackStackEntryCount());
        assertSame(result, card("Paris"));
    }

    @Test
    public void aBannerCardFollowsItsTapAction() throws Exception {
        // The top collection's first card is a static banner.
        File folder = _data.newFolder("publication", "travelbrochures");
        // The first page of the top collection's elements as DATA serves it.
        File page = new File(StandInServer.DATA, "publication/travelbrochures/view/top/elements@page=1.json");
        new File(folder, "view/top").mkdirs();
        // Swapping the paris reference for banner/sale is what puts the banner where the paris
        // card was.
        Files.write(new File(folder, "view/top/elements@page=1.json").toPath(), new String(Files.readAllBytes(page.toPath()),
                StandardCharsets.UTF_8).replace("article/paris", "banner/sale").getBytes(StandardCharsets.UTF_8));
        new File(folder, "banner").mkdirs();
        // A minimal banner entity with a tapAction link to oslo and a thumbnail for its card.
        Files.write(new File(folder, "banner/sale@version=1.json").toPath(), ("{\"entityType\": \"banner\", \"entityName\": \"sale\","
                + " \"version\": \"1\", \"publicationId\": \"travelbrochures\", \"title\": \"Sale\", \"tapAction\": \"navto://oslo\","
                + " \"_links\": {\"self\": {\"href\": \"/publication/travelbrochures/banner/sale;version=1\"},"
                + " \"thumbnail\": {\"href\": \"/publication/travelbrochures/images/green.png\"}}}").getBytes(StandardCharsets.UTF_8));
        // Index 0 puts the folder ahead of DATA, so its files win over the ones DATA serves.
        StandInServer.shared().getDataRoots().add(0, _data.getRoot());

        launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        openCard("Sale");
        // Tapping the banner follows its tapAction to oslo.
        waitForFocus("oslo");
    }

    @Test
    public void shareOffersASendIntentWithTheElementsLink() throws Exception {
        launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        openCard("Rome");
        waitForFocus("rome");
        // A RoboMenuItem stands for the toolbar's share button being selected.
        _controller.get().onOptionsItemSelected(new RoboMenuItem(R.id.social_share_button));
        Intent chooser = shadowOf(_controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text is the element's title, a newline, then its link.
        assertEquals("Rome\nhttps://example.com/travel/rome", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void linksFromContentGoWhereTheySay() throws Exception {
        launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        openCard("Paris");
        waitForFocus("paris");
        NavigationController navigation = fragment().getCollectionContext().getNavigationController();

        // Relative links move inside the collection and stop at its ends; names find their element.
        navigation.handleUri(null, Uri.parse("navto://relative/previous"), true);
        waitForFocus("paris");
        // A navto link by name finds the element wherever it is in the collection.
        navigation.handleNavToUri(Uri.parse("navto://oslo"));
        waitForFocus("oslo");
        // The element before oslo is lisbon.
        navigation.handleNavToUri(Uri.parse("navto://relative/previous"));
        waitForFocus("lisbon");
        // The key goes back along the links followed before it leaves the collection.
        _controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitForFocus("oslo");

        // Web links: in the in-app browser when asked, else in the app the system picks.
        navigation.handleUri(null, Uri.parse("https://example.com/paris"), true);
        // The in-app browser is started from the activity and gets the link as its data.
        Intent inApp = shadowOf(_controller.get()).getNextStartedActivity();
        assertEquals(InAppBrowserActivity.class.getName(), inApp.getComponent().getClassName());
        assertEquals("https://example.com/paris", inApp.getDataString());

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:info@example.com"));
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        mailApp.activityInfo.name = "Compose";
        // Registers a mail app for mailto, so the system has an app to pick for the link.
        shadowOf(_controller.get().getPackageManager()).addResolveInfoForIntent(view, mailApp);
        navigation.handleUri(null, view.getData(), true);
        Intent external = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("mailto:info@example.com", external.getDataString());
    }

    @Test
    public void theInAppBrowserShowsTheLinkAndHandsItToTheDeviceBrowser() {
        Uri link = Uri.parse("https://example.com/rome");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InAppBrowserActivity.class).setData(link);
        // setup takes the activity through create, start and resume, so the page has been loaded.
        InAppBrowserActivity browser = Robolectric.buildActivity(InAppBrowserActivity.class, intent).setup().get();
        WebView webView = (WebView) browser.findViewById(R.id.in_app_browser_web_view);
        // The web view's last loaded URL is the link from the intent's data.
        assertEquals(link.toString(), shadowOf(webView).getLastLoadedUrl());

        ResolveInfo deviceBrowser = new ResolveInfo();
        deviceBrowser.activityInfo = new ActivityInfo();
        deviceBrowser.activityInfo.packageName = "com.example.browser";
        deviceBrowser.activityInfo.name = "Browser";
        // Registers a device browser, so a VIEW intent for the link can resolve.
        shadowOf(browser.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, link), deviceBrowser);
        // Selecting the open-external item hands the link on in a VIEW intent.
        browser.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.in_app_browser_open_external));
        Intent external = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals(link, external.getData());
    }

    // --- helpers: the reader's touches, and waiting for what they lead to ---

    private void searchForParis() throws InterruptedException {
        // Done only when a search collection is in focus with exactly one card, titled Paris.
        search("city of light");
        runUntil(new StartedApp.Condition() {
            @Override
            public boolean holds(View root) {
                CollectionContext context = fragment().getCollectionContext();
                // The context can be null while the results open, so it is checked before the
                // collection is read.
                return context != null && context.getCollection().isSearch() && cardTitles().equals(Collections.singletonList("Paris"));
            }
        });
    }

    private void search(String query) {
        Intent intent = new Intent(Intent.ACTION_SEARCH);
        intent.putExtra(SearchManager.QUERY, query);
        // newIntent delivers the search to the running activity, as the system does; the idle lets
        // it be handled before the caller waits.
        _controller.newIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of the drawer list that shows the title. */
    private static View drawerRow(ViewGroup view, String title) {
        // Depth-first search through the children of each ViewGroup.
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof TextView && child.getId() == R.id.drawer_item_title && title.contentEquals(((TextView) child).getText())) {
                // Returns the group that holds the title's TextView, that is the row, and not the
                // TextView itself.
                return view;
            }
            View found = child instanceof ViewGroup ? drawerRow((ViewGroup) child, title) : null;
            if (found != null) {
                return found;
            }
        }
        // Null when no row with the title is in the tree.
        return null;
    }

    private List<String> cardTitles() {
        List<String> titles = new ArrayList<>();
        // Titles in view-tree order, of every image card in the window, whatever card it is.
        for (ImageCardView card : StartedApp.findViews(root(), ImageCardView.class, new ArrayList<ImageCardView>())) {
            titles.add(card.getCard().getContentElement().getTitle());
        }
        return titles;
    }

    private ImageCardView card(final String title) throws InterruptedException {
        final ImageCardView[] found = new ImageCardView[1];
        // Waits until a card with exactly this title is on screen and returns the first match;
        // times out with an AssertionError otherwise.
        runUntil(new StartedApp.Condition() {
            @Override
            public boolean holds(View root) {
                for (ImageCardView card : StartedApp.findViews(root, ImageCardView.class, new ArrayList<ImageCardView>())) {
                    if (title.equals(card.getCard().getContentElement().getTitle())) {
                        found[0] = card;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** A touch on a shown HUD only hides it, so a card opens with the HUD hidden. */
    private void openCard(String title) throws InterruptedException {
        // The card is looked up again for each tap, so the second tap goes to the card as it is
        // after the first.
        if (_controller.get().getHudViewController().isVisible()) {
            StartedApp.tap(_controller.get(), card(title));
        }
        StartedApp.tap(_controller.get(), card(title));
    }

    /** A drag across most of the screen: -1 to the left (next element), 1 to the right. */
    private void swipe(int direction) {
        View root = root();
        // The drag runs along the vertical middle of the window.
        float y = root.getHeight() / 2f;
        // For -1 it goes from 90% to 10% of the width; at 360 px wide that is 324 to 36.
        float from = direction < 0 ? root.getWidth() * 0.9f : root.getWidth() * 0.1f;
        float to = direction < 0 ? root.getWidth() * 0.1f : root.getWidth() * 0.9f;
        // All events share one down time, so they form a single gesture.
        long down = SystemClock.uptimeMillis();
        touch(down, down, MotionEvent.ACTION_DOWN, from, y);
        // Ten moves 20 ms apart, each a tenth of the way: at 360 px, step 1 is at x 295.2 and step
        // 10 at 36.
        for (int step = 1; step <= 10; step++) {
            touch(down, down + step * 20, MotionEvent.ACTION_MOVE, from + (to - from) * step / 10f, y);
        }
        // The release comes 20 ms after the last move, at 220 ms.
        touch(down, down + 220, MotionEvent.ACTION_UP, to, y);
        // One second of looper time lets the pager settle on its new page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private void touch(long downTime, long eventTime, int action, float x, float y) {
        // Meta state 0: no modifier keys.
        MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, x, y, 0);
        // Dispatched to the decor view, so the touch goes through the whole view hierarchy as a
        // real one does.
        _controller.get().getWindow().getDecorView().dispatchTouchEvent(event);
        // The event goes back to the pool after dispatch and must not be used again.
        event.recycle();
    }

    /** Starts the activity as the launcher does, and waits for the cards of the first screen. */
    private void launch(Intent intent) throws InterruptedException {
        // setup takes the activity through create, start, resume and visible before the wait.
        _controller = Robolectric.buildActivity(CollectionActivity.class, intent).setup();
        runUntil(new StartedApp.Condition() {
            @Override
            public boolean holds(View root) {
                // At least one image card means the first screen has been filled.
                return !StartedApp.findViews(root, ImageCardView.class, new ArrayList<ImageCardView>()).isEmpty();
            }
        });
    }

    private View root() {
        return _controller.get().getWindow().getDecorView();
    }

    /** Runs the main looper (background work posts its results there) until the condition holds. */
    private void runUntil(StartedApp.Condition condition) throws InterruptedException {
        // A 30-second wall-clock deadline; the looper's own clock is not what limits the wait.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Idling first runs everything already posted, so the condition sees the latest
            // results.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds(root())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // An AssertionError fails the test like any failed assertion.
                throw new AssertionError("Timed out");
            }
            // The sleep gives background threads time to post new work before the next idle.
            Thread.sleep(50);
        }
    }

    private CollectionFragment fragment() {
        // Can return null, which waitForFocus checks for.
        return _controller.get().getFocusCollectionFragment();
    }

    private Object focusController() {
        return fragment().getFocusController();
    }

    /** Waits until the element is in focus and scrolled past its first page. */
    private void waitForLaterPage(String entityName) throws InterruptedException {
        waitForFocus(entityName);
        runUntil(new StartedApp.Condition() {
            @Override
            public boolean holds(View root) {
                // The two-way scroll view inside the article in focus; none is found until the
                // article is laid out.
                List<ScrollView2D> views = StartedApp.findViews(fragment().getFocusController().getView(), ScrollView2D.class, new ArrayList<ScrollView2D>());
                if (views.isEmpty()) {
                    return false;
                }
                // Until the article is laid out, the app looks for the page again every 250 ms.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                // A scroll offset above 0 means the article moved away from its first page.
                return views.get(0).getScrollY() > 0;
            }
        });
    }

    private void waitForFocus(final String entityName) throws InterruptedException {
        runUntil(new StartedApp.Condition() {
            @Override
            public boolean holds(View root) {
                CollectionFragment fragment = fragment();
                // Each may be null while the activity or collection is still being set up, so the
                // wait goes on instead of failing.
                if (fragment == null || fragment.getCollectionContext() == null || fragment.getFocusController() == null) {
                    return false;
                }
                CollectionElement focus = fragment.getFocusController().getCollectionElement();
                // The pager that shows the collection's elements one by one.
                ViewPager pager = (ViewPager) fragment.getView().findViewById(R.id.collection_pager);
                // Three things must hold together: the element in focus has the name, the pager is
                // shown, and the pager's current item is the scroll position's focus index.
                return entityName.equals(focus.getContentElement().getName()) && pager.isShown()
                        && pager.getCurrentItem() == fragment.getCollectionContext().getScrollPositionManager().getScrollPosition().getFocusIndex();
            }
        });
    }
}
