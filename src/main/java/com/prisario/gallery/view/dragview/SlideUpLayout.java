/*
 * A frame that intercepts touches to move its drag view with a vertical finger drag.
 * onInterceptTouchEvent records the down point and decides whether this gesture may drag at all.
 * Once vertical travel passes both the touch slop and twice the horizontal travel, startDrag takes
 * over the event stream and stops ancestors from intercepting. While the finger moves, follow
 * turns the offset into translation, scale and fade. On release, finishDrag chooses dismiss,
 * detail or spring-back. The fade covers the registered fade views and the parent's background
 * drawable.
 */
package com.prisario.gallery.view.dragview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.prisario.gallery.view.photoview.PhotoView;
import com.prisario.gallery.view.subscaleview.ScaleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the preview pages. Dragging the picture down moves and shrinks it and fades the
 * background and the bars; let go past a fifth of the height it asks to close the preview,
 * otherwise it springs back. A swipe up past a tenth of the height asks for the details. A drag
 * does not start on a zoomed-in picture, with two fingers, or on an ignored view.
 */
public class SlideUpLayout extends FrameLayout {
    static final float DISMISS_FRACTION = 0.2f;
    static final float DETAIL_FRACTION = 0.1f;
    static final float MIN_SCALE = 0.6f;
    static final long RESTORE_DURATION = 200L;

    /**
     * Hears the drags.
     */
    public interface Listener {
        /**
         * Called once, when a gesture turns into a drag and before the first follow.
         */
        default void onSlideStart() {
        }

        /** A drag has ended, whatever it asked for. */
        default void onSlideEnd() {
        }

        /** A drag ended without asking for anything; the picture springs back. */
        default void onSlideCancel() {
        }

        /**
         * Called instead of the spring-back when a released drag went far enough down, so the
         * picture stays where the finger let go.
         */
        default void onDismissRequest() {
        }

        /**
         * The only method without a default, so every listener must handle the upward swipe. It is
         * called after the spring-back animation has started.
         */
        void onDetailRequest();
    }

    private final int touchSlop;
    /**
     * addIgnoredView and addFadeView keep these lists free of nulls and duplicates.
     */
    private final List<View> ignoredViews = new ArrayList<>();
    private final List<View> fadeViews = new ArrayList<>();
    private final Rect hitRect = new Rect();
    private Listener listener;
    private View dragView;
    /**
     * Kept apart from dragView because zoom is checked on the current page of this view, while
     * dragView is what moves; bindViews sets both to the pager.
     */
    private View pagerView;
    private float downX;
    private float downY;
    private boolean dragging;
    /**
     * Set at the down event for gestures that must not drag, or by a second finger. It stays set
     * until the next down or reset.
     */
    private boolean blocked;

    public SlideUpLayout(Context context) {
        this(context, null);
    }

    public SlideUpLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideUpLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setSlideListener(Listener listener) {
        setListener(listener);
    }

    /**
     * The pager is what moves; the stand-in picture (may be null) is put back with it.
     */
    public void bindViews(View standIn, ViewPager2 pager) {
        this.dragView = pager;
        this.pagerView = pager;
        if (standIn != null) {
            addFadeView(standIn);
        }
    }

    /** The view that moves with the finger, and the pager whose page is checked for zoom. */
    public void setDragView(View view, View pager) {
        this.dragView = view;
        this.pagerView = pager;
    }

    /** Touches that start on this view never start a drag. */
    public void addIgnoredView(View view) {
        if (view != null && !ignoredViews.contains(view)) {
            ignoredViews.add(view);
        }
    }

    /** This view fades out as the picture is dragged down. */
    public void addFadeView(View view) {
        if (view != null && !fadeViews.contains(view)) {
            fadeViews.add(view);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // Checked only at the down event, so a zoomed-in picture, a touch on an ignored
                // view or a missing drag view blocks the whole gesture.
                blocked = dragView == null || isOnIgnoredView(ev) || isPictureZoomed();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Before a drag begins, a second finger leaves the rest of the gesture to the
                // page; a drag already under way goes on.
                blocked = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!blocked && !dragging) {
                    float dx = ev.getX() - downX;
                    float dy = ev.getY() - downY;
                    // The 2:1 ratio lets near-horizontal swipes through to the pager. With an 8px
                    // slop, dy 30 and dx 14 start a drag, but dy 30 and dx 16 do not.
                    if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx) * 2) {
                        startDrag();
                    }
                }
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture away from the children; until then they see
        // every event.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming the down event keeps the later events of this gesture coming here when
                // no child took the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Reached when no child took the gesture, so here only the vertical slop is
                // checked, without the 2:1 ratio.
                if (!dragging && !blocked && Math.abs(event.getY() - downY) > touchSlop) {
                    startDrag();
                }
                if (dragging) {
                    follow(event.getY() - downY);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    finishDrag(event.getY() - downY, event.getActionMasked() == MotionEvent.ACTION_UP);
                }
                return true;
            default:
                return dragging;
        }
    }

    private void startDrag() {
        dragging = true;
        ViewParent parent = getParent();
        if (parent != null) {
            // Keeps a scrolling parent from taking the gesture back once the drag has started.
            parent.requestDisallowInterceptTouchEvent(true);
        }
        if (listener != null) {
            listener.onSlideStart();
        }
    }

    private void follow(float offset) {
        // max(1, ...) avoids dividing by zero before layout.
        float height = Math.max(1, getHeight());
        if (offset > 0) {
            // Example: on a 1000px tall layout, a 250px pull gives progress 0.25, scale 1 - 0.4 *
            // 0.25 = 0.9 and alpha 0.75. From 1000px down, the scale stays at MIN_SCALE.
            float progress = Math.min(1f, offset / height);
            float scale = 1f - (1f - MIN_SCALE) * progress;
            dragView.setTranslationY(offset);
            dragView.setScaleX(scale);
            dragView.setScaleY(scale);
            setFade(1f - progress);
        } else {
            // Upwards the picture follows at half speed.
            dragView.setTranslationY(offset / 2f);
            dragView.setScaleX(1f);
            dragView.setScaleY(1f);
            setFade(1f);
        }
    }

    private void finishDrag(float offset, boolean released) {
        dragging = false;
        float height = Math.max(1, getHeight());
        // Copied to a local so that every callback of this release goes to the same listener, even
        // if one of them calls setListener.
        Listener l = listener;
        // Example at 1000px height: a release 250px down passes the 200px line and asks to
        // dismiss, and a release 120px up passes the 100px line and asks for the details. A
        // release 150px down, or any ACTION_CANCEL, springs back.
        if (released && offset > height * DISMISS_FRACTION) {
            if (l != null) {
                l.onDismissRequest();
            }
        } else if (released && -offset > height * DETAIL_FRACTION) {
            animateBack();
            if (l != null) {
                l.onDetailRequest();
            }
        } else {
            animateBack();
            if (l != null) {
                l.onSlideCancel();
            }
        }
        if (l != null) {
            l.onSlideEnd();
        }
    }

    private void animateBack() {
        dragView.animate().translationY(0).scaleX(1f).scaleY(1f).setDuration(RESTORE_DURATION).start();
        setFade(1f);
    }

    private void setFade(float alpha) {
        for (View view : fadeViews) {
            view.setAlpha(alpha);
        }
        // The parent's background fades too; mutate keeps the alpha change away from other users
        // of the same drawable. An alpha of 0.75 becomes 191 of 255.
        if (getParent() instanceof View) {
            Drawable background = ((View) getParent()).getBackground();
            if (background != null) {
                background.mutate().setAlpha((int) (255 * alpha));
            }
        }
    }

    /** Puts the picture, the background and the bars back as they were before any drag. */
    public void restore() {
        if (dragView != null) {
            dragView.animate().cancel();
            dragView.setTranslationY(0);
            dragView.setScaleX(1f);
            dragView.setScaleY(1f);
        }
        setFade(1f);
    }

    /** Ends any drag under way and puts everything back. */
    public void reset() {
        dragging = false;
        blocked = false;
        restore();
    }

    private boolean isOnIgnoredView(MotionEvent ev) {
        int[] self = new int[2];
        int[] other = new int[2];
        getLocationOnScreen(self);
        // Event coordinates are local to this layout, so they are shifted by its screen position
        // before being compared with the ignored views' screen rectangles.
        float x = ev.getX() + self[0];
        float y = ev.getY() + self[1];
        for (View view : ignoredViews) {
            // Hidden or gone ignored views are skipped, so they cannot block a drag.
            if (view.getVisibility() != VISIBLE) {
                continue;
            }
            view.getLocationOnScreen(other);
            hitRect.set(other[0], other[1], other[0] + view.getWidth(), other[1] + view.getHeight());
            if (hitRect.contains((int) x, (int) y)) {
                return true;
            }
        }
        return false;
    }

    private boolean isPictureZoomed() {
        View page = pagerView;
        // ViewPager2 keeps its pages in an internal RecyclerView child, and the holder at the
        // current item gives the visible page. When no holder is bound, no zoom is reported.
        if (pagerView instanceof ViewPager2 && ((ViewPager2) pagerView).getChildAt(0) instanceof RecyclerView) {
            RecyclerView.ViewHolder holder = ((RecyclerView) ((ViewPager2) pagerView).getChildAt(0))
                    .findViewHolderForAdapterPosition(((ViewPager2) pagerView).getCurrentItem());
            page = holder != null ? holder.itemView : null;
        }
        return page != null && isZoomed(page);
    }

    static boolean isZoomed(View view) {
        if (view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view instanceof ScaleImageView) {
            ScaleImageView image = (ScaleImageView) view;
            // The 1% margin keeps a scale just above the minimum, from rounding, from counting as
            // zoomed. An image that is not ready counts as not zoomed.
            return image.isReady() && image.getScale() > image.getMinScale() * 1.01f;
        }
        if (view instanceof PhotoView) {
            return ((PhotoView) view).getZoom() > 1.01f;
        }
        // Searches the whole view tree of a page, so a zoomable image nested inside the page's
        // layout is found.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (isZoomed(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
