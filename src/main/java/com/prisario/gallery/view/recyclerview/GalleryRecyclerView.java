package com.prisario.gallery.view.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import theme.Theme;
import theme.ThemeManager;
import util.DensityUtils;

/**
 * The gallery's RecyclerView: shows an empty view while the adapter has no items, draws a
 * fast-scroll thumb on the right edge that can be dragged, can be kept from scrolling, and keeps
 * room at the bottom for the bars drawn over it.
 */
public class GalleryRecyclerView extends RecyclerView {
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF thumbRect = new RectF();
    private final int thumbWidth;
    private final int thumbHeight;
    private final int touchWidth;

    private View emptyView;
    private boolean scrollEnabled = true;
    private boolean dragSelectEnabled = true;
    private boolean fastScrollEnabled = true;
    private boolean fastScrollVisible = true;
    private int fastScrollPadding;
    private boolean thumbPressed;
    private float thumbTouchOffset;

    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public GalleryRecyclerView(Context context) {
        this(context, null);
    }

    public GalleryRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GalleryRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        thumbWidth = DensityUtils.dp2px(context, 6f);
        thumbHeight = DensityUtils.dp2px(context, 48f);
        touchWidth = DensityUtils.dp2px(context, 32f);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter old = getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        updateEmptyView();
    }

    /**
     * The view is shown while the adapter is missing or has no items, and hidden otherwise; the list
     * itself the other way round (pages keep it hidden until they hand over the empty view).
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            Adapter adapter = getAdapter();
            emptyView.setVisibility(adapter == null || adapter.getItemCount() == 0 ? VISIBLE : GONE);
            setVisibility(adapter == null || adapter.getItemCount() == 0 ? GONE : VISIBLE);
        }
    }

    public void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    /**
     * When off, a SlidingSelectLayout around this list starts no drag selection over it.
     */
    public void setDragSelectEnabled(boolean enabled) {
        this.dragSelectEnabled = enabled;
    }

    public boolean isDragSelectEnabled() {
        return dragSelectEnabled;
    }

    public void setFastScrollEnabled(boolean enabled) {
        this.fastScrollEnabled = enabled;
        invalidate();
    }

    public void setScrollBarEnabled(boolean enabled) {
        setFastScrollEnabled(enabled);
    }

    public void setFastScrollVisibility(boolean visible) {
        this.fastScrollVisible = visible;
        invalidate();
    }

    /**
     * Image grids get the fast-scroll thumb, album lists do not.
     */
    public void setImageMode(boolean imageMode) {
        setFastScrollVisibility(imageMode);
    }

    /**
     * Keeps the thumb this far from the bottom edge.
     */
    public void setFastScrollPadding(int padding) {
        this.fastScrollPadding = padding;
        invalidate();
    }

    /**
     * Leaves this much room under the last item (for a bar drawn over the list).
     */
    public void setBottomPadding(int bottom) {
        setClipToPadding(false);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), bottom);
    }

    public void setBottomOffset(int bottom) {
        setBottomPadding(bottom);
    }

    public void setExtraBottomPadding(int bottom) {
        setBottomPadding(bottom);
    }

    public void updateBottomPadding(int bottom) {
        setBottomPadding(bottom);
    }

    /**
     * True while the fast-scroll thumb is held.
     */
    public boolean isThumbPress() {
        return thumbPressed;
    }

    /**
     * Hands over the view shown in place of the list while it is empty (the trash screen keeps the
     * list hidden until its first load hands it over).
     */
    public void scrollToView(View view) {
        setEmptyView(view);
    }

    private boolean isThumbShown() {
        return fastScrollEnabled && fastScrollVisible && computeVerticalScrollRange() > getHeight();
    }

    private boolean updateThumbRect() {
        int range = computeVerticalScrollRange();
        int extent = computeVerticalScrollExtent();
        int track = getHeight() - thumbHeight - fastScrollPadding;
        if (range <= extent || track <= 0) {
            return false;
        }
        float fraction = computeVerticalScrollOffset() / (float) (range - extent);
        float top = Math.max(0f, Math.min(1f, fraction)) * track;
        thumbRect.set(getWidth() - thumbWidth, top, getWidth(), top + thumbHeight);
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (isThumbShown() && updateThumbRect()) {
            Theme theme = ThemeManager.getInstance().getTheme();
            thumbPaint.setColor(theme != null ? theme.getThemeColor() : 0xff888888);
            thumbPaint.setAlpha(thumbPressed ? 255 : 160);
            canvas.drawRoundRect(thumbRect, thumbWidth / 2f, thumbWidth / 2f, thumbPaint);
        }
    }

    private boolean isOnThumb(MotionEvent e) {
        return isThumbShown() && updateThumbRect() && e.getX() >= getWidth() - touchWidth
                && e.getY() >= thumbRect.top && e.getY() <= thumbRect.bottom;
    }

    private void dragThumbTo(float y) {
        int track = getHeight() - thumbHeight - fastScrollPadding;
        Adapter adapter = getAdapter();
        if (track <= 0 || adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        float fraction = Math.max(0f, Math.min(1f, (y - thumbTouchOffset) / track));
        int position = Math.round(fraction * (adapter.getItemCount() - 1));
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            scrollToPosition(position);
        }
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN && isOnThumb(e)) {
            thumbPressed = true;
            thumbTouchOffset = e.getY() - thumbRect.top;
            stopScroll();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }
        if (!scrollEnabled) {
            return false;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (thumbPressed) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    dragThumbTo(e.getY());
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    thumbPressed = false;
                    invalidate();
                    break;
                default:
                    break;
            }
            return true;
        }
        if (!scrollEnabled) {
            return false;
        }
        return super.onTouchEvent(e);
    }
}
