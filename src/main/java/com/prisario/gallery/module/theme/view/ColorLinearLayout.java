/*
 * Tints the layout's background with the current theme color from ThemeManager, and clears the
 * tint when the color is switched off or no theme is set. The tint is worked out only in
 * applyColors, which runs from the constructor, from setColorEnabled, on attach and on each theme
 * change. The layout listens to ThemeManager only while it is attached, and it re-reads the theme
 * on attach so that a change made while it was detached still shows.
 */
package com.prisario.gallery.module.theme.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

import theme.Theme;
import theme.ThemeListener;
import theme.ThemeManager;

/**
 * A LinearLayout whose background is tinted with the theme color; with the color off it shows
 * its background untinted.
 */
public class ColorLinearLayout extends LinearLayout implements ThemeListener {
    /**
     * Starts true, so a new layout is tinted as soon as a theme exists.
     */
    private boolean colorEnabled = true;

    public ColorLinearLayout(Context context) {
        this(context, null);
    }

    public ColorLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyColors();
    }

    public void setColorEnabled(boolean enabled) {
        this.colorEnabled = enabled;
        applyColors();
    }

    /**
     * Does the same as setColorEnabled, under a second name.
     */
    public void setThemeColorEnabled(boolean enabled) {
        setColorEnabled(enabled);
    }

    public boolean isColorEnabled() {
        return colorEnabled;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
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
        if (theme == null || !colorEnabled) {
            // A null tint list removes any earlier tint; a missing theme is handled the same way
            // as the color being off.
            ViewCompat.setBackgroundTintList(this, null);
        } else {
            ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(theme.getThemeColor()));
        }
    }
}
