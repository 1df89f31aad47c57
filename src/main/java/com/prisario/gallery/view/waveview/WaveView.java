/*
 * Draws rings that grow outward from the view's centre and fade, starting a new ring every
 * interval while the view is attached to a window. A self-reposting runnable adds rings to a
 * shared list. onDraw reads each ring's age to get its radius and alpha, drops rings older than
 * duration, and asks for another frame every 10 ms while any rings remain. Radius and alpha both
 * pass through the same interpolator. Attaching to a window starts the cycle, and detaching stops
 * it and clears the rings.
 */
package com.prisario.gallery.view.waveview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import animation.WaveInterpolator;

import app.resources.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WaveView extends View {
    /**
     * Half of the maxSize attribute, in pixels, or 50 when that attribute is missing or zero.
     */
    private float maxRadius;
    /**
     * Rings start at this radius. If it is zero or less when the size changes, onSizeChanged
     * derives it from the view's size.
     */
    private float minRadius;
    /**
     * Fraction of the smaller side used to derive minRadius; with a 300 px side the derived
     * minRadius is 300 * 0.95 / 2 = 142.5.
     */
    private float sizeRatio = 0.95f;
    /**
     * Lifetime of a ring in milliseconds (default 5000): both growth and fade are measured against
     * it, and onDraw removes a ring once it is older.
     */
    private long duration;
    private int interval;
    private Paint paint;
    /**
     * Time of the last added ring. addCircle compares against it so rings stay at least interval
     * ms apart.
     */
    private long lastAddTime;
    private List circles = new ArrayList();
    private boolean running;

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WaveView);
        this.maxRadius = typedArray.getDimension(R.styleable.WaveView_maxSize, 0f);
        // Halved because maxSize is a diameter and this field is a radius.
        this.maxRadius = this.maxRadius != 0 ? this.maxRadius / 2f : 50;
        this.minRadius = typedArray.getDimension(R.styleable.WaveView_minRadius, 0f);
        this.duration = typedArray.getInteger(R.styleable.WaveView_duration, 5000);
        this.interval = typedArray.getInteger(R.styleable.WaveView_interval, 700);
        typedArray.recycle();
        initPaint();
    }

    private void initPaint() {
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.STROKE);
        // -1 as an ARGB int is opaque white; onDraw overrides only the alpha for each ring.
        this.paint.setColor(-1);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
    }

    private void addCircle() {
        long time = System.currentTimeMillis();
        // Throttles adds. If stop() and start() run in quick succession, an already posted
        // runnable and the new one can both run, and this check keeps them from adding two rings
        // within one interval.
        if (time - this.lastAddTime < interval) {
            return;
        }
        WaveView.this.circles.add(new WaveCircle());
        this.invalidate();
        this.lastAddTime = time;
    }

    // Adds a new ring every interval while running.
    private Runnable waveRunnable = new Runnable() {
        @Override
        public void run() {
            if (running) {
                addCircle();
                // Reposts itself only while running, so stop() ends the chain at its next tick.
                postDelayed(waveRunnable, interval);
            }
        }
    };

    public void start() {
        if (!running) {
            running = true;
            // Runs the first tick right away on the calling thread instead of waiting one
            // interval.
            waveRunnable.run();
        }
    }

    public void stop() {
        running = false;
        // Clearing the list and invalidating draws an empty frame, and onDraw then stops
        // scheduling frames because the list is empty.
        this.circles.clear();
        this.invalidate();
    }

    protected void onAttachedToWindow() {
        start();
        super.onAttachedToWindow();
    }

    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    private Interpolator interpolator = new WaveInterpolator();

    @Override
    protected void onDraw(Canvas canvas) {
        // Uses an explicit iterator so expired rings can be removed while the list is being
        // walked.
        Iterator iterator = circles.iterator();
        while (iterator.hasNext()) {
            WaveCircle circle = (WaveCircle) iterator.next();
            float radius = circle.getRadius();
            // A ring older than duration is removed rather than drawn, so radius and alpha are
            // only used for ages inside the lifetime.
            if (System.currentTimeMillis() - circle.startTime < duration) {
                paint.setAlpha(circle.getAlpha());
                // getWidth() / 2 is integer division, so on an odd width the centre rounds down by
                // half a pixel.
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
            } else {
                iterator.remove();
            }
        }
        if (circles.size() > 0) {
            // Keeps animating at about 10 ms per frame while rings exist. With no rings the loop
            // stops until addCircle invalidates again.
            postInvalidateDelayed(10);
        }
    }

    // Forces a square size based on the smaller dimension.
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize with a minimum of 0 takes the spec size for exact and at-most specs, and
        // 0 for unspecified.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        // Both sides are passed as EXACTLY the smaller dimension, so a 400 x 300 spec measures 300
        // x 300.
        super.onMeasure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (minRadius <= 0) {
            minRadius = Math.min(w, h) * sizeRatio / 2;
        }
    }

    private class WaveCircle {
        private long startTime = System.currentTimeMillis();

        WaveCircle() {
        }

        int getAlpha() {
            // Turns the current radius back into a 0..1 position between min and max radius, then
            // fades alpha from 255 downward by the interpolated amount.
            float percent = (getRadius() - minRadius) / (maxRadius - minRadius);
            return (int) (255 - interpolator.getInterpolation(percent) * 255);
        }

        float getRadius() {
            // Progress is age over duration. Example: 2500 ms old with duration 5000 gives 0.5,
            // and the radius is minRadius plus the interpolated 0.5 times the range.
            float percent = (System.currentTimeMillis() - startTime) * 1.0f / duration;
            return minRadius + interpolator.getInterpolation(percent) * (maxRadius - minRadius);
        }
    }
}
