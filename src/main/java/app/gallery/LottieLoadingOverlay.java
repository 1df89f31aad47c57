package app.gallery;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.gallery2.LoadingOverlayController;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsLarge;

import com.airbnb.lottie.LottieAnimationView;

public class LottieLoadingOverlay implements LoadingOverlayController {
    @Override public void showLoading(Activity activity, ConstraintLayout rootView) {
        // The view is cached as a tag on the root, so repeated calls reuse one inflated view
        // instead of adding another.
        LottieAnimationView tag = (LottieAnimationView) rootView.getTag(ResourceIds2.lottie_loading_view);
        if (tag == null) {
            LayoutInflater layoutInflater = activity.getLayoutInflater();
            int i = ResourceIdsLarge.layout_lottie_loading;
            // Not attached here because it is added below with its own layout parameters.
            tag = (LottieAnimationView) layoutInflater.inflate(i, rootView, false);
            androidx.constraintlayout.widget.ConstraintLayout.LayoutParams layoutParams
             = new androidx.constraintlayout.widget.ConstraintLayout.LayoutParams(-2, -2);
            layoutParams.startToStart = 0;
            layoutParams.topToTop = 0;
            layoutParams.endToEnd = 0;
            layoutParams.bottomToBottom = 0;
            rootView.addView(tag, layoutParams);
            rootView.setTag(ResourceIds2.lottie_loading_view, tag);
        }
        // 0 is View.VISIBLE.
        tag.setVisibility(View.VISIBLE);
        tag.playAnimation();
    }


    @Override public void hideLoading(Activity activity, ConstraintLayout rootView) {
        LottieAnimationView lottieAnimationView = (LottieAnimationView) rootView.getTag(ResourceIds2.lottie_loading_view);
        if (lottieAnimationView != null) {
            lottieAnimationView.cancelAnimation();
            // 8 is View.GONE; nothing happens if showLoading never ran on this root.
            lottieAnimationView.setVisibility(View.GONE);
        }
    }
}
