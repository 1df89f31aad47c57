package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing of a vertical list: every item but the last gets the spacing below it; the first item
 * gets the edge spacing above it and the last item below it.
 */
public class ListSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int edgeSpacing;

    public ListSpacingDecoration(int spacing, int edgeSpacing) {
        this.spacing = spacing;
        this.edgeSpacing = edgeSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int count = state.getItemCount();
        if (position == 0) {
            outRect.top = edgeSpacing;
        }
        outRect.bottom = position == count - 1 ? edgeSpacing : spacing;
    }
}
