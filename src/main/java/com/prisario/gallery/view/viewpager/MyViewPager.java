/*
 * Adds a run-time switch over touch paging to ViewPager. Both touch entry points check the one
 * flag, and the other methods only forward to ViewPager under other names.
 */
package com.prisario.gallery.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping between pages can be turned off (page changes then come only from
 * code or the tabs).
 */
public class MyViewPager extends ViewPager {
    /**
     * Starts true, so the pager swipes like a plain ViewPager until it is turned off.
     */
    private boolean scrollEnabled = true;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuits before the parent runs, so with scrolling off no drag is claimed and
        // child views get the whole gesture.
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With scrolling off this returns false, so touches that reach the pager itself are not
        // used for paging.
        return scrollEnabled && super.onTouchEvent(ev);
    }

    public int getCurrentPage() {
        return getCurrentItem();
    }

    public void setPagerAdapter(PagerAdapter adapter) {
        setAdapter(adapter);
    }

    public void addPageChangeListener(OnPageChangeListener listener) {
        addOnPageChangeListener(listener);
    }
}
