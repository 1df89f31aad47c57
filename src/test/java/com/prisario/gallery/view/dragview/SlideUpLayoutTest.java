/*
 * Drives SlideUpLayout with synthetic touch sequences on a 600 x 1000 px layout. It records the
 * listener calls each swipe produces. A 300 px swipe down must bring start, dismiss and end, a 200
 * px swipe up must bring start, detail and end, and a 60 px swipe down only start and end. The
 * swipe helper replays down, 20 px moves and up events at x = 300.
 */
package com.prisario.gallery.view.dragview;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * On a 1000 px tall preview, a swipe down of 300 px asks to close, a swipe up of 200 px asks for
 * the details, and a short swipe asks for nothing; every drag starts and ends.
 */
@RunWith(RobolectricTestRunner.class)
public class SlideUpLayoutTest {

    @Test
    public void swipesAskForDismissOrDetail() {
        Context context = RuntimeEnvironment.getApplication();
        SlideUpLayout layout = new SlideUpLayout(context);
        View page = new View(context);
        layout.addView(page, new FrameLayout.LayoutParams(-1, -1));
        // The same child is passed as both views the layout drags.
        layout.setDragView(page, page);
        // Measuring and laying out at exactly 600 x 1000 gives the layout real bounds, so swipe
        // distances measure against a known height.
        layout.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 600, 1000);
        List<String> calls = new ArrayList<>();
        layout.setListener(new SlideUpLayout.Listener() {
            @Override
            public void onSlideStart() {
                calls.add("start");
            }

            @Override
            public void onSlideEnd() {
                calls.add("end");
            }

            @Override
            public void onDismissRequest() {
                calls.add("dismiss");
            }

            @Override
            public void onDetailRequest() {
                calls.add("detail");
            }
        });

        // From 300 to 600 is 300 px down: 15 move events at 320 through 600, then the up event.
        swipe(layout, 300, 600);
        assertEquals(List.of("start", "dismiss", "end"), calls);

        calls.clear();
        // From 600 to 400 is 200 px up, in 10 moves of -20 px.
        swipe(layout, 600, 400);
        assertEquals(List.of("start", "detail", "end"), calls);

        calls.clear();
        // Only 60 px down, 3 moves: the drag still starts and ends but asks for nothing.
        swipe(layout, 500, 560);
        assertEquals(List.of("start", "end"), calls);
    }

    /**
     * All events share one down time t; moves are stamped t + 10 and the up t + 20.
     */
    private static void swipe(SlideUpLayout layout, int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, fromY, 0));
        // The sign of the step picks the direction, and the loop test below flips with it, so the
        // last move lands on toY when the distance is a multiple of 20.
        int step = toY > fromY ? 20 : -20;
        for (int y = fromY + step; step > 0 ? y <= toY : y >= toY; y += step) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 300, toY, 0));
    }
}
