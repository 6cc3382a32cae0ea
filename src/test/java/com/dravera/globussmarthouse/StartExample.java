/*
 * Starts the app and waits for "Load Data" in its log, then prints the log. It then lays out the
 * window's decor view at 1080 by 1920, draws it into a bitmap and writes that as a PNG. NATIVE
 * graphics mode makes the drawing produce real pixels.
 */
package com.dravera.globussmarthouse;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start example (README): launches the app under Robolectric as its host, prints the app's log
 * and saves the first screen to target/start-screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        AppHost.waitWhile(() -> !host.activity.logger.toString().contains("Load Data"));
        System.out.println("=== App log (newest first) ===\n" + host.activity.logger);

        View root = host.activity.getWindow().getDecorView();
        // EXACTLY specs force this size whatever the views ask for; layout then places them in the
        // same box.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + host.screen().getClass().getSimpleName() + ", saved to target/start-screen.png");
    }
}
