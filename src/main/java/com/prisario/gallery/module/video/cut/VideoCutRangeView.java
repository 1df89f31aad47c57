/*
 * Draws thumbnails in a strip between two margins, each a handle wide, dims what lies outside the
 * kept range, and lets a drag move the start handle, the end handle or the play marker. Fractions
 * become x positions through toX and go back through toFraction, both using the strip width, which
 * is the view width less two handle widths. ACTION_DOWN picks one target, and each later move
 * updates only that target until up or cancel. Handle drags go through updateRange, which moves
 * the marker to the dragged handle and reports onRangeUpdated; marker drags go through setProgress
 * and report onRangeSeek.
 */
package com.prisario.gallery.module.video.cut;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A strip of video thumbnails with two handles marking the range to keep and a marker for the
 * play position. Positions are fractions of the video from 0 to 1.
 */
public class VideoCutRangeView extends View {

    public interface RangeListener {
        /**
         * The marker was moved; seekable tells whether the player should follow.
         */
        void onRangeSeek(VideoCutRangeView rangeView, boolean seekable, float percent, boolean fromUser);

        /**
         * A handle was moved; seekable tells whether the player's range should follow.
         */
        void onRangeUpdated(VideoCutRangeView rangeView, boolean seekable, float startPercent, float endPercent);
    }

    /**
     * Values for touchTarget, the part that the current gesture moves; TOUCH_NONE between
     * gestures.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_START = 1;
    private static final int TOUCH_END = 2;
    private static final int TOUCH_PROGRESS = 3;

    private final List<Bitmap> thumbnails = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect srcRect = new Rect();
    private final RectF dstRect = new RectF();
    /**
     * Also the width of the margin at each end of the strip, so a handle at fraction 0 or 1 is
     * still drawn inside the view.
     */
    private final float handleWidth;
    /**
     * A touch down within this distance of a handle's center grabs that handle.
     */
    private final float touchSlop;
    private RangeListener listener;
    private float startProgress = 0f;
    private float endProgress = 1f;
    private float progress = 0f;
    /**
     * Applied only while a handle is dragged; setting it does not change the current range.
     */
    private float minRangeRatio = 0f;
    private int touchTarget = TOUCH_NONE;

    public VideoCutRangeView(Context context) {
        this(context, null);
    }

    public VideoCutRangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        handleWidth = 12f * density;
        touchSlop = 24f * density;
    }

    public void setListener(RangeListener listener) {
        this.listener = listener;
    }

    public float getStartProgress() {
        return startProgress;
    }

    public float getEndProgress() {
        return endProgress;
    }

    public float getProgress() {
        return progress;
    }

    /**
     * The shortest range, as a fraction of the video.
     */
    public void setMinRangeRatio(float ratio) {
        minRangeRatio = Math.max(0f, Math.min(1f, ratio));
    }

    /**
     * Listeners hear about the change only when fromUser is true; other calls just redraw.
     */
    public void setProgress(float progress, boolean fromUser) {
        this.progress = clamp(progress);
        invalidate();
        if (fromUser && listener != null) {
            listener.onRangeSeek(this, true, this.progress, true);
        }
    }

    /**
     * Thumbnails fill the slots in the order they were added; any beyond the strip's end are not
     * drawn.
     */
    public void addThumbnail(Bitmap bitmap) {
        thumbnails.add(bitmap);
        invalidate();
    }

    /**
     * The strip holds square slots as tall as the view.
     */
    public int getThumbnailSize() {
        return getHeight();
    }

    public int getThumbnailCount() {
        int size = getThumbnailSize();
        int width = getStripWidth();
        // Rounds up so that a partial last slot still counts. For example, a 500 px strip with a
        // height of 120 gives (500 + 119) / 120 = 5 slots, the fifth 20 px wide. Before layout,
        // the width or height is 0 and the count is 0.
        return size <= 0 || width <= 0 ? 0 : (width + size - 1) / size;
    }

    private int getStripWidth() {
        // Zero or negative when the view is no wider than its two handles; onTouchEvent ignores
        // touches then.
        return (int) (getWidth() - handleWidth * 2);
    }

    private float toX(float fraction) {
        // Example: with handleWidth 36 and a 500 px strip, fraction 0.5 maps to 36 + 250 = 286.
        return handleWidth + fraction * getStripWidth();
    }

    private float toFraction(float x) {
        // Clamped, so touches on the margins map to 0 or 1.
        return clamp((x - handleWidth) / getStripWidth());
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        float left = handleWidth;
        for (Bitmap bitmap : thumbnails) {
            if (left >= getWidth() - handleWidth) {
                break;
            }
            // The slot is cut at the right margin. With 20 px left in a 120 px slot, a 240 px wide
            // bitmap gives a source width of 240 * 20 / 120 = 40.
            float right = Math.min(left + height, getWidth() - handleWidth);
            // A slot cut short at the end shows the left part of its thumbnail.
            srcRect.set(0, 0, (int) (bitmap.getWidth() * (right - left) / height), bitmap.getHeight());
            dstRect.set(left, 0, right, height);
            canvas.drawBitmap(bitmap, srcRect, dstRect, null);
            left += height;
        }
        float startX = toX(startProgress);
        float endX = toX(endProgress);
        // Outside the range is dimmed.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawRect(handleWidth, 0, startX, height, paint);
        canvas.drawRect(endX, 0, getWidth() - handleWidth, height, paint);
        // The handles, the borders and the marker all use this color, turned gray while the view
        // is disabled, which is also when touches are ignored.
        paint.setColor(isEnabled() ? Color.WHITE : Color.GRAY);
        // Each handle sits outside the range, so at fraction 0 or 1 it fills the margin.
        canvas.drawRect(startX - handleWidth, 0, startX, height, paint);
        canvas.drawRect(endX, 0, endX + handleWidth, height, paint);
        // A quarter of a handle's width, used both for the top and bottom borders and for the
        // marker's width.
        float border = handleWidth / 4f;
        canvas.drawRect(startX, 0, endX, border, paint);
        canvas.drawRect(startX, height - border, endX, height, paint);
        float progressX = toX(progress);
        canvas.drawRect(progressX - border / 2f, 0, progressX + border / 2f, height, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch go on to other views when the view is disabled or has no
        // strip.
        if (!isEnabled() || getStripWidth() <= 0) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Handle centers lie half a handle outside the range edges, matching where the
                // handles are drawn.
                float startX = toX(startProgress) - handleWidth / 2f;
                float endX = toX(endProgress) + handleWidth / 2f;
                float toStart = Math.abs(x - startX);
                float toEnd = Math.abs(x - endX);
                // If both handles are within the slop, the nearer one wins and a tie goes to
                // start. A touch 10 px from the start handle and 20 px from the end handle grabs
                // start.
                if (Math.min(toStart, toEnd) <= touchSlop) {
                    touchTarget = toStart <= toEnd ? TOUCH_START : TOUCH_END;
                } else if (x > startX && x < endX) {
                    touchTarget = TOUCH_PROGRESS;
                    moveProgress(x);
                } else {
                    touchTarget = TOUCH_NONE;
                    // Not consuming ACTION_DOWN means this view gets no further events for the
                    // gesture.
                    return false;
                }
                // Keeps a parent such as a scrolling container from taking over the drag; this is
                // undone on up or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchTarget == TOUCH_START) {
                    // Adding half a handle maps the handle's center back to the range edge. The
                    // cap keeps the range at least minRangeRatio long: with end at 0.8 and a
                    // minimum of 0.1, start stops at 0.7. The max keeps start at 0 or above when
                    // the minimum exceeds end.
                    float value = Math.min(toFraction(x + handleWidth / 2f), endProgress - minRangeRatio);
                    updateRange(Math.max(0f, value), endProgress);
                } else if (touchTarget == TOUCH_END) {
                    // The mirror of the start case: end stays at least minRangeRatio past start
                    // and at most 1.
                    float value = Math.max(toFraction(x - handleWidth / 2f), startProgress + minRangeRatio);
                    updateRange(startProgress, Math.min(1f, value));
                } else if (touchTarget == TOUCH_PROGRESS) {
                    moveProgress(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchTarget = TOUCH_NONE;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return true;
        }
    }

    /**
     * The marker stays inside the range.
     */
    private void moveProgress(float x) {
        // Example: with the range 0.2 to 0.6, a touch at fraction 0.9 puts the marker at 0.6.
        float value = Math.max(startProgress, Math.min(endProgress, toFraction(x)));
        setProgress(value, true);
    }

    private void updateRange(float start, float end) {
        // Moves that change neither edge, such as dragging past a limit, cause no redraw and no
        // callback.
        if (start == startProgress && end == endProgress) {
            return;
        }
        startProgress = start;
        endProgress = end;
        // The marker follows the moved handle.
        progress = touchTarget == TOUCH_END ? end : start;
        invalidate();
        if (listener != null) {
            listener.onRangeUpdated(this, true, startProgress, endProgress);
        }
    }
}
