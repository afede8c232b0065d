/*
 * Walks the app's first launch as a user sees it, with Backend started. StartActivity shows the
 * consent dialog, which is captured and then agreed to. The intent StartActivity then starts
 * builds LauncherActivity, which is polled until its splash container has content, for one
 * screenshot, and until it starts the next activity. That intent builds MainActivity, which is
 * drawn last. shot renders a decor view into a PNG, optionally with a dialog centered over it, and
 * other tests reuse it for pixel checks.
 */
package com.jaldedex.ringtone.maker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.jaldedex.ringtone.maker.activity.LauncherActivity;
import com.jaldedex.ringtone.maker.activity.MainActivity;
import com.jaldedex.ringtone.maker.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;

/**
 * The start run (README): the app from its launcher activity, with the backend stand-in up,
 * through start, launcher and main, a PNG of each screen under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartRun {
    @Test
    public void walkStartLauncherMain() throws Exception {
        Backend.start();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Idling the main looper runs posted work, so the consent dialog exists before
        // getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog consent = ShadowDialog.getLatestDialog();
        shot(start.getWindow().getDecorView(), consent.getWindow().getDecorView(), "1-start");
        // Clicking agree takes the dialog's positive path, after which the next started activity
        // is read as the launcher intent.
        consent.findViewById(R.id.tv_privacy_agree).performClick();

        Intent toLauncher = shadowOf(start).getNextStartedActivity();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, toLauncher).setup().get();
        Intent[] toMain = {null};
        // Arrays let the lambda keep values between polls; shotTaken limits the launcher
        // screenshot to the first poll that sees splash content.
        boolean[] shotTaken = {false};
        Wait.until(() -> {
            if (!shotTaken[0] && launcher.mSplashContainer.getChildCount() > 0) {
                shotTaken[0] = true;
                shot(launcher.getWindow().getDecorView(), null, "2-launcher");
            }
            toMain[0] = shadowOf(launcher).getNextStartedActivity();
            return toMain[0] != null;
        });

        Activity main = Robolectric.buildActivity(MainActivity.class, toMain[0]).setup().get();
        Wait.until(() -> true);
        shot(main.getWindow().getDecorView(), null, "3-main");
    }

    /** Draws the screen (and the dialog over its middle) to target/screens/name.png and returns it. */
    public static Bitmap shot(View screen, View dialog, String name) {
        // The bitmap takes the view's laid-out size; at w360dp-h720dp-xhdpi (density 2) that is at
        // most 720 by 1440 px.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null) {
            // Centers the dialog: a 612 px wide dialog on a 720 px screen is drawn starting at x
            // 54.
            canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        File dir = new File("target/screens");
        // The directory is created relative to the working directory, and an existing one is left
        // as it is.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return bitmap;
    }
}
