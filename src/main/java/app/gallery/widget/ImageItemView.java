/*
 * Draws a square grid cell. The image fills the cell, and onDraw then paints labels and badges
 * along the bottom and, while checking is on, a selection overlay, a check circle and a preview
 * circle in the top corners. Each setter stores one flag or text and invalidates, and several
 * alias setters forward to the same field. Touches go through a GestureDetector: a single tap
 * reports whether it landed in the top-left preview square, and a long press reports the selected
 * state at that moment. All sizes are converted from dp once, in the constructor.
 */
package app.gallery.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import app.resources.R;

import theme.Theme;
import theme.ThemeManager;
import util.DensityUtils;

/**
 * The square thumbnail cell of the image grids. The image loader draws into it; on top it draws
 * the video duration, the GIF and favourite badges, a date label and, in selection mode, a check
 * circle and a preview spot. Taps and long presses go to its listener; a tap reports whether it
 * hit the preview spot.
 */
public class ImageItemView extends AppCompatImageView {

    /**
     * Told of a long press (with the checked state at that moment) and of a tap (true when the
     * tap hit the preview spot).
     */
    public interface ImageItemListener {
        void onItemLongClick(boolean checked);

        void onItemClick(boolean previewSpot);
    }

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final GestureDetector gestureDetector;
    /**
     * Gap in pixels (4dp) between the cell edges and each label or badge, and between neighbouring
     * badges.
     */
    private final float margin;
    /**
     * Radius of the check circle, 10dp in pixels.
     */
    private final float checkRadius;
    /**
     * Side of the top-left square that counts as the preview spot, 32dp in pixels; the circle
     * drawn there is smaller.
     */
    private final float spotSize;

    private ImageItemListener listener;
    private String durationText;
    private String dateText;
    /**
     * Cleared for cells too small for text; it hides the duration and date labels but not the
     * badges.
     */
    private boolean textVisible = true;
    private boolean gif;
    private boolean favorite;
    private boolean checkVisible;

    public ImageItemView(Context context) {
        this(context, null);
    }

    public ImageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Shows until the loader has drawn the picture, and where it cannot draw one.
        setBackgroundResource(R.drawable.default_album_cover);
        margin = DensityUtils.dp2px(context, 4f);
        checkRadius = DensityUtils.dp2px(context, 10f);
        spotSize = DensityUtils.dp2px(context, 32f);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(DensityUtils.dp2px(context, 11f));
        // The soft dark shadow keeps the white text readable on light pictures.
        textPaint.setShadowLayer(2f, 0f, 1f, 0x80000000);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(DensityUtils.dp2px(context, 1.5f));
        strokePaint.setColor(Color.WHITE);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector go on to see the tap or long press
                // that follows.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (listener != null) {
                    boolean spot = isOnPreviewSpot(e.getX(), e.getY());
                    listener.onItemClick(spot);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (listener != null) {
                    // The state is read before the listener runs, so it is the state the press
                    // started from.
                    boolean checked = isSelected();
                    listener.onItemLongClick(checked);
                }
            }
        });
    }

    public void setListener(ImageItemListener listener) {
        this.listener = listener;
    }

    public void setItemListener(ImageItemListener listener) {
        setListener(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The view's own touch handling runs only for events the detector did not consume.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private boolean isOnPreviewSpot(float x, float y) {
        // Only the top-left square counts, and only while checking is on. For example, with a 32dp
        // spot a tap at (20dp, 10dp) is on the spot, but one at (40dp, 10dp) is not.
        return checkVisible && x <= spotSize && y <= spotSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring both sides with the width spec and then setting the height to the measured
        // width keeps the cell square, whatever height it was given.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

    public void setDurationText(String text) {
        this.durationText = text;
        invalidate();
    }

    public void setPathText(String text) {
        setDurationText(text);
    }

    public void setDateText(String text) {
        this.dateText = text;
        invalidate();
    }

    /**
     * Whether the cell is big enough for its text labels.
     */
    public void setDurationVisible(boolean visible) {
        this.textVisible = visible;
        invalidate();
    }

    public void setPathVisible(boolean visible) {
        setDurationVisible(visible);
    }

    public void setTitleVisible(boolean visible) {
        setDurationVisible(visible);
    }

    public void setLargeMode(boolean large) {
        setDurationVisible(large);
    }

    public void setGif(boolean gif) {
        this.gif = gif;
        invalidate();
    }

    public void setGifVisible(boolean gif) {
        setGif(gif);
    }

    public void setGifBadgeVisible(boolean gif) {
        setGif(gif);
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
        invalidate();
    }

    public void setMarkVisible(boolean favorite) {
        setFavorite(favorite);
    }

    public void setCheckVisible(boolean visible) {
        this.checkVisible = visible;
        invalidate();
    }

    public void setCheckable(boolean checkable) {
        setCheckVisible(checkable);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // The overlay and check circle depend on the selected state, so a redraw is needed.
        invalidate();
    }

    public void playClickAnimation() {
        // Cancelling the animation and resetting the scale makes a tap during a running animation
        // start again from full size.
        animate().cancel();
        setScaleX(1f);
        setScaleY(1f);
        // Shrinks the cell to 90% over 100 ms, then the end action grows it back over another 100
        // ms.
        animate().scaleX(0.9f).scaleY(0.9f).setDuration(100L)
                .withEndAction(() -> animate().scaleX(1f).scaleY(1f).setDuration(100L).start()).start();
    }

    public void playClickAnim() {
        playClickAnimation();
    }

    public void startClickAnim() {
        playClickAnimation();
    }

    public void resetState() {
        playClickAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        Theme theme = ThemeManager.getInstance().getTheme();
        // A fixed colour is used when no theme is set.
        int themeColor = theme != null ? theme.getThemeColor() : 0xff2196f3;
        // Puts the text's descent one margin above the bottom edge, which is the line every bottom
        // label shares.
        float baseline = height - margin - textPaint.descent();
        if (textVisible && !TextUtils.isEmpty(durationText)) {
            // The duration is right-aligned and ends one margin before the right edge.
            canvas.drawText(durationText, width - margin - textPaint.measureText(durationText), baseline, textPaint);
        }
        // Cursor for the left-aligned row: each badge drawn moves it right by its width plus a
        // margin.
        float left = margin;
        if (favorite) {
            // The dot's diameter equals the text size, so it matches the label height. For
            // example, with 11dp text and a 4dp margin, left moves from 4dp to 19dp.
            float r = textPaint.getTextSize() / 2f;
            badgePaint.setColor(0xffff4d6a);
            canvas.drawCircle(left + r, baseline - r + textPaint.descent(), r, badgePaint);
            left += r * 2 + margin;
        }
        if (gif) {
            canvas.drawText("GIF", left, baseline, textPaint);
            left += textPaint.measureText("GIF") + margin;
        }
        if (textVisible && !TextUtils.isEmpty(dateText)) {
            canvas.drawText(dateText, left, baseline, textPaint);
        }
        if (checkVisible) {
            if (isSelected()) {
                // Darkens the whole picture under the badges of a selected cell.
                canvas.drawColor(0x55000000);
            }
            // Centre of the check circle, one margin in from the top-right corner.
            float cx = width - margin - checkRadius;
            float cy = margin + checkRadius;
            if (isSelected()) {
                badgePaint.setColor(themeColor);
                canvas.drawCircle(cx, cy, checkRadius, badgePaint);
                path.reset();
                // Draws the two strokes of a check mark, scaled to the circle's radius so the mark
                // grows with the circle.
                path.moveTo(cx - checkRadius * 0.45f, cy);
                path.lineTo(cx - checkRadius * 0.1f, cy + checkRadius * 0.35f);
                path.lineTo(cx + checkRadius * 0.5f, cy - checkRadius * 0.35f);
                canvas.drawPath(path, strokePaint);
            } else {
                canvas.drawCircle(cx, cy, checkRadius, strokePaint);
            }
            // The preview circle's diameter is half the spot square, and the circle sits one
            // margin in from the top-left corner. For example, with a 32dp spot the radius is 8dp
            // and the centre is at (12dp, 12dp).
            float sr = spotSize / 4f;
            canvas.drawCircle(margin + sr, margin + sr, sr, strokePaint);
        }
    }
}
