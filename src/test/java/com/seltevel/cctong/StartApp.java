/*
 * Starts the app as a user would, from the manifest's launcher screen to the main screen, printing
 * the visible texts of each screen and saving the main screen as target/start-screen.png. The
 * server is set to verbose first, and the native graphics mode lets the root view draw real pixels
 * into the bitmap.
 */
package com.seltevel.cctong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): the stand-in server, the manifest's launcher, then the main screen;
 * prints what the screens show and writes target/start-screen.png.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.server().verbose = true;
        Activity splash = AppHost.launch().get();
        show(splash);
        // Each poll moves the clock 500 ms until the start screen has started its next activity,
        // so the start screen's delay runs out without a fixed sleep.
        AppHost.await("the main screen", () -> {
            AppHost.advance(500);
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        Activity main = AppHost.nextStarted(splash);
        // One more second lets the main screen load its first tab before it is printed and drawn.
        AppHost.advance(1000);
        show(main);
        View root = main.getWindow().getDecorView().getRootView();
        // Bitmap.createBitmap rejects a width or height of 0, so each size is at least 1 even if
        // the root has not been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // try-with-resources closes the file even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start-screen.png");
    }

    private static void show(Activity a) {
        System.out.println("== " + a.getClass().getSimpleName() + " shows:");
        System.out.print(AppHost.visibleTexts(a.getWindow().getDecorView()));
    }
}
