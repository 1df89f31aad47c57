/*
 * Clips all drawing to a rounded-rectangle path that is rebuilt when the radii or the size change.
 * With no radii the view draws as a plain FrameLayout.
 */
package com.prisario.music.view.square;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose background and children are clipped to rounded corners (radii as for
 * Path.addRoundRect: x and y of top-left, top-right, bottom-right, bottom-left).
 */
public class CornerFrameLayout extends FrameLayout {
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private float[] radii;

    public CornerFrameLayout(Context context) {
        super(context);
    }

    public CornerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCornerRadii(float[] radii) {
        // Any length other than eight turns clipping off. The copy keeps later edits to the
        // caller's array from changing the corners.
        this.radii = radii != null && radii.length == 8 ? radii.clone() : null;
        updatePath();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updatePath();
    }

    private void updatePath() {
        clipPath.reset();
        if (radii != null) {
            // Before the first layout the size is 0 by 0, which is why onSizeChanged rebuilds the
            // path once the real size is known.
            bounds.set(0, 0, getWidth(), getHeight());
            clipPath.addRoundRect(bounds, radii, Path.Direction.CW);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (radii == null) {
            super.draw(canvas);
            return;
        }
        // Restoring to the saved count keeps the clip from reaching whatever the parent draws
        // next.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
