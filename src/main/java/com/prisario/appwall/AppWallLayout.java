package com.prisario.appwall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The container of an app-wall slot in a layout; the slot's gift views (icon, title, name, badge)
 * sit inside it.
 */
public class AppWallLayout extends FrameLayout {

    public AppWallLayout(Context context) {
        super(context);
    }

    public AppWallLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
