/*
 * Starts the app through AppRunner, lets it run for a set time, then prints the activity in front
 * with its visible texts. It also draws that activity's window decor view into a bitmap saved as a
 * PNG under target. AppRunner owns the running app for the whole test, and stop in the finally
 * block always runs, so a failed launch or draw still tears the app down.
 */
package com.melredor.zhuanba;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: starts the app from its launcher activity against the server
 * replacement, lets it run, prints the activity on screen with its visible texts and writes a
 * PNG of the screen to target/start.png. Run with `mvn -q test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        AppRunner app = new AppRunner();
        try {
            app.launch();
            // The run length comes from the system property start.millis, for example
            // -Dstart.millis=3000, and falls back to 8000 ms; run returns the activity that is in
            // front once that time is up.
            Activity activity = app.run(Long.getLong("start.millis", 8000L));
            System.out.println("On screen: " + activity.getClass().getName());
            for (String text : AppRunner.visibleTexts(activity)) {
                System.out.println("  " + text);
            }
            View root = activity.getWindow().getDecorView();
            // Math.max(1, …) keeps the bitmap valid when the decor view was never laid out and
            // reports a 0 by 0 size, because Bitmap.createBitmap throws on a zero width or height.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + png.getAbsolutePath());
        } finally {
            app.stop();
        }
    }
}
