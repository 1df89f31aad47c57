/*
 * Extends ExpandBaseView by drawing a centred line of text with the photo and video counts.
 * dispatchDraw draws the children first. It then draws the text only while the list is pulled,
 * centred in the strip that the pull uncovers: at the top, or at the bottom when pulling from the
 * bottom.
 */
package com.prisario.gallery.view.expandview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import app.resources.R;

/**
 * The photo list's pull strip: pulling the list past its end shows how many photos and videos
 * it holds.
 */
public class ExpandLayout extends ExpandBaseView {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int photoCount;
    private int videoCount;

    public ExpandLayout(Context context) {
        this(context, null);
    }

    public ExpandLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics()));
        textPaint.setColor(0xff888888);
    }

    /** The counts shown in the strip. */
    public void setSlideRange(int photos, int videos) {
        this.photoCount = photos;
        this.videoCount = videos;
        // Redraws at once, so a strip that is already open shows the new counts.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float offset = getExpandOffset();
        if (offset <= 0) {
            return;
        }
        String text = getResources().getString(R.string.expand_media_count, photoCount, videoCount);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Example: a 60px pull from the top centres the text 30px down. Subtracting half of ascent
        // plus descent puts the middle of the glyphs, not their baseline, on that line.
        float center = isFromBottom() ? getHeight() - offset / 2f : offset / 2f;
        canvas.drawText(text, getWidth() / 2f, center - (metrics.ascent + metrics.descent) / 2f, textPaint);
    }
}
