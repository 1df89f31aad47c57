/*
 * Keeps the top padding equal to the padding given in the layout plus, while translucent, the
 * status bar height. The height starts from the platform's status_bar_height dimension. It is
 * replaced by the top system-window inset whenever insets arrive with a different value. Every
 * change goes through applyPadding, which rewrites only the top edge.
 */
package com.lb.library.translucent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.LinearLayout;

/**
 * LinearLayout placed under a translucent status bar: while translucent it adds the status bar
 * height to its own top padding, so its content starts below the bar.
 */
public class TranslucentBarLinearLayout extends LinearLayout {

    private boolean translucent = true;
    private int statusBarHeight;
    private int basePaddingTop;

    public TranslucentBarLinearLayout(Context context) {
        this(context, null);
    }

    public TranslucentBarLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TranslucentBarLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This is captured once, before any bar height is added, so repeated applyPadding calls
        // never stack heights.
        basePaddingTop = getPaddingTop();
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // An identifier of 0 means the dimension was not found, and the height then stays 0 until
        // insets arrive.
        statusBarHeight = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        applyPadding();
    }

    public void setTranslucent(boolean translucent) {
        if (this.translucent != translucent) {
            this.translucent = translucent;
            applyPadding();
        }
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        int top = insets.getSystemWindowInsetTop();
        if (top != statusBarHeight) {
            statusBarHeight = top;
            applyPadding();
        }
        return super.onApplyWindowInsets(insets);
    }

    private void applyPadding() {
        // Example: 8 px of layout padding and a 63 px bar give 71 while translucent and 8
        // otherwise.
        int top = basePaddingTop + (translucent ? statusBarHeight : 0);
        if (top != getPaddingTop()) {
            setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
        }
    }
}
