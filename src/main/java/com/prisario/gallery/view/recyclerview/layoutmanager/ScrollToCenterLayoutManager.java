/*
 * Overrides smoothScrollToPosition with a LinearSmoothScroller that lines up centres instead of
 * edges and scrolls at a set speed.
 */
package com.prisario.gallery.view.recyclerview.layoutmanager;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager whose smooth scroll to a position ends with that item in the middle of
 * the list.
 */
public class ScrollToCenterLayoutManager extends LinearLayoutManager {
    static final float MILLIS_PER_INCH = 80f;

    public ScrollToCenterLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                // Ignores snapPreference and returns box centre minus view centre. For a box
                // 0..1000 and a view at 1200..1400, dt is 500 - 1300 = -800.
                return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel: at 480 dpi this is 80 / 480, about 0.17 ms, so 1000 px
                // take about 167 ms.
                return MILLIS_PER_INCH / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
