/*
 * Checks a pull-to-refresh layout that wraps a ScrollView. A long downward drag from the top fires
 * the refresh listener once; after setRefreshing(false) and setSelectMode(true), the same drag
 * leaves the count unchanged. The pull helper sends the raw gesture and runs queued main-looper
 * work for two seconds. It then ends each non-list child's animation by reflection, because that
 * end is what reports the refresh.
 */
package com.prisario.gallery.view.refresh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A long pull down on a list at its top, let go, refreshes once; while the page is selecting
 * items the same pull does nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoRefreshLayoutTest {

    @Test
    public void pullAtTopReportsRefreshUnlessSelecting() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AutoRefreshLayout layout = new AutoRefreshLayout(activity);
        ScrollView list = new ScrollView(activity);
        layout.addView(list, new FrameLayout.LayoutParams(-1, -1));
        layout.setTargetView(list);
        // The fixed 1000 by 2000 size leaves room for the 1400 px drag; the ScrollView has no
        // content, so it sits at its top.
        activity.setContentView(layout, new FrameLayout.LayoutParams(1000, 2000));
        // A one-element array lets the listener lambda change the count.
        int[] refreshes = new int[1];
        layout.setOnRefreshListener(() -> refreshes[0]++);
        shadowOf(Looper.getMainLooper()).idle();

        pull(layout);
        assertEquals(1, refreshes[0]);

        // Clears the refreshing state left by the first pull, so the second result depends only on
        // select mode.
        layout.setRefreshing(false);
        layout.setSelectMode(true);
        pull(layout);
        assertEquals(1, refreshes[0]);
    }

    private static void pull(AutoRefreshLayout layout) throws Exception {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 100, 0));
        // Moves down in 20 px steps from y 120 to 1500, 70 events, with event times rising along
        // with y.
        for (int y = 120; y <= 1500; y += 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 500, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 1600, MotionEvent.ACTION_UP, 500, 1500, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Robolectric draws no frames, so the spinner's move into place (whose end reports the
        // refresh) is ended by hand.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < layout.getChildCount(); i++) {
            // Every child except the list gets onAnimationEnd, and that includes the spinner view.
            if (!(layout.getChildAt(i) instanceof ScrollView)) {
                end.invoke(layout.getChildAt(i));
            }
        }
    }
}
