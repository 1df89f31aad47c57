/*
 * Scrolls a 30-row list through every possible top row and, at each one, asks HeaderItemDecoration
 * to draw over it. The test adapter marks every tenth row as a section and records which title
 * rows get bound. Each step checks that getHeaderPosition maps the top row to its section start.
 * Over the whole sweep, the titles bound must be exactly 0, 10 and 20, in that order.
 */
package com.prisario.gallery.view.recyclerview;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A list of 30 rows of 100 px with section titles at 0, 10 and 20: scrolled anywhere, the pinned
 * title drawn is the title row of the section at the top, so the titles drawn over the whole
 * list are exactly the three section starts.
 */
@RunWith(RobolectricTestRunner.class)
public class HeaderItemDecorationTest {

    /**
     * The adapter is the decoration's section source as well as the list's adapter, so both see
     * the same section positions.
     */
    static class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ImageItemProvider {
        final List<Integer> boundTitles = new ArrayList<>();

        @Override
        public boolean isSectionPosition(int position) {
            // Rows 0, 10 and 20 are section titles; for example, row 17 belongs to the section
            // starting at 10.
            return position % 10 == 0;
        }

        @Override
        public int getItemViewType(int position) {
            return isSectionPosition(position) ? 1 : 2;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = new View(parent.getContext());
            // Every row is 100 px tall, so a 500 px tall list shows five rows.
            row.setLayoutParams(new RecyclerView.LayoutParams(-1, 100));
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (isSectionPosition(position)) {
                // Records only title binds, which reveals when the decoration binds a title to
                // draw it.
                boundTitles.add(position);
            }
        }

        @Override
        public int getItemCount() {
            return 30;
        }
    }

    @Test
    public void drawsTheTitleOfTheSectionAtTheTop() {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        SectionAdapter adapter = new SectionAdapter();
        recyclerView.setAdapter(adapter);
        HeaderItemDecoration decoration = new HeaderItemDecoration(context, adapter, adapter);
        recyclerView.addItemDecoration(decoration);
        // The canvas matches the list's 400 x 500 px size.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 500, Bitmap.Config.ARGB_8888));
        Set<Integer> drawn = new LinkedHashSet<>();
        // The top row stops at 25 so that rows 25 to 29 still fill the 500 px view.
        for (int first = 0; first < 26; first++) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(first, 0);
            recyclerView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
            recyclerView.layout(0, 0, 400, 500);
            // Cleared before each draw, so what is collected is only what this draw bound.
            adapter.boundTitles.clear();
            decoration.onDrawOver(canvas, recyclerView, new RecyclerView.State());
            // The integer division rounds down to the section start: first = 17 gives 17 / 10 * 10
            // = 10.
            assertEquals(first / 10 * 10, decoration.getHeaderPosition(first));
            // Titles are bound for drawing only when the pinned one changes.
            drawn.addAll(adapter.boundTitles);
        }
        // The LinkedHashSet keeps first-bind order, so the list comparison also checks that the
        // titles appeared in order 0, 10 and 20.
        assertEquals(List.of(0, 10, 20), new ArrayList<>(drawn));
    }
}
