/*
 * Draws RINGS concentric circles, plus a sweep-gradient disc rotated to the current angle, but the
 * disc only while an animator exists. start() replaces any earlier animator with an endless,
 * linear 0 to 360 degree ValueAnimator; each update stores the angle and invalidates the view.
 * stop() cancels the animator, drops it and redraws once so the beam disappears. isRunning reports
 * whether an animator is held, and detaching from the window stops it.
 */
package com.prisario.gallery.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The scanning animation: rings around the centre and a beam sweeping round, turning once every
 * SWEEP_DURATION ms between start() and stop().
 */
public class RadarView extends View {
    static final long SWEEP_DURATION = 2000L;
    static final int RINGS = 3;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint beamPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float angle;

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        // Converts 2dp to px; at density 3 the ring stroke is 6px.
        ringPaint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
        ringPaint.setColor(0x66ffffff);
    }

    public void start() {
        // Stopping first keeps two animators from both writing the angle when start is called
        // twice.
        stop();
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(SWEEP_DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            angle = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
            invalidate();
        }
    }

    public boolean isRunning() {
        return animator != null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient is centred on the view and rebuilt at every size change. It goes round the
        // centre from transparent to translucent white, so rotating it reads as a beam.
        beamPaint.setShader(new SweepGradient(w / 2f, h / 2f, Color.TRANSPARENT, 0xaaffffff));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Insetting by the stroke width keeps the outer ring inside the view. For a 300x200 view
        // with a 6px stroke, the radius is 94 and the rings sit at about 31.3, 62.7 and 94.
        float radius = Math.min(cx, cy) - ringPaint.getStrokeWidth();
        for (int i = 1; i <= RINGS; i++) {
            canvas.drawCircle(cx, cy, radius * i / RINGS, ringPaint);
        }
        if (animator != null) {
            canvas.save();
            canvas.rotate(angle, cx, cy);
            canvas.drawCircle(cx, cy, radius, beamPaint);
            canvas.restore();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }
}
