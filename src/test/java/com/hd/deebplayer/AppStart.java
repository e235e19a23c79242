package com.hd.deebplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hd.deebplayer.activities.MainActivity;
import com.hd.deebplayer.activities.Splash;
import com.hd.deebplayer.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/**
 * The start: launches the app in its host as the launcher would and shows its first screen.
 * Inputs (system properties): media.dir, a folder of media files for the media store (none: an
 * empty store); catalogue, a JSON catalogue of videos for the YouTube stand-in (none: an empty
 * one); screenshot, where the PNG goes (target/start.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        String media = System.getProperty("media.dir", "");
        String catalogue = System.getProperty("catalogue", "");
        Host.setUp(media.isEmpty() ? null : new File(media));
        Host.youtube(catalogue.isEmpty() ? null : new File(catalogue));

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Robolectric.buildActivity(Splash.class, launcher).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity main = Host.followNextActivity();
        if (!(main instanceof MainActivity)) {
            throw new AssertionError("Splash did not lead to MainActivity but to " + main);
        }
        Host.waitUntil("the first screen to settle", () -> true);
        Thread.sleep(1500);
        Host.waitUntil("the lists to load", () -> true);

        System.out.println("=== " + main.getClass().getSimpleName() + " ===");
        printShownTexts(main.getWindow().getDecorView());
        File png = new File(System.getProperty("screenshot", "target/start.png"));
        Host.screenshot(main, png);
        System.out.println("=== screen written to " + png.getAbsolutePath() + " ===");
        Host.stopYoutube();
    }

    /** Prints the texts that lie on the screen; the pager's other pages lie beside it. */
    private static void printShownTexts(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printShownTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
