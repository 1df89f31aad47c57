/*
 * Hosts a single IndicatorAdapter view that fills the layout, and forwards the pager's scroll,
 * selection and scroll-state callbacks to it; while no adapter is set, those calls are ignored.
 */
package com.prisario.gallery.view.magicindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import navigator.IndicatorAdapter;

/**
 * Holds the tab row (an IndicatorAdapter) and passes the pager's page changes on to it.
 */
public class MagicIndicator extends FrameLayout {
    private IndicatorAdapter navigator;

    public MagicIndicator(Context context) {
        super(context);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNavigator(IndicatorAdapter navigator) {
        // Setting the same adapter again does nothing, so it is neither removed nor told a second
        // time that it was attached.
        if (this.navigator == navigator) {
            return;
        }
        // Any earlier adapter's view is removed first; passing null just empties the layout.
        removeAllViews();
        this.navigator = navigator;
        if (navigator != null) {
            addView(navigator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // Called after addView, so the adapter is already a child when it is told of the
            // attachment.
            navigator.onAttachToMagicIndicator();
        }
    }

    public IndicatorAdapter getNavigator() {
        return navigator;
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (navigator != null) {
            navigator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    public void onPageSelected(int position) {
        if (navigator != null) {
            navigator.onPageSelected(position);
        }
    }

    public void onPageScrollStateChanged(int state) {
        if (navigator != null) {
            navigator.onPageScrollStateChanged(state);
        }
    }
}
