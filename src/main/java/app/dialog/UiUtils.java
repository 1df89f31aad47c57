package app.dialog;

import android.graphics.drawable.Drawable;

import com.lb.library.ContextHolder;

import util.DensityUtils;
import util.DrawableUtils;

/**
 * Helpers shared by the picker dialogs.
 */
public final class UiUtils {

    private UiUtils() {
    }

    /**
     * The dialog window background: the given color with the dialogs' rounded corners.
     */
    public static Drawable createDialogBackground(int color) {
        return DrawableUtils.createRoundedDrawable(DensityUtils.dpToPx(ContextHolder.getInstance().getContext(), 12f), color);
    }
}
