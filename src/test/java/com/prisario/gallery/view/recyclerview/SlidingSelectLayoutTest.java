/*
 * Builds a SlidingSelectLayout around a RecyclerView with a four-column grid of 40 fixed 100 by
 * 100 px cells, measured and laid out at 400 by 1000 px, and logs every listener callback as a
 * string. Each test sends raw touch events through dispatchTouchEvent and compares the logged
 * sequence. The order inside a test matters: sliding is enabled only after ACTION_DOWN, so the
 * down event fixes the cell the drag starts from.
 */
package com.prisario.gallery.view.recyclerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.ContextHolder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Dragging over a 4-column grid (100 px cells) after a long press reports the start cell, then
 * (start, cell under the finger) for each new cell, then the end.
 */
@RunWith(RobolectricTestRunner.class)
public class SlidingSelectLayoutTest {
    /**
     * Log of listener callbacks in call order; JUnit builds a new test instance per test, so each
     * test sees only its own entries.
     */
    private final List<String> calls = new ArrayList<>();
    private SlidingSelectLayout layout;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        ContextHolder.getInstance().init(context);
        layout = new SlidingSelectLayout(context);
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View cell = new View(parent.getContext());
                // Fixed 100 px cells make the grid arithmetic exact: cell = row * 4 + column, with
                // row = y / 100 and column = x / 100. For example, (350, 250) gives row 2, column
                // 3, cell 11.
                cell.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
                return new RecyclerView.ViewHolder(cell) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                // 40 items fill 10 rows of 100 px, exactly the 1000 px height, so every cell the
                // tests touch is laid out.
                return 40;
            }
        });
        // Matches the measured width below, so the grid gets four 100 px columns.
        layout.addView(recyclerView, new ViewGroup.LayoutParams(400, 1000));
        layout.setSlidingSelectListener(new SlidingSelectLayout.SlidingSelectListener() {
            @Override
            public void onSlideStart(int position) {
                calls.add("start " + position);
            }

            @Override
            public void onSlideSelect(int start, int current) {
                calls.add("range " + start + "-" + current);
            }

            @Override
            public void onSlideEnd() {
                calls.add("end");
            }
        });
        // Measure and layout are done by hand because no window drives them here; without them the
        // RecyclerView would have no laid-out children under a touch point.
        layout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 400, 1000);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime; the tests rely only on the action
        // and the coordinates. The event is recycled after dispatch, so it must not be kept.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        layout.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void dragAfterLongPressSelectsTheCellsPassed() {
        layout.setSelectionMode(true);
        touch(MotionEvent.ACTION_DOWN, 50, 150);      // cell 4 (row 1, column 0)
        layout.setSlideEnabled(true);                 // the long press on that cell
        touch(MotionEvent.ACTION_MOVE, 150, 150);     // cell 5
        touch(MotionEvent.ACTION_MOVE, 350, 250);     // cell 11
        touch(MotionEvent.ACTION_UP, 350, 250);
        // The list form checks order as well as content; there is no "range 4-4", since the cell
        // under the down event is reported only by start.
        assertEquals("[start 4, range 4-5, range 4-11, end]", calls.toString());
    }

    @Test
    public void noSelectionOutsideSelectionMode() {
        // Selection mode is never turned on, so even with sliding enabled the drag from cell 4 to
        // cell 7 (row 1, column 3) must produce no callback at all, not start and not end.
        touch(MotionEvent.ACTION_DOWN, 50, 150);
        layout.setSlideEnabled(true);
        touch(MotionEvent.ACTION_MOVE, 350, 150);
        touch(MotionEvent.ACTION_UP, 350, 150);
        assertTrue(calls.isEmpty());
    }
}
