/*
 * Sets RecyclerView item offsets for two kinds of layout. In a GridLayoutManager, each child in
 * the same span group as adapter position 0 gets spacing at its top. In a LinearLayoutManager,
 * only the last item gets edgeSpacing on its trailing side. Any other layout manager keeps
 * whatever the BaseItemDecoration super call set. spacing is also reported to the base class
 * through getTopSpacing and getBottomSpacing.
 */
package gallery.grid.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import recycler.BaseItemDecoration;
import app.common.ViewUtils;

public class GridSpacingDecoration extends BaseItemDecoration {
    private final int edgeSpacing;
    private final int spacing;

    public GridSpacingDecoration(int edgeSpacing, int spacing) {
        this.edgeSpacing = edgeSpacing;
        this.spacing = spacing;
    }

    public GridSpacingDecoration(int spacing) {
        this(spacing, spacing);
    }

    /**
     * includeEdge picks edgeSpacing and includeTop picks spacing. For example, (8, false, true)
     * gives edgeSpacing 0 and spacing 8, so the top and bottom spacing are 8 and the last linear
     * item gets no trailing gap.
     */
    public GridSpacingDecoration(int spacing, boolean includeEdge, boolean includeTop) {
        this(includeEdge ? spacing : 0, includeTop ? spacing : 0);
    }

    @Override
    public int getBottomSpacing() {
        return spacing;
    }

    @Override
    public int getTopSpacing() {
        return spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            // Only items in the same row (span group) as position 0 get top spacing.
            if (spanSizeLookup.getSpanGroupIndex(parent.getChildAdapterPosition(view), gridLayoutManager.getSpanCount()) == spanSizeLookup.getSpanGroupIndex(0, gridLayoutManager.getSpanCount()))
                outRect.top = spacing;
        } else if (layoutManager instanceof LinearLayoutManager && parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            // The trailing side follows layout direction: in right-to-left layouts the gap goes on
            // the left, otherwise on the right.
            if (ViewUtils.isLayoutRtl(parent)) {
                outRect.left = edgeSpacing;
            } else
                outRect.right = edgeSpacing;
        }
    }
}
