/*
 * Holds how a toast's text looks, set through chained setters; ToastShower reads these
 * package-private fields when it builds the TextView.
 */
package app.toast;

import android.graphics.drawable.Drawable;
import android.view.Gravity;

/**
 * How a styled toast's text looks: padding, text gravity, background and text colour.
 */
public class ToastStyle {
    /**
     * Padding in pixels; the horizontal value goes to both left and right and the vertical value
     * to both top and bottom, both 0 by default.
     */
    int paddingHorizontal;
    int paddingVertical;
    int gravity = Gravity.CENTER;
    Drawable background;
    /**
     * 0xFFFFFFFF is opaque white in ARGB, the text colour used until setTextColor changes it.
     */
    int textColor = 0xFFFFFFFF;

    public ToastStyle setPaddingHorizontal(int paddingHorizontal) {
        this.paddingHorizontal = paddingHorizontal;
        return this;
    }

    public ToastStyle setPaddingVertical(int paddingVertical) {
        this.paddingVertical = paddingVertical;
        return this;
    }

    public ToastStyle setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public ToastStyle setBackground(Drawable background) {
        this.background = background;
        return this;
    }

    public ToastStyle setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }
}
