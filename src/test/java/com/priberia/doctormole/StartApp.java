/*
 * Resolves the launcher intent through the package manager and builds that activity by reflection
 * through setup. It then takes the service the activity started from the shadow application's
 * queue, creates it and delivers one start command. The main looper is drained before the decor
 * view is drawn into a bitmap.
 */
package com.priberia.doctormole;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: starts the app in its host as a launcher would, plays the host's
 * part for the service it starts, and writes the home screen to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Null when no launcher activity is declared, and then the next line throws.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity home = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();

        // Assumes the home activity started a service; with none, this is null and the run fails.
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService((Class<? extends Service>) Class.forName(started.getComponent().getClassName()), started)
                .create().startCommand(0, 1);
        // Lets work posted during start-up finish before the screen is drawn.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = home.getWindow().getDecorView();
        // setup made the window visible and laid it out; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory.
        File png = new File("target/home.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(home.getClass().getSimpleName() + " started " + started.getComponent().getShortClassName()
                + "; screen written to " + png.getAbsolutePath());
    }
}
