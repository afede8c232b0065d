/*
 * Drives the main screen under Robolectric with a signed-in user, waits until startup has called
 * three backend paths, then checks the pager's three pages and taps the tabs. Tabs are found by
 * walking the view tree, and each tap sends a touch gesture and then idles the main looper, so tab
 * listeners run before the assertions. paths reads the backend's request log, which the reset at
 * the start clears.
 */
package com.jaldedex.ringtone.maker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.databinding.ui.list.media.UserManager;

import com.jaldedex.ringtone.maker.R;
import com.jaldedex.ringtone.maker.Wait;
import com.jaldedex.ringtone.maker.loginAndVip.model.User;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUITabView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import backend.Backend;

/** The main screen's tabs and pages, and what it loads from the backend at start. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void tabsShowTheirPagesAndStartLoadsUserSwitchesAndVersion() {
        Backend backend = Backend.start();
        // Clearing the log first means requests left over from earlier tests cannot satisfy the
        // wait below.
        backend.reset();
        User user = new User();
        user.setUsername("main-user");
        // The user is saved before the activity is built, so startup already sees someone signed
        // in when it queries the VIP state.
        UserManager.getInstance().saveUser(user);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // containsAll ignores order and repeats, and the polling covers startup calls that finish
        // after setup returns.
        Wait.until(() -> paths(backend).containsAll(
                List.of("api/userIsVip", "api/querySwitchByPackage", "api/appIsRenew")));

        QMUIViewPager pager = main.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertNotNull(main.findViewById(R.id.ivAudioCut));

        List<QMUITabView> tabs = new ArrayList<>();
        collectTabs(main.findViewById(R.id.tabs), tabs);
        assertEquals(3, tabs.size());
        // After the middle tab's tap the pager is expected to stay on page 0; only the third tab
        // moves it.
        tap(tabs.get(1));
        assertEquals(0, pager.getCurrentItem());
        tap(tabs.get(2));
        // The switch to page 2 is waited for rather than asserted at once, and page 2's list view
        // must then be in the hierarchy.
        Wait.until(() -> pager.getCurrentItem() == 2);
        assertTrue(main.findViewById(R.id.recycler_work) != null);
    }

    /** QMUI's tabs take taps from their touch events, not from performClick. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Down and up land on the same point (5, 5), inside the view, 50 ms apart, so the tab
        // reads the gesture as a tap, not a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> paths(Backend backend) {
        return backend.requests().stream().map(r -> r.path).collect(Collectors.toList());
    }

    /**
     * The walk is depth-first in child order, so tabs land in layout order; the indexes 1 and 2
     * used above depend on that.
     */
    private static void collectTabs(View view, List<QMUITabView> out) {
        if (view instanceof QMUITabView) {
            out.add((QMUITabView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTabs(group.getChildAt(i), out);
            }
        }
    }
}
