// Stand-in host: launches the app's launcher activity under Robolectric the way the launcher does,
// runs the main looper until the first screen has loaded, and draws the window to a PNG. Shared by
// StartApp (the README's start command) and the tests.
package com.cyviren.travelbrochures.standin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyviren.travelbrochures.ApplicationModule;
import com.cyviren.travelbrochures.browseview.view.CardView;
import com.cyviren.travelbrochures.browseview.view.ImageCardView;
import com.cyviren.travelbrochures.collectionview.CollectionActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import dagger.Module;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class StartedApp {
    private static final long TIMEOUT_MILLIS = 30000;

    private final ActivityController<CollectionActivity> _controller;

    private StartedApp(ActivityController<CollectionActivity> controller) {
        _controller = controller;
    }

    /** Starts the launcher activity and waits until its cards show their images. */
    public static StartedApp launch() throws InterruptedException, IOException {
        forgetDaos();
        StandInServer.shared().connectApp();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Robolectric's setup() runs create, start, postCreate, resume and visible at once on this
        // thread, whereas a device's launcher only sends the intent and the system runs those
        // steps later.
        StartedApp app = new StartedApp(Robolectric.buildActivity(CollectionActivity.class, intent).setup());
        app.runUntil(new Condition() {
            @Override
            public boolean holds(View root) {
                List<ImageCardView> cards = findViews(root, ImageCardView.class, new ArrayList<ImageCardView>());
                if (cards.isEmpty()) {
                    return false;
                }
                for (ImageCardView card : cards) {
                    for (ImageView image : findViews(card, ImageView.class, new ArrayList<ImageView>())) {
                        if (image.getVisibility() == View.VISIBLE && image.getDrawable() == null) {
                            return false;
                        }
                    }
                }
                return true;
            }
        });
        return app;
    }

    /**
     * The model classes keep their DAO in a static field, made once per process on a device; the
     * tests of one JVM start the app many times, each with a new database: forget the old DAOs.
     */
    public static void forgetDaos() {
        Module module = ApplicationModule.class.getAnnotation(Module.class);
        List<Class<?>> types = new ArrayList<Class<?>>(Arrays.asList(module.staticInjections()));
        types.addAll(Arrays.asList(module.injects()));
        for (Class<?> type : types) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getName().equals("_dao")) {
                    field.setAccessible(true);
                    try {
                        field.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    public interface Condition {
        boolean holds(View root);
    }

    /** Runs the main looper (background work posts its results there) until the condition holds. */
    public void runUntil(Condition condition) throws InterruptedException, IOException {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (true) {
            // Under Robolectric the main looper runs only when the test idles it, unlike a
            // device's, which runs by itself; results posted by background threads wait for the
            // next pass, hence idle, check, then sleep 50 ms.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds(getRoot())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("The first screen did not load within " + TIMEOUT_MILLIS + " ms:\n" + describe(getRoot(), "")
                        + "Requests: " + StandInServer.shared().getRequests() + "\n" + appThreads());
            }
            Thread.sleep(50);
        }
    }

    public CollectionActivity getActivity() {
        return _controller.get();
    }

    public ActivityController<CollectionActivity> getController() {
        return _controller;
    }

    public View getRoot() {
        return _controller.get().getWindow().getDecorView();
    }

    public int getCardCount() {
        return findViews(getRoot(), CardView.class, new ArrayList<CardView>()).size();
    }

    public File saveScreenshot(File file) throws IOException {
        View root = getRoot();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static String appThreads() {
        StringBuilder text = new StringBuilder();
        for (java.util.Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            if (java.util.Arrays.toString(entry.getValue()).contains("cyviren")) {
                text.append("Thread ").append(entry.getKey().getName()).append('\n');
                for (StackTraceElement element : entry.getValue()) {
                    text.append("    at ").append(element).append('\n');
                }
            }
        }
        return text.toString();
    }

    private static String describe(View view, String indent) {
        StringBuilder text = new StringBuilder(indent).append(view.getClass().getSimpleName())
                .append(view.isShown() ? " shown " : " hidden ").append(view.getWidth()).append('x').append(view.getHeight()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(describe(((ViewGroup) view).getChildAt(i), indent + "  "));
            }
        }
        return text.toString();
    }

    /** A finger's tap on the middle of the view, and the time a single tap takes to be confirmed. */
    public static void tap(Activity activity, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = location[0] + view.getWidth() / 2f;
        float y = location[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Only a down and an up event reach the activity, directly through dispatchTouchEvent,
        // with no move events between them.
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        // idleFor moves Robolectric's clock on by 500 ms without real waiting, past Android's 300
        // ms double-tap timeout, after which a single tap is confirmed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    public static <T extends View> List<T> findViews(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view) && view.isShown()) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findViews(group.getChildAt(i), type, found);
            }
        }
        return found;
    }
}
