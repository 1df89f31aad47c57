package com.prisario.gallery.view.expandview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Lets the list inside be pulled past its end: at the top (or, with showBottom, at the bottom)
 * a further drag moves the list away by half the finger's travel, up to MAX_EXPAND_DP, and
 * uncovers a strip the subclass draws in. Let go, the list slides back.
 */
public abstract class ExpandBaseView extends FrameLayout {
    static final int MAX_EXPAND_DP = 72;
    static final long BACK_DURATION = 250L;

    private final int touchSlop;
    private final float maxExpand;
    private View childView;
    private boolean expandEnabled = true;
    private boolean fromBottom;
    private float downY;
    private boolean dragging;

    public ExpandBaseView(Context context) {
        this(context, null);
    }

    public ExpandBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        maxExpand = MAX_EXPAND_DP * getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
    }

    /** The scrolling view that is pulled. */
    public void setChildView(View view) {
        this.childView = view;
    }

    public void setExpandEnabled(boolean enabled) {
        this.expandEnabled = enabled;
        if (!enabled) {
            regainView();
        }
    }

    /** Pull past the bottom instead of the top (for lists shown newest last). */
    public void showBottom(boolean bottom) {
        this.fromBottom = bottom;
        regainView();
    }

    protected boolean isFromBottom() {
        return fromBottom;
    }

    /** How far the list is pulled now, in px (0 when at rest). */
    protected float getExpandOffset() {
        return childView != null ? Math.abs(childView.getTranslationY()) : 0;
    }

    /** Puts the list back in place at once. */
    public void regainView() {
        dragging = false;
        if (childView != null) {
            childView.animate().cancel();
            childView.setTranslationY(0);
        }
        invalidate();
    }

    private boolean atEnd() {
        return childView != null && !childView.canScrollVertically(fromBottom ? 1 : -1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!expandEnabled || childView == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if ((fromBottom ? -dy : dy) > touchSlop && atEnd()) {
                    dragging = true;
                    downY = ev.getY();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float pulled = (fromBottom ? downY - event.getY() : event.getY() - downY) / 2f;
                pulled = Math.max(0, Math.min(maxExpand, pulled));
                childView.setTranslationY(fromBottom ? -pulled : pulled);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                childView.animate().translationY(0).setDuration(BACK_DURATION)
                        .setUpdateListener(a -> invalidate()).start();
                return true;
            default:
                return true;
        }
    }
}
