/*
 * Sets grid item offsets from the adapter's view types. Items of view type 4, 6 or 8 get
 * edgeSpacing on all four sides, and every other item gets spacing on all four sides. The last
 * adapter item then has its bottom replaced by listBottomPadding × 1.5. getBottomSpacing returns
 * that same value, read through ContextHolder's context rather than the RecyclerView's resources.
 * The offsets apply only when the layout manager is a GridLayoutManager and an adapter is set.
 */
package gallery.grid.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.ContextHolder;

import recycler.BaseItemDecoration;
import app.resources.R;

public class ItemSpacingDecoration extends BaseItemDecoration {
    private final int spacing;
    private final int edgeSpacing;

    public ItemSpacingDecoration(int spacing, int edgeSpacing) {
        this.spacing = spacing;
        this.edgeSpacing = edgeSpacing;
    }

    @Override
    public int getBottomSpacing() {
        // For example, if listBottomPadding resolves to 40px, this gives (int) 60.0 = 60.
        return (int) (ContextHolder.getInstance().getContext().getResources().getDimension(R.dimen.listBottomPadding) * 1.5);
    }

    @Override
    public int getTopSpacing() {
        return 0;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if ((layoutManager instanceof GridLayoutManager) && parent.getAdapter() != null) {
            int childAdapterPosition = parent.getChildAdapterPosition(view);
            // Despite its name, this holds the index of the last item: with 10 items it is 9, the
            // position matched further down.
            int itemCount = parent.getAdapter().getItemCount() - 1;
            if (parent.getAdapter().getItemViewType(childAdapterPosition) == 4 || parent.getAdapter().getItemViewType(childAdapterPosition) == 6
                    || parent.getAdapter().getItemViewType(childAdapterPosition) == 8) {
                outRect.top = edgeSpacing;
                outRect.left = edgeSpacing;
                outRect.right = edgeSpacing;
                outRect.bottom = edgeSpacing;
            } else {
                outRect.top = spacing;
                outRect.left = spacing;
                outRect.right = spacing;
                outRect.bottom = spacing;
            }
            // extra space below the last item
            if (childAdapterPosition == itemCount) {
                // This overrides the bottom set by either branch above, so the last item's bottom
                // no longer depends on its view type.
                outRect.bottom = (int) (parent.getResources().getDimension(R.dimen.listBottomPadding) * 1.5);
            }
        }
    }
}
