/*
 * Adds a top gap to the items of the first row and a bottom gap to the items of the last row in a
 * vertical list or a grid. Left and right offsets and every other row are left untouched.
 */
package recycler;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps a gap before the first row and after the last row of a vertical list or grid; the
 * subclass says how large. Subclasses add their own offsets after calling this.
 */
public abstract class BaseItemDecoration extends RecyclerView.ItemDecoration {

    public abstract int getTopSpacing();

    public abstract int getBottomSpacing();

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        // A view being removed has no adapter position (-1), and an empty adapter has no first or
        // last row, so neither gets offsets.
        if (position < 0 || count <= 0) {
            return;
        }
        // GridLayoutManager extends LinearLayoutManager, so the grid test must come first, or
        // grids would be handled by position instead of by row.
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) layoutManager;
            GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
            int spanCount = grid.getSpanCount();
            int row = lookup.getSpanGroupIndex(position, spanCount);
            if (row == 0) {
                outRect.top = getTopSpacing();
            }
            // With three spans of size one and seven items, item 6 is alone in row 2, so only it
            // gets the bottom gap, while items 0 to 2 get the top gap.
            if (row == lookup.getSpanGroupIndex(count - 1, spanCount)) {
                outRect.bottom = getBottomSpacing();
            }
        } else if (layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).getOrientation() == RecyclerView.VERTICAL) {
            if (position == 0) {
                outRect.top = getTopSpacing();
            }
            if (position == count - 1) {
                outRect.bottom = getBottomSpacing();
            }
        }
    }
}
