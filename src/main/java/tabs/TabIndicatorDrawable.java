package tabs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A tab indicator of a fixed size: a rounded bar width x height, centred under the tab. TabLayout
 * tints it with its indicator colour.
 */
public class TabIndicatorDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int width;
    private final int height;

    public TabIndicatorDrawable(Context context, int width, int height) {
        this.width = width;
        this.height = height;
        paint.setColor(0xFF000000);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float left = bounds.centerX() - width / 2f;
        rect.set(left, bounds.bottom - height, left + width, bounds.bottom);
        canvas.drawRoundRect(rect, height / 2f, height / 2f, paint);
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    /**
     * The tint (TabLayout's indicator colour) becomes the bar's colour; no tint leaves it black.
     */
    @Override
    public void setTintList(ColorStateList tint) {
        paint.setColor(tint == null ? 0xFF000000 : tint.getDefaultColor());
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
