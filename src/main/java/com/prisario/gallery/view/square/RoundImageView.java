/*
 * Gives ClickAnimImageView rounded corners by clipping the view to an outline.
 */
package com.prisario.gallery.view.square;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.prisario.gallery.view.ClickAnimImageView;

import util.DensityUtils;

/**
 * A cover image clipped to rounded corners, with the tap bounce of ClickAnimImageView.
 */
public class RoundImageView extends ClickAnimImageView {
    private final float radius;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Fixed 8dp corner radius, converted to pixels once.
        radius = DensityUtils.dp2px(context, 8f);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Built from the current width and height each time the outline is requested, so
                // the rounding follows size changes.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // Without this the outline only shapes the shadow; with it, the drawn image is cut to the
        // rounded rectangle.
        setClipToOutline(true);
    }
}
