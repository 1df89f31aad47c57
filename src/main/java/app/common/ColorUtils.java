/*
 * Colour helpers: replacing a colour's alpha and building a two-state selected colour list.
 */
package app.common;

import android.content.res.ColorStateList;
import android.graphics.Color;

/**
 * 用来处理颜色和透明度的变换
 *
 */

public abstract class ColorUtils {
    /**
     * alpha is a fraction; 0.5F gives (int)127.5 = 127, and the argb's own alpha byte is ignored.
     */
    public static int withAlpha(int argb, float alpha) {
        return Color.argb((int)(alpha * 255.0F), Color.red(argb), Color.green(argb), Color.blue(argb));
    }

    /**
     * selectedColor while the view is selected, normalColor otherwise.
     */
    public static ColorStateList createColorStateList(int normalColor, int selectedColor) {
        return new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                new int[]{selectedColor, normalColor});
    }
}
