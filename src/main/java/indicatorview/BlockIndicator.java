/*
 * Stores title rects from onPositionDataProvide, and the page index plus fraction from
 * onPageScrolled, redrawing after each; onDraw blends the current and next title into the block.
 */
package indicatorview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import navigatorapi.PagerIndicator;

/**
 * A filled rounded block behind the selected title, sliding from title to title with the pages.
 * Its height is the line height (or the title's height when unset), inset by the x and y offsets.
 */
public class BlockIndicator extends View implements PagerIndicator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF block = new RectF();
    private final List<Rect> titles = new ArrayList<>();
    private float lineHeight;
    private float xOffset;
    private float yOffset;
    private float roundRadius;
    private int position;
    /**
     * Fraction of the way from position toward the next page, from 0 up to below 1 as the pager
     * reports it.
     */
    private float offset;

    public BlockIndicator(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
        invalidate();
    }

    public void setXOffset(float xOffset) {
        this.xOffset = xOffset;
        invalidate();
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
        invalidate();
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
        invalidate();
    }

    public void setFillColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    public void onPositionDataProvide(List<Rect> titleBounds) {
        titles.clear();
        titles.addAll(titleBounds);
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.offset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until titles arrive, which also keeps get from failing on an empty
        // list.
        if (titles.isEmpty()) {
            return;
        }
        // Both indexes are clamped to the last title, so on the last page next equals current and
        // the block stays still.
        Rect current = titles.get(Math.min(position, titles.size() - 1));
        Rect next = titles.get(Math.min(position + 1, titles.size() - 1));
        // Edges slide linearly: current left 0 right 100, next left 120 right 200, offset 0.5
        // gives left 60 and right 150.
        float left = current.left + (next.left - current.left) * offset;
        float right = current.right + (next.right - current.right) * offset;
        float height = lineHeight > 0 ? lineHeight : current.height();
        // Centred, then lowered by yOffset, with the bottom raised by yOffset: height 40 in a 60
        // view with yOffset 4 spans 14 to 46 instead of 10 to 50.
        float top = (getHeight() - height) / 2f + yOffset;
        block.set(left + xOffset, top, right - xOffset, top + height - yOffset * 2);
        canvas.drawRoundRect(block, roundRadius, roundRadius, paint);
    }
}
