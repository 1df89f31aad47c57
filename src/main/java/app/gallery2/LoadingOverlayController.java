package app.gallery2;

import android.app.Activity;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Contract for showing and hiding a loading overlay on top of a {@link androidx.constraintlayout.widget.ConstraintLayout}.
 */
public interface LoadingOverlayController {
    /**
     * Both calls take the same root so an implementation can find the overlay it added.
     */
    void hideLoading(Activity activity, ConstraintLayout root);
    void showLoading(Activity activity, ConstraintLayout root);
}
