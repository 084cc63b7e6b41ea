/*
 * Robolectric test that runs MainActivity through its full start-up lifecycle, draws its window's
 * decor view into a bitmap of the same size and writes it as a PNG under target, then prints the
 * path.
 */
package com.calravio.kodakmini;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start example, kept out of the test run: opens the launcher and saves its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherScreenshot {

    @Test
    public void start() throws Exception {
        Activity launcher = Robolectric.setupActivity(MainActivity.class);
        View screen = launcher.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the test run's working directory; the target folder
        // must already exist, or FileOutputStream throws.
        File file = new File("target/launcher.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Launcher screen saved to " + file);
    }
}
