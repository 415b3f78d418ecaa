/*
 * The start: runs the app the way Android does, with Robolectric as its host (not part of the app, and not run by
 * `mvn test`, whose default includes don't match the name):
 *   mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dstart.seconds=10 [-Dstart.photos=<folder>]
 * Registers the media-store stand-in (holding the photos of start.photos, if given), launches the manifest's launcher
 * activity, runs the main looper for start.seconds, follows each activity the app starts, prints each one that comes
 * to the front and saves a PNG of its window as target/start-<Activity>.png.
 */
package com.elsadex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        long seconds = Long.getLong("start.seconds", 10);
        Application app = RuntimeEnvironment.getApplication();
        MediaStoreStandIn media = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // this host has no Play Store for ARCore's install service
        shadowOf(app).declareActionUnbindable("com.google.android.play.core.install.BIND_INSTALL_SERVICE");
        if (System.getProperty("start.photos") != null) {
            System.out.println("START media store holds " + media.scan(new File(System.getProperty("start.photos"))) + " files");
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> current = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        show(current.get());
        ShadowApplication shadowApp = shadowOf(app);
        for (long t = 0; t < seconds * 1000; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next;
            while ((next = shadowOf(current.get()).getNextStartedActivity()) != null || (next = shadowApp.getNextStartedActivity()) != null) {
                if (next.getComponent() == null) {
                    System.out.println("START t=" + t + "ms hands off to another app: " + next);
                    continue;
                }
                ActivityController<? extends Activity> previous = current;
                current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
                if (previous.get().isFinishing()) previous.pause().stop().destroy(); else previous.pause().stop();
                System.out.print("START t=" + t + "ms ");
                show(current.get());
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        show(current.get());
    }

    private static void show(Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        System.out.println("START front: " + activity.getClass().getName());
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            return;
        }
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File out = new File("target/start-" + activity.getClass().getSimpleName() + ".png");
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream fo = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fo);
        }
        System.out.println("START saved " + out.getPath());
    }
}
