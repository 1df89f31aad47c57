package app.toast;

import android.view.Gravity;

/**
 * Where a styled toast sits on the screen: its gravity and its vertical offset in pixels from
 * that edge.
 */
public class ToastPosition {
    int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    int offset;

    public ToastPosition setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public ToastPosition setOffset(int offset) {
        this.offset = offset;
        return this;
    }
}
