/*
 * Draws a three-quarter ring whose start angle advances with time, and drives its own redraws.
 * start records the start time and schedules run through the drawable's callback; run then
 * invalidates and reschedules itself every frame while running is true. stop clears the flag and
 * removes the pending run. When not running, the arc is drawn at angle 0.
 */
package loading;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * A spinning arc, turning once a second while running.
 */
public class LoadingAnimation extends Drawable implements Animatable, Runnable {
    /**
     * Delay between scheduled redraws, about 60 frames a second.
     */
    private static final long FRAME_DELAY = 16;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private boolean running;
    private long startTime;

    public LoadingAnimation() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The stroke is a tenth of the shorter side, and the arc rectangle is inset by that much:
        // 100x80 bounds give a stroke of 8 and an arc inside 8..92 by 8..72.
        float stroke = Math.min(bounds.width(), bounds.height()) / 10f;
        paint.setStrokeWidth(stroke);
        arcBounds.set(bounds);
        arcBounds.inset(stroke, stroke);
        long elapsed = running ? SystemClock.uptimeMillis() - startTime : 0;
        // Only the position within the current second counts: 1250 ms elapsed gives 250, which is
        // 90 degrees, so the arc makes one full turn per second.
        float angle = (elapsed % 1000) * 360f / 1000f;
        canvas.drawArc(arcBounds, angle, 270f, false, paint);
    }

    @Override
    public void start() {
        // Without this check, a second start would reset startTime and begin a second run chain,
        // doubling the redraws.
        if (running) {
            return;
        }
        running = true;
        startTime = SystemClock.uptimeMillis();
        scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        // Once stop has cleared running, a run that still fires ends the chain without
        // rescheduling.
        if (running) {
            invalidateSelf();
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
