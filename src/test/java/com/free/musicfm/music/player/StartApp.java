/*
 * Drives the app from launch to its main screen in Robolectric, with native graphics so that
 * drawing produces real pixels, then clicks the four bottom-menu tabs in turn. After each step
 * show draws the window into an ARGB bitmap, and collectTexts walks the view tree depth-first to
 * list the texts that lie on the screen. Timing comes from advancing the main looper plus short
 * real sleeps, so work on other threads can post its results back before each screen is captured.
 */
package com.free.musicfm.music.player;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.free.musicfm.music.player.view.bottom_menu.BottomMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start example (README: scripts/start-app.sh), not a test: surefire leaves it out by default.
 * Starts the launcher activity with the API server stand-in behind the JVM proxy (API_PORT), does
 * the host's part, then shows the main screen's four tabs; each screen goes to target/screens/ as
 * a PNG and its visible texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Routes plain-HTTP traffic through the local port in API_PORT; the variable must be set,
        // as System.setProperty throws NullPointerException for a null value.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", System.getenv("API_PORT"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.allowRequestedPermission(splash, 1001);
        // The result of waitFor is ignored here, unlike in the tests, so the run goes on even if
        // the flag never turns true.
        Host.waitFor(() -> splash.jumpToMain);
        show("splash", splash.getWindow().getDecorView());
        // The splash waits three seconds before it opens the main screen.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Host.startServices();
        BottomMenu menu = main.findViewById(R.id.bottomMenu);
        // The names become the PNG file names and are matched to tabs by index, so they must
        // follow the menu's child order.
        String[] names = {"fm", "library", "search", "me"};
        for (int i = 0; i < names.length; i++) {
            menu.getChildAt(i).performClick();
            // Forty rounds of Host.idle with a 50 ms real sleep, about two seconds in all, give
            // work on other threads time to post back before the screen is drawn.
            for (int t = 0; t < 40; t++) {
                Host.idle();
                Thread.sleep(50);
            }
            show(names[i], main.getWindow().getDecorView());
        }
    }

    /** Saves the window under root as target/screens/NAME.png and prints its visible texts. */
    public static void show(String name, View root) throws Exception {
        // The bitmap takes the root's laid-out size; a root with width or height 0 makes
        // createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        // Prints, for example, "== fm (target/screens/fm.png):" followed by one indented line per
        // text found.
        System.out.println("== " + name + " (" + file + "):" + texts);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Off-screen pager pages are laid out too: only what lies on the screen counts.
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        // Empty texts are skipped, so an EditText showing only its hint adds nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
