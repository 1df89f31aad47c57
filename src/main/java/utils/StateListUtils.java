/*
 * Builds enabled and disabled drawables and colors for views.
 */
package utils;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Enabled and disabled looks of a view.
 */
public final class StateListUtils {

    private StateListUtils() {
    }

    public static StateListDrawable createStateListDrawable(Drawable enabled, Drawable disabled) {
        StateListDrawable drawable = new StateListDrawable();
        // States match in order, so the negated state_enabled entry must come before the empty
        // catch-all; otherwise every state would get the enabled drawable.
        drawable.addState(new int[]{-android.R.attr.state_enabled}, disabled);
        drawable.addState(new int[]{}, enabled);
        return drawable;
    }

    public static ColorStateList createColorStateList(int enabledColor, int disabledColor) {
        // The same order rule applies, and colors pair with the state arrays by index.
        return new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_enabled}, new int[]{}},
                new int[]{disabledColor, enabledColor});
    }
}
