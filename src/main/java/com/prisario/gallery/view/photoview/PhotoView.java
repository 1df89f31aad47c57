/*
 * Places a picture through an image matrix built from two parts: a base matrix that fits the
 * drawable centred in the view, and a zoom matrix that holds the user's scale and pan on top of
 * it. Pinch, double tap and setZoom all go through zoomBy, which keeps the zoom between 1 and
 * MAX_ZOOM, and dragging pans the picture only while it is zoomed. Every change ends in
 * applyMatrix, which combines the two matrices, shifts the picture so it leaves no needless gap,
 * and sets the result. A new drawable resets the zoom, and a size change rebuilds the fit.
 */
package com.prisario.gallery.view.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView for pictures the tiled view cannot show (GIFs and the like): the picture fits the
 * view, and can be zoomed with two fingers or a double tap (up to MAX_ZOOM times) and moved while
 * zoomed. A single tap is a click.
 */
public class PhotoView extends AppCompatImageView {
    static final float MAX_ZOOM = 4f;
    static final float DOUBLE_TAP_ZOOM = 2.5f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF bounds = new RectF();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    /**
     * Current zoom relative to the fitted picture, kept within [1, MAX_ZOOM] by zoomBy.
     */
    private float zoom = 1f;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Calls the superclass directly because this class's own setScaleType ignores every call.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector receive the rest of the gesture.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only once the detector has ruled out a double tap.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Anything slightly above 1 counts as zoomed, so a double tap then returns to the
                // fit; otherwise it zooms to DOUBLE_TAP_ZOOM around the tapped point.
                float target = zoom > 1.01f ? 1f : DOUBLE_TAP_ZOOM;
                zoomBy(target / zoom, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // When the picture is not zoomed, the drag is left unhandled.
                if (zoom <= 1f) {
                    return false;
                }
                // dx and dy are the distance scrolled since the last event (old position minus
                // new), so negating them moves the picture along with the finger.
                zoomMatrix.postTranslate(-dx, -dy);
                applyMatrix();
                return true;
            }
        });
    }

    /** Sets the zoom around the centre of the view; 1 is the whole picture fitted in the view. */
    public void setZoom(float scale) {
        zoomBy(scale / zoom, getWidth() / 2f, getHeight() / 2f);
    }

    public float getZoom() {
        return zoom;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Clamps the target zoom, then recomputes the factor actually applied: at zoom 2, a factor
        // of 3 asks for 6, which is clamped to 4, so the real factor becomes 2.
        float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        factor = target / zoom;
        zoom = target;
        if (zoom == 1f) {
            // Back at 1 the zoom matrix is reset, which drops any pan along with the scale.
            zoomMatrix.reset();
        } else {
            zoomMatrix.postScale(factor, factor, focusX, focusY);
        }
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = scaleDetector.onTouchEvent(event);
        handled |= gestureDetector.onTouchEvent(event);
        // Both detectors see every event. While zoomed, each event except ACTION_UP asks the
        // parent not to intercept, and the up event lifts that request.
        if (zoom > 1f && getParent() != null) {
            // While zoomed the picture is moved, not the pager around it.
            getParent().requestDisallowInterceptTouchEvent(event.getActionMasked() != MotionEvent.ACTION_UP);
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (zoomMatrix == null) {
            // Called by ImageView's constructor, before this view's fields exist.
            return;
        }
        // A new picture starts unzoomed and is fitted again.
        zoom = 1f;
        zoomMatrix.reset();
        updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    private void updateBaseMatrix() {
        Drawable drawable = getDrawable();
        baseMatrix.reset();
        // Without a drawable size or a laid-out view, the base stays the identity matrix.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && getWidth() > 0 && getHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /** Keeps the zoomed picture covering the view: no gap opens on a side it is larger than. */
    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        // postConcat applies the zoom after the fit, so zoom and pan work in view coordinates.
        drawMatrix.postConcat(zoomMatrix);
        Drawable drawable = getDrawable();
        if (drawable != null) {
            bounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(bounds);
            float dx = fix(bounds.left, bounds.right, getWidth());
            float dy = fix(bounds.top, bounds.bottom, getHeight());
            if (dx != 0 || dy != 0) {
                // The correction is also written into zoomMatrix so it carries over to the next
                // gesture.
                zoomMatrix.postTranslate(dx, dy);
                drawMatrix.postTranslate(dx, dy);
            }
        }
        setImageMatrix(drawMatrix);
    }

    /**
     * Returns the shift along one axis. A picture no larger than the view is centred: start 100,
     * end 700 and size 1000 give 100, moving it to 200-800. A larger picture is pushed until its
     * edge meets the view edge: start 50 gives -50, and start -500 with end 500 gives 500.
     */
    private static float fix(float start, float end, float size) {
        float length = end - start;
        if (length <= size) {
            return (size - length) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // The picture is always placed through the matrix.
    }
}
