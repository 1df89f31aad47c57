package com.prisario.gallery.module.video.subtitle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import subtitles.Subtitle;

/**
 * Shows the subtitle line of the play position, styled from the subtitle settings. Between the
 * player's position reports it keeps time itself while the video plays, so lines change on time.
 */
public class SubtitleView extends AppCompatTextView {

    private static final long TICK = 50L;
    /**
     * The player reports every 250 ms; the view counts on its own at most this long after a report.
     */
    private static final long MAX_EXTRAPOLATION = 400L;

    private Subtitle subtitle;
    private boolean playing;
    private int lastPosition;
    private long lastPositionTime;
    private boolean strokeEnabled;
    private int strokeColor;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long elapsed = SystemClock.uptimeMillis() - lastPositionTime;
            showText((int) (lastPosition + elapsed));
            if (playing && elapsed < MAX_EXTRAPOLATION) {
                postDelayed(this, TICK);
            }
        }
    };

    public SubtitleView(Context context) {
        this(context, null);
    }

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /**
     * A null subtitle clears the line; source is the subtitle file it was read from.
     */
    public void setSubtitle(Subtitle subtitle, String source) {
        this.subtitle = subtitle;
        showText(lastPosition);
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        removeCallbacks(tick);
        if (playing) {
            lastPositionTime = SystemClock.uptimeMillis();
            postDelayed(tick, TICK);
        }
    }

    public void updatePosition(int position) {
        lastPosition = position;
        lastPositionTime = SystemClock.uptimeMillis();
        showText(position);
        removeCallbacks(tick);
        if (playing) {
            postDelayed(tick, TICK);
        }
    }

    private void showText(int position) {
        String text = subtitle == null ? null : subtitle.getText(position);
        if (!TextUtils.equals(text, getText())) {
            setText(text);
        }
    }

    /**
     * The text colour with the given alpha (0 to 255).
     */
    public void setColors(int color, int alpha) {
        setTextColor((color & 0x00FFFFFF) | ((alpha & 0xFF) << 24));
    }

    /**
     * 0 normal, 1 bold, 2 italic, 3 bold italic.
     */
    public void setFontStyle(int style) {
        setTypeface(Typeface.DEFAULT, style);
    }

    public void setStroke(boolean enabled, int color) {
        strokeEnabled = enabled;
        strokeColor = color;
        invalidate();
    }

    public void setShadow(boolean enabled, int color) {
        float density = getResources().getDisplayMetrics().density;
        if (enabled) {
            setShadowLayer(2f * density, density, density, color);
        } else {
            setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT);
        }
    }

    public void setBackgroundStyle(boolean enabled, int color) {
        setBackgroundColor(enabled ? color : Color.TRANSPARENT);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(tick);
    }

    /**
     * The outline is the text laid out once more with a stroke paint and drawn beneath.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (strokeEnabled && layout != null && getText().length() > 0) {
            TextPaint strokePaint = new TextPaint(getPaint());
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
            strokePaint.setColor(strokeColor);
            strokePaint.clearShadowLayer();
            StaticLayout strokeLayout = StaticLayout.Builder.obtain(getText(), 0, getText().length(), strokePaint, layout.getWidth())
                    .setAlignment(layout.getAlignment())
                    .build();
            canvas.save();
            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
            strokeLayout.draw(canvas);
            canvas.restore();
        }
        super.onDraw(canvas);
    }
}
