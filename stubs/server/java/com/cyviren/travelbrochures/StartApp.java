// The start command (README): starts the stand-in server, creates MainApplication and launches the
// launcher activity under Robolectric, lets the first screen load and saves a PNG of the window as
// target/screenshot.png. Not a test of the normal run (surefire's default includes skip it):
//     mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
// Add -Dtravelbrochures.preflight=true to start in preflight mode: the launcher leads to the producer's sign-in screen.
package com.cyviren.travelbrochures;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.cyviren.travelbrochures.collectionview.CollectionActivity;
import com.cyviren.travelbrochures.standin.StandInServer;
import com.cyviren.travelbrochures.standin.StartedApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        if (Boolean.getBoolean("startapp.log")) {
            ShadowLog.stream = System.out;
        }
        StandInServer.sharedOnSettingsPort();
        try {
            if (MainApplication.isPreflight()) {
                startPreflight();
                return;
            }
            StartedApp app = StartedApp.launch();
            File screenshot = app.saveScreenshot(new File("target/screenshot.png"));
            System.out.println("Started " + CollectionActivity.class.getSimpleName() + " showing " + app.getCardCount()
                + " cards; screenshot: " + screenshot.getAbsolutePath());
        } finally {
            StandInServer.stopShared();
        }
    }

    /**
     * Preflight mode (-Dtravelbrochures.preflight=true): the launcher, with no project chosen,
     * leads to the producer's sign-in screen, the first screen of the previewer.
     */
    private static void startPreflight() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        CollectionActivity launcher = Robolectric.buildActivity(CollectionActivity.class, intent).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        Activity shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = shown.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File screenshot = new File("target/screenshot.png").getAbsoluteFile();
        screenshot.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(screenshot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + CollectionActivity.class.getSimpleName() + ", showing " + shown.getClass().getSimpleName()
            + " (preflight mode); screenshot: " + screenshot);
    }
}
