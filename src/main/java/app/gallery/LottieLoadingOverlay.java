/*
 * Shows and hides a Lottie loading animation over a ConstraintLayout. showLoading inflates the
 * animation view the first time it runs for a given root, centres it and stores it as a tag on
 * that root. Later calls and hideLoading find the view through that tag, so each root holds one
 * overlay view.
 */
package app.gallery;

import android.app.Activity;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.gallery2.LoadingOverlayController;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsLarge;

import com.airbnb.lottie.LottieAnimationView;

public class LottieLoadingOverlay implements LoadingOverlayController {
    @Override public void showLoading(Activity activity, ConstraintLayout rootView) {
        LottieAnimationView tag = (LottieAnimationView) rootView.getTag(ResourceIds2.lottie_loading_view);
        if (tag == null) {
            // Inflated without attaching, so that it can be added below with its own layout
            // params.
            tag = (LottieAnimationView) activity.getLayoutInflater().inflate(ResourceIdsLarge.layout_lottie_loading, rootView, false);
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            // Tying all four edges to the parent centres the wrap-content view.
            layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            rootView.addView(tag, layoutParams);
            // Without this tag, the next call would add a second animation view.
            rootView.setTag(ResourceIds2.lottie_loading_view, tag);
        }
        tag.setVisibility(View.VISIBLE);
        tag.playAnimation();
    }


    @Override public void hideLoading(Activity activity, ConstraintLayout rootView) {
        LottieAnimationView lottieAnimationView = (LottieAnimationView) rootView.getTag(ResourceIds2.lottie_loading_view);
        if (lottieAnimationView != null) {
            lottieAnimationView.cancelAnimation();
            // Nothing happens if showLoading never ran on this root.
            lottieAnimationView.setVisibility(View.GONE);
        }
    }
}
