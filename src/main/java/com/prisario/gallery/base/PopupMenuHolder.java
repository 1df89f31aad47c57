/*
 * Wraps one PopupWindow sized to its content and dropped below an anchor view; outside touches or
 * Back close it.
 */
package com.prisario.gallery.base;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup menu shown below an anchor view; a touch outside it closes it.
 */
public class PopupMenuHolder {

    public PopupWindow popupWindow;

    public PopupMenuHolder(View contentView) {
        // The last argument makes the window focusable, so it takes Back presses and key input
        // while shown.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
    }

    public void show(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }

    public void dismiss() {
        // Checking isShowing first makes repeated dismiss calls harmless.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
