package app.dialog;

import android.graphics.drawable.Drawable;

import com.lb.library.ContextHolder;

import util.DensityUtils;
import util.DrawableUtils;
import util.ScreenUtils;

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

    /**
     * The tallest a dialog's list may grow before it scrolls: half the screen height.
     */
    public static int getMaxListHeight() {
        return ScreenUtils.getScreenHeight(ContextHolder.getInstance().getContext()) / 2;
    }
}
