/*
 * Launches the app in Robolectric at a fixed screen size and writes a PNG of its first screen. It
 * asserts nothing and fails only when the launch or the file write throws.
 */
package com.tormerio.filetranslator;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import standin.translate.TranslateServer;

/**
 * The README's start command (not a test of the default run): starts the manifest's launcher
 * activity with the translation stand-in running, and saves its screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        // The server is started before the launch, so it is already running when the first screen
        // loads.
        TranslateServer.start();
        Intent launch = ApplicationProvider.getApplicationContext().getPackageManager()
                .getLaunchIntentForPackage("com.tormerio.filetranslator");
        try (ActivityScenario<?> scenario = ActivityScenario.launch(launch)) {
            scenario.onActivity(activity -> {
                View view = activity.getWindow().getDecorView();
                // The qualifiers give 360 by 640 dp at xhdpi, twice the base density, so the
                // bitmap is 720 by 1280 pixels.
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                    // PNG is lossless, so the quality value of 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (Exception e) {
                    // The lambda cannot throw checked exceptions, so write errors are rethrown
                    // unchecked and fail the run.
                    throw new RuntimeException(e);
                }
            });
        }
    }
}
