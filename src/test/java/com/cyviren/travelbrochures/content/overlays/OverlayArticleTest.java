/*
 * Launches CollectionActivity under Robolectric against StandInServer, opens the "seville" article
 * from the browse page, and checks the article's ten overlays. It checks each overlay's type, its
 * pixel bounds, scrolling, how it follows a resize, and what each tap does: a slide change, an
 * audio service start, a browser activity, and a full-screen video that hands its position back.
 * runUntil polls a condition while idling the main looper, and tap and tapCard drive input through
 * it. overlayViews gathers the shown overlays through each CollectionFragment's
 * OverlayBindingActionService.
 */
package com.cyviren.travelbrochures.content.overlays;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.browseview.view.ImageCardView;
import com.cyviren.travelbrochures.collectionview.CollectionActivity;
import com.cyviren.travelbrochures.collectionview.CollectionFragment;
import com.cyviren.travelbrochures.collectionview.view.ArticleView;
import com.cyviren.travelbrochures.content.AssetView;
import com.cyviren.travelbrochures.content.MediaPlaybackManager;
import com.cyviren.travelbrochures.content.ScrollView2D;
import com.cyviren.travelbrochures.content.overlays.binding.OverlayBindingActionService;
import com.cyviren.travelbrochures.content.overlays.web.WebOverlayView;
import com.cyviren.travelbrochures.standin.StandInServer;
import com.cyviren.travelbrochures.standin.StartedApp;
import com.cyviren.travelbrochures.InAppBrowserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sample article "seville" shows one overlay of each kind over its page, and they answer taps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlayArticleTest {
    /**
     * Built in setUp; getRoot, overlayViews and the taps all reach the activity, its window and
     * its fragments through this controller.
     */
    private ActivityController<CollectionActivity> _controller;

    @Before
    public void setUp() throws Exception {
        // Connects the app to the shared server before the activity is built, so the activity's
        // start already finds the app connected.
        StandInServer.shared().connectApp();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start and resume, so its first content loads
        // begin here.
        _controller = Robolectric.buildActivity(CollectionActivity.class, intent).setup();
        runUntil(new StartedApp.Condition() {
            @Override
            public boolean holds(View root) {
                // Any ImageCardView in the window means the browse page has shown its cards, and
                // tapCard can then look for one.
                return !StartedApp.findViews(root, ImageCardView.class, new ArrayList<ImageCardView>()).isEmpty();
            }
        });
    }

    @Test
    public void everyOverlayShowsOverThePageAndAnswersATap() throws Exception {
        tapCard("seville");
        runUntil(new StartedApp.Condition() {
            @Override
            public boolean holds(View root) {
                // Waits until all ten ids are shown and the image overlay has a laid-out width,
                // because the bounds checks below read positions that exist only after layout.
                return overlayViews().size() == 10 && overlayViews().get("image").getView().getWidth() > 0;
            }
        });
        Map<String, IOverlayView<?>> views = overlayViews();
        // The page (320 x 480 units) fits the 360 x 640 screen at 1.125 px a unit; so do the overlays.
        assertTrue(views.get("image") instanceof ImageOverlayView);
        assertTrue(views.get("link") instanceof ButtonOverlayView);
        assertTrue(views.get("button") instanceof ButtonOverlayView);
        assertTrue(views.get("audio") instanceof ButtonOverlayView);
        assertTrue(views.get("slides") instanceof MultiStateOverlayView);
        assertTrue(views.get("frame") instanceof ScrollableFrameOverlayView);
        assertTrue(views.get("video") instanceof VideoOverlayView);
        assertTrue(views.get("sequence") instanceof ImageSequenceOverlayView);
        assertTrue(views.get("pan") instanceof ImagePanOverlayView);
        assertTrue(views.get("web") instanceof WebOverlayView);
        // Each edge is units times 1.125, rounded: left 10 gives 11.25, so 11; right 110 gives
        // 123.75, so 124; bottom 70 gives 78.75, so 79.
        assertEquals(new Rect(11, 11, 124, 79), boundsInPage(views.get("image")));       // x 10 y 10, 100 x 60
        // (Robolectric's WebView measures itself 0 x 0: its place is in its layout params.)
        FrameLayout.LayoutParams web = (FrameLayout.LayoutParams) views.get("web").getView().getLayoutParams();
        // Size is rounded apart from position: top 350 gives 393.75, so 394, and height 100 gives
        // 112.5, so 113, which puts the bottom at 394 + 113 = 507.
        assertEquals(new Rect(11, 394, 349, 507), new Rect(web.leftMargin, web.topMargin, web.leftMargin + web.width,
                web.topMargin + web.height));                                          // x 10 y 350, 300 x 100
        // The web overlay shares its container with the native overlays, so the parent walk used
        // for the page below holds for both kinds.
        assertEquals(views.get("image").getView().getParent(), views.get("web").getView().getParent());
        // 170 gives 191.25, so 191; 190 gives 213.75, so 214; right 310 gives 348.75, so 349;
        // bottom 270 gives 303.75, so 304.
        assertEquals(new Rect(191, 214, 349, 304), boundsInPage(views.get("video")));    // x 170 y 190, 140 x 80

        // A horizontal frame scrolls sideways only.
        ScrollView2D frame = StartedApp.findViews(views.get("frame").getView(), ScrollView2D.class, new ArrayList<ScrollView2D>()).get(0);
        // Asks for 40 px across and 30 down; the frame keeps x and drops y, leaving 0.
        frame.scrollTo(40, 30);
        assertEquals(40, frame.getScrollX());
        assertEquals(0, frame.getScrollY());

        // When the article's view changes size the overlays follow the page: 240 px wide is 0.75 px a unit.
        View page = (View) views.get("image").getView().getParent().getParent();
        // At 240 px the scale is 240 / 320 = 0.75 px a unit.
        page.layout(0, 0, 240, 640);
        FrameLayout.LayoutParams image = (FrameLayout.LayoutParams) views.get("image").getView().getLayoutParams();
        // Left 10 gives 7.5, so 8, and width 100 gives 75, so 83; top 10 gives 8, and height 60
        // gives 45, so 53.
        assertEquals(new Rect(8, 8, 83, 53), new Rect(image.leftMargin, image.topMargin, image.leftMargin + image.width,
                image.topMargin + image.height));
        // Puts the page back at 360 px so the later taps land where the overlays first sat.
        page.layout(0, 0, 360, 640);

        // The button's action shows the slideshow's other state.
        MultiStateOverlayView slides = (MultiStateOverlayView) views.get("slides");
        assertEquals("red", slides.getCurrentStateId());
        // tap sleeps and idles the looper, so the button's background action has reached the
        // slideshow before the state is read.
        tap(views.get("button").getView());
        assertEquals("blue", slides.getCurrentStateId());
        // Without loop the slideshow stops at its ends.
        slides.goToNextState();
        assertEquals("blue", slides.getCurrentStateId());
        // The first step back reaches "red" and the second stays on it, the first state.
        slides.goToPreviousState();
        slides.goToPreviousState();
        assertEquals("red", slides.getCurrentStateId());

        // The audio button plays its sound through the background service.
        tap(views.get("audio").getView());
        Intent audio;
        // Other services the app started are skipped in order until the audio one turns up; if the
        // queue runs empty, assertNotNull fails.
        do {
            audio = shadowOf(_controller.get().getApplication()).getNextStartedService();
            assertNotNull(audio);
        } while (!BackgroundAudioService.class.getName().equals(audio.getComponent().getClassName()));
        assertEquals(BackgroundAudioService.ACTION_PLAY, audio.getAction());
        assertTrue(audio.getData().getPath().endsWith("/chime.wav"));

        // The hyperlink shows its up image and opens its address in the in-app browser.
        assertTrue(StartedApp.findViews(views.get("link").getView(), AssetView.class, new ArrayList<AssetView>()).get(0)
                .getAsset().uri.getPath().endsWith("/green.png"));
        tap(views.get("link").getView());
        // Robolectric records the activity the tap asked for instead of launching it, so the
        // intent is read from the shadow.
        Intent browser = shadowOf(_controller.get()).getNextStartedActivity();
        assertNotNull(browser);
        assertEquals(InAppBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://seville.example.com/", browser.getDataString());

        // The video (not played inline) goes full screen; back from there the article shows again.
        tap(views.get("video").getView());
        Intent fullscreen = shadowOf(_controller.get()).getNextStartedActivity();
        assertNotNull(fullscreen);
        assertEquals(FullscreenVideoActivity.class.getName(), fullscreen.getComponent().getClassName());
        // The full-screen player is built by hand from the recorded intent so that its back
        // handling can be driven.
        ActivityController<FullscreenVideoActivity> player = Robolectric.buildActivity(FullscreenVideoActivity.class, fullscreen).setup();
        player.get().onBackPressed();
        assertTrue(player.get().isFinishing());
        // Ends the player's lifecycle the way leaving it would, before focus goes back to the
        // article.
        player.pause().stop().destroy();
        // The player leaves its position for the overlay, which takes it when its window has the focus again.
        MediaPlaybackManager playback = MainApplication.getApplication().getApplicationGraph().get(MediaPlaybackManager.class);
        Uri video = ((VideoOverlayView) views.get("video")).getData().uri;
        // Giving the article's window the focus is what lets the overlay take the position the
        // player left. After that the manager has none left for this video and answers -1.
        getRoot().dispatchWindowFocusChanged(true);
        assertEquals(-1, playback.takeResumePosition(video));
        // Runs the work posted by the focus change. The check then shows that the same overlay
        // instance is still shown, not a rebuilt one.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(views.get("video"), overlayViews().get("video"));
        assertTrue(views.get("video").getView().isShown());
    }

    /** The overlay views shown, by id, as button actions find them. */
    private Map<String, IOverlayView<?>> overlayViews() {
        // Only the ten known ids are looked up, and only overlays that are found and shown are put
        // in the map. A size of 10 means all ten are on screen. If two fragments have the same id,
        // the later fragment's view replaces the earlier one's.
        Map<String, IOverlayView<?>> views = new HashMap<>();
        for (Fragment fragment : _controller.get().getSupportFragmentManager().getFragments()) {
            // Fragments without a collection context have no binding service yet and are passed
            // over.
            if (fragment instanceof CollectionFragment && ((CollectionFragment) fragment).getCollectionContext() != null) {
                OverlayBindingActionService service = ((CollectionFragment) fragment).getCollectionContext().getOverlayBindingActionService();
                for (String id : new String[] {"image", "link", "slides", "button", "frame", "video", "audio", "sequence", "pan", "web"}) {
                    if (service.findOverlayView(id) != null && service.findOverlayView(id).getView().isShown()) {
                        views.put(id, service.findOverlayView(id));
                    }
                }
            }
        }
        return views;
    }

    /** The overlay's bounds in the page's view, in pixels. */
    private static Rect boundsInPage(IOverlayView<?> overlay) {
        View view = overlay.getView();
        // getLeft and the other edges are relative to the overlay's parent, which is the page's
        // overlay container, and are only set after layout.
        return new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    private View getRoot() {
        // The decor view is the whole window, so conditions and searches see the drawer, bars and
        // fragments together.
        return _controller.get().getWindow().getDecorView();
    }

    private void runUntil(StartedApp.Condition condition) throws Exception {
        // The 30-second limit ends a wait that never succeeds; the failure message lists the
        // server requests made so far.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds(getRoot())) {
            assertTrue("timed out; requests: " + StandInServer.shared().getRequests(), System.currentTimeMillis() < end);
            // The sleep gives background threads time to work; idle then runs the tasks they
            // posted to the main thread.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A finger's tap on the middle of the view, then time for the actions (run in the background) to land. */
    private void tap(View view) throws InterruptedException {
        StartedApp.tap(_controller.get(), view);
        // The tap's actions run in the background, so this 300 ms sleep is their time to post
        // results before idle runs them.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls the browse page to the article's card and taps it (twice when the first tap only hides the bars). */
    private void tapCard(String articleName) throws Exception {
        // Stops as soon as an ArticleView is present. A second attempt is made only when the first
        // tap merely hid the bars.
        for (int attempt = 0; attempt < 2 && StartedApp.findViews(getRoot(), ArticleView.class, new ArrayList<ArticleView>()).isEmpty(); attempt++) {
            // Takes the first RecyclerView in the window, which is the browse page's card list.
            RecyclerView cards = StartedApp.findViews(getRoot(), RecyclerView.class, new ArrayList<RecyclerView>()).get(0);
            ImageCardView card = null;
            for (int position = 0; card == null && position < 20; position++) {
                // Steps through positions 0 to 19; Math.min clamps to the last item, so a shorter
                // list keeps scrolling to its end.
                cards.scrollToPosition(Math.min(position, cards.getAdapter().getItemCount() - 1));
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                for (ImageCardView view : StartedApp.findViews(getRoot(), ImageCardView.class, new ArrayList<ImageCardView>())) {
                    // The card must belong to the named article and lie fully inside the list's
                    // height, so a tap on its middle lands on it. If several cards qualify, the
                    // last one found is kept.
                    if (view.getCard() != null && articleName.equals(view.getCard().getCollectionElement().getContentElement().getName())
                            && view.getTop() >= 0 && view.getBottom() <= cards.getHeight()) {
                        card = view;
                    }
                }
            }
            // Fails when 20 scroll steps found no fully visible card for the article.
            assertNotNull("no card " + articleName, card);
            tap(card);
        }
    }
}
