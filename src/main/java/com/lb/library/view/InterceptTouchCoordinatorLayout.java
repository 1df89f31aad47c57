package com.lb.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * CoordinatorLayout whose behaviors (such as a bottom-sheet drag) can be kept from taking touches
 * away from the children: while interception is enabled the layout holds every touch for its
 * children.
 */
public class InterceptTouchCoordinatorLayout extends CoordinatorLayout {

    private boolean interceptTouchEnabled;

    public InterceptTouchCoordinatorLayout(Context context) {
        super(context);
    }

    public InterceptTouchCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptTouchCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setInterceptTouchEnabled(boolean enabled) {
        this.interceptTouchEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (interceptTouchEnabled) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
