/*
 * Checks AboutUsActivity against the static AppConfig fields. Starting LauncherActivity must call
 * api/querySupportQq with the app's package name, and the about page must then show that number
 * along with the version and the service hours. With AppConfig.enabled off, both support rows are
 * hidden. A third test draws the page at a fixed size, checks that the top bar's back arrow has
 * dark pixels, and checks that clicking it finishes the activity; tearDown restores the AppConfig
 * values these tests change.
 */
package com.jaldedex.ringtone.maker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.jaldedex.ringtone.maker.R;
import com.jaldedex.ringtone.maker.StartRun;
import com.jaldedex.ringtone.maker.Wait;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.databinding.ui.list.media.AppConfig;
import backend.Backend;

/** The about page, started by its own intent; its support QQ comes from the launch. */
@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {
    @After
    public void tearDown() {
        AppConfig.enabled = true;
        AppConfig.supportQq = "";
    }

    @Test
    public void showsTheVersionAndTheSupportQqTheLaunchFetched() {
        Backend backend = Backend.start();
        backend.reset();
        // Cleared so the wait below ends only once this launch has written a value.
        AppConfig.supportQq = "";
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Wait.until(() -> !AppConfig.supportQq.isEmpty());
        // findFirst().get() throws, and so fails the test, if the launch never called the
        // endpoint.
        assertEquals("com.jaldedex.ringtone.maker", backend.requests().stream()
                .filter(r -> r.path.equals("api/querySupportQq")).findFirst().get()
                .params.get("packageName"));

        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("V2.1.7", text(about, R.id.tv_app_version));
        assertEquals("客服QQ: 800012345", text(about, R.id.tv_customer_service));
        assertTrue(text(about, R.id.tv_service_des).startsWith("客服工作时间：工作日9:00-12:00,14:00-18:00"));
        assertEquals(View.VISIBLE, about.findViewById(R.id.tv_service_des).getVisibility());
    }

    @Test
    public void supportRowsAreHiddenWhenAppConfigIsOff() {
        AppConfig.enabled = false;
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals(View.GONE, about.findViewById(R.id.tv_customer_service).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.tv_service_des).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void theBackArrowIsDrawnDarkOnTheBarAndCloses() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        Bitmap shot = StartRun.shot(about.getWindow().getDecorView(), null, "about");
        View back = about.findViewById(com.qmuiteam.qmui.R.id.qmui_topbar_item_left_back);
        int[] at = new int[2];
        // Window coordinates match the bitmap's, since shot draws the decor view from its origin.
        back.getLocationInWindow(at);
        // Tracks the lowest average of red, green and blue over the back button's area; 255 is
        // white, so a result under 128 means at least one clearly dark pixel.
        int darkest = 255;
        for (int x = at[0]; x < at[0] + back.getWidth(); x++) {
            for (int y = at[1]; y < at[1] + back.getHeight(); y++) {
                int c = shot.getPixel(x, y);
                darkest = Math.min(darkest, (Color.red(c) + Color.green(c) + Color.blue(c)) / 3);
            }
        }
        assertTrue("darkest arrow pixel " + darkest, darkest < 128);
        back.performClick();
        assertTrue(about.isFinishing());
    }

    private static String text(AboutUsActivity about, int id) {
        return ((TextView) about.findViewById(id)).getText().toString();
    }
}
