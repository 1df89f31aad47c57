/*
 * Shows a spinner centered in a ConstraintLayout root by adding a tagged 60dp view whose
 * background is one shared LoadingDrawable, then starting that drawable's animation.
 */
package app.gallery2;

import android.app.Activity;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.resources.ResourceIdsLarge;

import drawable.LoadingDrawable;

import util.DensityUtils;

/**
 * Manages a spinner overlay added as a tagged child of the root {@link ConstraintLayout}.
 */
public class LoadingOverlay implements LoadingOverlayController {
    private final LoadingDrawable spinner = new LoadingDrawable();

    @Override
    public void hideLoading(Activity activity, ConstraintLayout root) {
        // Only stops the animation; the tagged view stays attached, so a later show finds it by
        // tag and restarts the same drawable.
        spinner.stop();
    }

    @Override
    public void showLoading(Activity activity, ConstraintLayout root) {
        // The tag lookup keeps repeated show calls from stacking extra spinner views on the same
        // root.
        if (root.findViewWithTag("loading_view") == null) {
            View loadingView = activity.getLayoutInflater().inflate(ResourceIdsLarge.loading_view, null);
            loadingView.setBackground(spinner);
            loadingView.setTag("loading_view");
            int size = DensityUtils.dp2px(activity, 60.0F);
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(size, size);
            // Zero is the parent id, so constraining all four edges to the parent centers the
            // square view.
            params.startToStart = 0;
            params.topToTop = 0;
            params.endToEnd = 0;
            params.bottomToBottom = 0;
            root.addView(loadingView, params);
        }
        spinner.start();
    }
}
