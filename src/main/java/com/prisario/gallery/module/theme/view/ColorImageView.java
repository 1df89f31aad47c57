/*
 * applyColors derives every tint: it reads the current theme, clears the tints when there is no
 * theme or theme color is off, and otherwise picks the theme color for a highlighted or selected
 * view and the secondary text color for the rest. Each setter that changes one of these inputs
 * calls it, and the view listens to ThemeManager while attached so a theme change reapplies it.
 * Every attach, bind and set...View method routes to setLinkedView.
 */
package com.prisario.gallery.module.theme.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ImageViewCompat;

import theme.Theme;
import theme.ThemeListener;
import theme.ThemeManager;

/**
 * An ImageView tinted with the theme color while it is selected or highlighted, and with the
 * theme's secondary text color otherwise. A linked view (a check background, a label, a
 * container) follows its selected state and visibility, and its background takes the same tint.
 */
public class ColorImageView extends AppCompatImageView implements ThemeListener {
    /**
     * At most one linked view; linking another leaves the previous one with the selected state,
     * visibility and tint it last received.
     */
    private View linkedView;
    private boolean themeColorEnabled = true;
    private boolean highlight;

    public ColorImageView(Context context) {
        this(context, null);
    }

    public ColorImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Applied at construction too, so a view that is never attached still shows the tint of
        // the theme current at creation.
        applyColors();
    }

    public void setLinkedView(View view) {
        this.linkedView = view;
        // Copies this view's state once so the linked view starts in step; later changes reach it
        // through setSelected and setVisibility.
        if (view != null) {
            view.setSelected(isSelected());
            view.setVisibility(getVisibility());
        }
        applyColors();
    }

    public void attachCheckBackground(View view) {
        setLinkedView(view);
    }

    public void attachBackgroundView(View view) {
        setLinkedView(view);
    }

    public void attachView(View view) {
        setLinkedView(view);
    }

    public void bindBackground(View view) {
        setLinkedView(view);
    }

    public void bindClickView(View view) {
        setLinkedView(view);
    }

    public void bindContainer(View view) {
        setLinkedView(view);
    }

    public void bindIndicator(View view) {
        setLinkedView(view);
    }

    public void bindTintView(View view) {
        setLinkedView(view);
    }

    public void bindTo(View view) {
        setLinkedView(view);
    }

    public void bindView(View view) {
        setLinkedView(view);
    }

    public void setColorTarget(View view) {
        setLinkedView(view);
    }

    public void setIconView(View view) {
        setLinkedView(view);
    }

    public void setIndicatorView(View view) {
        setLinkedView(view);
    }

    public void setOutlineView(View view) {
        setLinkedView(view);
    }

    public void setTargetView(View view) {
        setLinkedView(view);
    }

    public void setTintTarget(View view) {
        setLinkedView(view);
    }

    public View getLinkedView() {
        return linkedView;
    }

    /**
     * With the theme color off, the image is shown with its own colors.
     */
    public void setThemeColorEnabled(boolean enabled) {
        this.themeColorEnabled = enabled;
        applyColors();
    }

    public void setThemeTintEnabled(boolean enabled) {
        setThemeColorEnabled(enabled);
    }

    /**
     * A highlighted view takes the theme color whatever its selected state.
     */
    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
        applyColors();
    }

    public void setHighlighted(boolean highlight) {
        setHighlight(highlight);
    }

    public void setChecked(boolean checked) {
        setSelected(checked);
    }

    public void setColorSelected(boolean selected) {
        setSelected(selected);
    }

    @Override
    public void setSelected(boolean selected) {
        // super runs first so that isSelected() inside applyColors already reads the new state.
        super.setSelected(selected);
        if (linkedView != null) {
            linkedView.setSelected(selected);
        }
        applyColors();
    }

    @Override
    public void setVisibility(int visibility) {
        // Visibility is only mirrored; no recolor is needed because the tint does not depend on
        // it.
        super.setVisibility(visibility);
        if (linkedView != null) {
            linkedView.setVisibility(visibility);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached and unregistered on detach, and colors are reapplied in
        // case the theme changed while detached.
        ThemeManager.getInstance().registerListener(this);
        applyColors();
    }

    @Override
    protected void onDetachedFromWindow() {
        ThemeManager.getInstance().unregisterListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onThemeChanged(Theme theme) {
        applyColors();
    }

    private void applyColors() {
        Theme theme = ThemeManager.getInstance().getTheme();
        // Clearing also removes the linked view's background tint, whether or not it has a
        // background.
        if (theme == null || !themeColorEnabled) {
            ImageViewCompat.setImageTintList(this, null);
            if (linkedView != null) {
                ViewCompat.setBackgroundTintList(linkedView, null);
            }
            return;
        }
        // Example: not selected but highlighted gives the theme color; neither gives the secondary
        // text color.
        int color = highlight || isSelected() ? theme.getThemeColor() : theme.getSecondaryTextColor();
        ColorStateList tint = ColorStateList.valueOf(color);
        ImageViewCompat.setImageTintList(this, tint);
        // A linked view without a background, such as a plain label, gets no tint here.
        if (linkedView != null && linkedView.getBackground() != null) {
            ViewCompat.setBackgroundTintList(linkedView, tint);
        }
    }
}
