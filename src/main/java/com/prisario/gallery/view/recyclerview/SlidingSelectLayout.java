/*
 * Runs a drag-selection state machine over the first RecyclerView found beneath this layout.
 * onInterceptTouchEvent watches every gesture: DOWN records the start point. A MOVE starts a slide
 * when a long press armed it through setSlideEnabled, or, in selection mode, when the finger moved
 * sideways past the touch slop. From then on interception returns true, so onTouchEvent receives
 * the gesture, reports item changes and drives autoScroll. autoScroll scrolls by a fixed step each
 * frame while the finger stays in an edge band. Lifting, cancelling or leaving selection mode runs
 * finishSlide, which tells the listener and clears the state.
 */
package com.prisario.gallery.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import util.DensityUtils;

/**
 * Wraps the grid and lets the user select a run of items by dragging over them. A drag starts on
 * a long press (the adapter calls setSlideEnabled(true) while the finger is still down) or, in
 * selection mode, on a sideways swipe. The listener hears the start position, then (start,
 * current) whenever the item under the finger changes, and the end. Near the top or bottom edge
 * the grid scrolls on its own.
 */
public class SlidingSelectLayout extends FrameLayout {

    /**
     * A grid adapter that applies the dragged range.
     */
    public interface SlidingSelectListener {
        void onSlideStart(int position);

        void onSlideSelect(int start, int current);

        void onSlideEnd();

        /** The drag ended; position is where it started. */
        default void onSlideReset(int position) {
        }
    }

    /**
     * How far the finger must move sideways before a swipe in selection mode counts as a slide.
     */
    private final int touchSlop;
    /**
     * Height of the band at the top and at the bottom of this layout that starts auto-scrolling;
     * scrollStep is the pixels scrolled per frame there.
     */
    private final int edgeSize;
    private final int scrollStep;

    private SlidingSelectListener listener;
    private RecyclerView recyclerView;
    private boolean selectionMode;
    private boolean touching;
    /**
     * Armed by a long press while the finger is down; the next MOVE then starts a slide from the
     * down point.
     */
    private boolean pending;
    /**
     * True from startSlide to finishSlide; while true this layout claims the gesture.
     */
    private boolean sliding;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private int startPosition = RecyclerView.NO_POSITION;
    private int currentPosition = RecyclerView.NO_POSITION;
    /**
     * -1 scrolls up, 1 scrolls down and 0 stops; it is changed only in updateAutoScroll and
     * finishSlide.
     */
    private int scrollDirection;

    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            if (!sliding || scrollDirection == 0 || recyclerView == null) {
                return;
            }
            recyclerView.scrollBy(0, scrollDirection * scrollStep);
            // The finger may be still while content moves under it, so the item under the last
            // known point is looked up again after each step.
            updatePosition(lastX, lastY);
            // Reposts itself every frame. Both ways of stopping, the slide ending and the finger
            // leaving the band, also remove the pending callback.
            postOnAnimation(this);
        }
    };

    public SlidingSelectLayout(Context context) {
        this(context, null);
    }

    public SlidingSelectLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingSelectLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        edgeSize = DensityUtils.dp2px(context, 48f);
        scrollStep = DensityUtils.dp2px(context, 12f);
    }

    public void setSlidingSelectListener(SlidingSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Same as setSlidingSelectListener, as are the next two setters.
     */
    public void setSelectListener(SlidingSelectListener listener) {
        setSlidingSelectListener(listener);
    }

    public void setSlideSelectListener(SlidingSelectListener listener) {
        setSlidingSelectListener(listener);
    }

    public void setOnSlidingSelectListener(SlidingSelectListener listener) {
        setSlidingSelectListener(listener);
    }

    /**
     * Out of selection mode no drag selection starts, and one under way ends.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        if (!selectionMode && sliding) {
            finishSlide();
        }
    }

    /**
     * Lets the gesture under way turn into a drag selection from where the finger went down
     * (called from an item's long press). Outside a gesture it changes nothing.
     */
    public void setSlideEnabled(boolean enabled) {
        // touching is true only between a DOWN and an UP or CANCEL seen here, so a call outside a
        // gesture leaves pending false.
        pending = enabled && touching;
    }

    public void setSlidingEnabled(boolean enabled) {
        setSlideEnabled(enabled);
    }

    public void setSelecting(boolean enabled) {
        setSlideEnabled(enabled);
    }

    public void setSlideSelectEnabled(boolean enabled) {
        setSlideEnabled(enabled);
    }

    public boolean isSliding() {
        return sliding;
    }

    /**
     * Depth-first search that returns the first RecyclerView in child order; it runs again on
     * every slide start.
     */
    private RecyclerView findRecyclerView(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecyclerView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private int positionAt(float x, float y) {
        if (recyclerView == null) {
            return RecyclerView.NO_POSITION;
        }
        // The point is in this layout's coordinates; the RecyclerView's left and top are
        // subtracted before the hit test.
        View child = recyclerView.findChildViewUnder(x - recyclerView.getLeft(), y - recyclerView.getTop());
        return child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
    }

    private boolean canSlide() {
        if (!selectionMode || listener == null) {
            return false;
        }
        recyclerView = findRecyclerView(this);
        // A GalleryRecyclerView with drag selection turned off blocks the slide; any other
        // RecyclerView allows it.
        return recyclerView != null && !(recyclerView instanceof GalleryRecyclerView
                && !((GalleryRecyclerView) recyclerView).isDragSelectEnabled());
    }

    private boolean startSlide() {
        if (!canSlide()) {
            return false;
        }
        // The range begins at the item under the down point, not under the current finger.
        int position = positionAt(downX, downY);
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        sliding = true;
        pending = false;
        startPosition = position;
        currentPosition = position;
        // Keeps ancestors from taking over the gesture while the slide runs.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        listener.onSlideStart(position);
        return true;
    }

    private void updatePosition(float x, float y) {
        int position = positionAt(x, y);
        // Gaps and repeats of the current item are ignored, so the listener hears each change
        // once.
        if (position == RecyclerView.NO_POSITION || position == currentPosition) {
            return;
        }
        currentPosition = position;
        listener.onSlideSelect(startPosition, position);
    }

    private void updateAutoScroll(float y) {
        int direction = 0;
        // Example: in a 1000 px tall layout with a 144 px band, y = 100 gives -1, y = 900 gives 1
        // and y = 500 gives 0.
        if (y < edgeSize) {
            direction = -1;
        } else if (y > getHeight() - edgeSize) {
            direction = 1;
        }
        // The runnable is reposted only when the direction changes, so one callback chain runs at
        // a time.
        if (direction != scrollDirection) {
            scrollDirection = direction;
            removeCallbacks(autoScroll);
            if (direction != 0) {
                postOnAnimation(autoScroll);
            }
        }
    }

    private void finishSlide() {
        sliding = false;
        scrollDirection = 0;
        removeCallbacks(autoScroll);
        if (listener != null) {
            listener.onSlideEnd();
            // onSlideReset gets the old start before it is cleared.
            listener.onSlideReset(startPosition);
        }
        startPosition = RecyclerView.NO_POSITION;
        currentPosition = RecyclerView.NO_POSITION;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                pending = false;
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                lastX = ev.getX();
                lastY = ev.getY();
                if (!sliding) {
                    float dx = Math.abs(ev.getX() - downX);
                    float dy = Math.abs(ev.getY() - downY);
                    // Example: with a slop of 24, dx 30 and dy 10 counts as sideways, while dx 30
                    // and dy 40 does not, leaving vertical drags to the grid.
                    boolean sideways = dx > touchSlop && dx > dy;
                    if ((pending || (selectionMode && sideways)) && startSlide()) {
                        // The item under the finger is reported at once rather than on the next
                        // MOVE.
                        updatePosition(lastX, lastY);
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                pending = false;
                break;
            default:
                break;
        }
        // Returning true hands the rest of the gesture to onTouchEvent.
        return sliding;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!sliding) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                lastX = ev.getX();
                lastY = ev.getY();
                updatePosition(lastX, lastY);
                updateAutoScroll(lastY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The gesture is over, so a later long press cannot arm a slide.
                touching = false;
                pending = false;
                finishSlide();
                break;
            default:
                break;
        }
        return true;
    }
}
