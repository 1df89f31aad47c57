/*
 * Gives every item the same left and right offset: a fixed pixel value, or, when none is given,
 * 8dp worked out again on each call.
 */
package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Insets every item from the list's left and right edges; the no-argument form uses 8dp.
 */
public class InsetDecoration extends RecyclerView.ItemDecoration {
    private static final float DEFAULT_INSET_DP = 8f;

    private final int inset;

    public InsetDecoration() {
        // -1 means no fixed inset; any negative value falls back to the dp default.
        this(-1);
    }

    public InsetDecoration(int inset) {
        this.inset = inset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // At density 1.5 the default becomes 12 px.
        int value = inset >= 0 ? inset
                : Math.round(DEFAULT_INSET_DP * parent.getResources().getDisplayMetrics().density);
        outRect.left = value;
        outRect.right = value;
    }
}
