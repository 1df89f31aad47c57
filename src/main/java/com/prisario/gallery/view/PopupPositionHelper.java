package com.prisario.gallery.view;

import android.view.View;

/**
 * Where to show a popup next to the view that opened it: under the view, its right edge lined up
 * with the view's, or above the view when there is no room below. Returns the window x and y for
 * PopupWindow.showAtLocation (gravity top-start).
 */
public class PopupPositionHelper {

    public static int[] calculatePosition(View anchor, View content) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int screenWidth = anchor.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = anchor.getResources().getDisplayMetrics().heightPixels;
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        int x = Math.max(0, Math.min(location[0] + anchor.getWidth() - width, screenWidth - width));
        int below = location[1] + anchor.getHeight();
        int y = below + height <= screenHeight ? below : Math.max(0, location[1] - height);
        return new int[]{x, y};
    }
}
