package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.common.ViewUtils;

/**
 * Spacing of a horizontal list: the first item gets the edge spacing on its leading side (left, or
 * right in RTL), every later item gets the spacing there.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private final int edgeSpacing;
    private final int spacing;

    public SpacingDecoration(int edgeSpacing, int spacing) {
        this.edgeSpacing = edgeSpacing;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int leading = position == 0 ? edgeSpacing : spacing;
        if (ViewUtils.isLayoutRtl(parent)) {
            outRect.right = leading;
        } else {
            outRect.left = leading;
        }
    }
}
