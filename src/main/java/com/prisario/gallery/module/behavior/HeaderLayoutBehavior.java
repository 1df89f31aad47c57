/*
 * Slides the header with translationY, tracked in offset, which runs from 0 (fully shown) down to
 * minus the scroll range. Upward nested scrolls are taken by onNestedPreScroll before the content
 * moves, and downward scrolls the content could not use are taken by onNestedScroll. setOffset is
 * the one place that moves the header, notifies the offset listener and derives the state. The
 * header view is only known after a layout or scroll pass, and ScrollingViewBehavior lays the
 * sibling out below the header and copies its translation.
 */
package com.prisario.gallery.module.behavior;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

/**
 * Behavior of the main screen's header in its CoordinatorLayout: scrolling the content up slides
 * the header up until only its last child (the tab strip) is left; scrolling down from the top of
 * the content brings it back. The sibling that scrolls uses {@link ScrollingViewBehavior}, which
 * keeps it right below the header.
 */
public class HeaderLayoutBehavior extends CoordinatorLayout.Behavior<View> {

    /**
     * State values sent to the state listener: expanded at offset 0, collapsed once the offset
     * reaches minus the scroll range, scrolling anywhere in between.
     */
    public static final int STATE_EXPANDED = 0;
    public static final int STATE_COLLAPSED = 1;
    public static final int STATE_SCROLLING = 2;

    public interface OnStateChangeListener {
        void onStateChanged(int state);
    }

    public interface OnOffsetChangeListener {
        void onOffsetChanged(int offset);
    }

    private OnStateChangeListener stateListener;
    private OnOffsetChangeListener offsetListener;
    private View header;
    private int offset;
    private int state = STATE_EXPANDED;
    /**
     * Kept so setExpanded can cancel a running slide before starting another; otherwise two
     * animators would keep writing the offset.
     */
    private ValueAnimator animator;

    public HeaderLayoutBehavior() {
    }

    public HeaderLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.stateListener = listener;
    }

    public void setOnOffsetChangeListener(OnOffsetChangeListener listener) {
        this.offsetListener = listener;
    }

    /**
     * How far the header can slide up: its height less the last child's when it has several
     * children, else its whole height.
     */
    int getScrollRange(View child) {
        // Example: a 200px header whose last child is a 48px tab strip gives a range of 152; a
        // single-child or non-group header can slide its whole height, and a last child taller
        // than the header gives 0.
        if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 1) {
            ViewGroup group = (ViewGroup) child;
            return Math.max(0, child.getHeight() - group.getChildAt(group.getChildCount() - 1).getHeight());
        }
        return child.getHeight();
    }

    /**
     * Does nothing before the first layout or nested scroll, since the header view is not yet
     * known.
     */
    public void setExpanded(boolean expanded, boolean animate) {
        if (header == null) {
            return;
        }
        int target = expanded ? 0 : -getScrollRange(header);
        if (animator != null) {
            animator.cancel();
        }
        if (!animate) {
            setOffset(target);
            return;
        }
        // Starts from the current offset, so a partly slid header only travels the remaining
        // distance.
        animator = ValueAnimator.ofInt(offset, target);
        animator.addUpdateListener(a -> setOffset((Integer) a.getAnimatedValue()));
        animator.start();
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull View child, int layoutDirection) {
        this.header = child;
        // The header is laid out normally and the slide is added as translation on top, so its
        // layout position never moves.
        parent.onLayoutChild(child, layoutDirection);
        // A layout pass may shrink the header; the offset stays inside the new range.
        setOffset(Math.max(offset, -getScrollRange(child)));
        return true;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout parent, @NonNull View child,
                                       @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        // Only vertical nested scrolls are accepted; horizontal ones pass by without moving the
        // header.
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View target,
                                  int dx, int dy, @NonNull int[] consumed, int type) {
        this.header = child;
        // Scrolling up collapses the header before the content moves.
        if (dy > 0) {
            // Example: offset -100, range 152, dy 80 gives max(-152, -180) = -152, so 52 is
            // consumed here and the content scrolls the remaining 28.
            int newOffset = Math.max(-getScrollRange(child), offset - dy);
            consumed[1] = offset - newOffset;
            setOffset(newOffset);
        }
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View target,
                               int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type,
                               @NonNull int[] consumed) {
        this.header = child;
        // Scrolling down past the content's top expands the header.
        if (dyUnconsumed < 0) {
            // Example: offset -152, dyUnconsumed -60 gives min(0, -92) = -92 and adds -60 to
            // consumed, matching the sign of the downward scroll it took.
            int newOffset = Math.min(0, offset - dyUnconsumed);
            consumed[1] += offset - newOffset;
            setOffset(newOffset);
        }
    }

    private void setOffset(int newOffset) {
        if (header == null) {
            return;
        }
        // Compared before overwriting, so the offset listener fires only on a real change, while
        // translation and state are still reapplied when a layout pass passes the same offset.
        boolean changed = newOffset != offset;
        offset = newOffset;
        header.setTranslationY(newOffset);
        if (changed && offsetListener != null) {
            offsetListener.onOffsetChanged(newOffset);
        }
        int range = getScrollRange(header);
        // The range is read again each time, so a layout that shrinks the header can turn the
        // state to collapsed with the offset unchanged.
        int newState = newOffset == 0 ? STATE_EXPANDED
                : (newOffset <= -range ? STATE_COLLAPSED : STATE_SCROLLING);
        if (newState != state) {
            state = newState;
            if (stateListener != null) {
                stateListener.onStateChanged(newState);
            }
        }
    }

    /**
     * Keeps a scrolling sibling right below the header, following the header's slide.
     */
    public static class ScrollingViewBehavior extends CoordinatorLayout.Behavior<View> {

        public ScrollingViewBehavior() {
        }

        public ScrollingViewBehavior(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
            // The dependency is any sibling whose behavior is a HeaderLayoutBehavior.
            ViewGroup.LayoutParams lp = dependency.getLayoutParams();
            return lp instanceof CoordinatorLayout.LayoutParams
                    && ((CoordinatorLayout.LayoutParams) lp).getBehavior() instanceof HeaderLayoutBehavior;
        }

        @Override
        public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull View child, int layoutDirection) {
            for (View dependency : parent.getDependencies(child)) {
                if (layoutDependsOn(parent, child, dependency)) {
                    HeaderLayoutBehavior header = (HeaderLayoutBehavior)
                            ((CoordinatorLayout.LayoutParams) dependency.getLayoutParams()).getBehavior();
                    // Tall enough to fill the screen when the header is collapsed.
                    int height = parent.getHeight() - dependency.getHeight() + header.getScrollRange(dependency);
                    // Example: parent 1000px, header 200px, range 152 gives 952 = 1000 - 48, so
                    // with the header collapsed the sibling reaches from below the tab strip to
                    // the bottom of the parent.
                    child.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(Math.max(0, height), View.MeasureSpec.EXACTLY));
                    // Placed at the header's untranslated bottom, then shifted by the same
                    // translation so the two move as one.
                    child.layout(0, dependency.getBottom(), parent.getWidth(), dependency.getBottom() + child.getMeasuredHeight());
                    child.setTranslationY(dependency.getTranslationY());
                    return true;
                }
            }
            // Without a header sibling, false leaves the child to CoordinatorLayout's default
            // layout.
            return false;
        }

        @Override
        public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
            // Only translation changes, not size or layout position, so false is returned.
            child.setTranslationY(dependency.getTranslationY());
            return false;
        }
    }
}
