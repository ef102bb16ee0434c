/*
 * Follows the chain of activities from the launcher intent: each is built and set up, and the
 * intent it started next gives the following one. While the one in front has started nothing and
 * is not finishing, the main looper's clock runs ahead 100 ms at a time so delayed work fires. The
 * decor view of the last one is then drawn into a bitmap and written as PNG.
 */
package com.lannenor.mycontrolcenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as a device would, with Robolectric as the host: `mvn test -Dtest=LaunchApp`.
 * Does the host's part only: the manifest's provider, the launcher activity on a 1080x1920
 * screen, each activity the app starts; prints the one in front and saves target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sets up the provider that initialises ProcessLifecycleOwner, which AppOpenManager
        // observes.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity front = null;
        int steps = 0;
        // steps grows only while waiting and is shared by all activities, so the whole run waits
        // at most 200 rounds of 100 ms looper time plus a 20 ms sleep.
        while (intent != null && steps < 200) {
            front = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            intent = shadowOf(front).getNextStartedActivity();
            while (intent == null && !front.isFinishing() && steps++ < 200) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
                intent = shadowOf(front).getNextStartedActivity();
            }
        }
        System.out.println("Activity in front: " + front.getClass().getName());
        View decor = front.getWindow().getDecorView();
        // The qualifiers give 360 by 640 dp at xxhdpi, three pixels per dp, so 1080 by 1920
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/launch.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }
}
