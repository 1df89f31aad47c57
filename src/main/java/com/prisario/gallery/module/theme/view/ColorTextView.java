/*
 * Sets the text color from ThemeManager's current theme: the theme color while the view is
 * selected and the theme's text color otherwise. applyColors runs at construction, on every
 * setSelected, on attach and on each theme change. The view listens to ThemeManager only while it
 * is attached to a window. With no theme set, the text color is left as it was.
 */
package com.prisario.gallery.module.theme.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import theme.Theme;
import theme.ThemeListener;
import theme.ThemeManager;

/**
 * A TextView written in the theme's text color, or in the theme color while it is selected.
 */
public class ColorTextView extends AppCompatTextView implements ThemeListener {

    public ColorTextView(Context context) {
        this(context, null);
    }

    public ColorTextView(Context context, AttributeSet attrs) {
        // Passing textViewStyle keeps the platform's default TextView style for views inflated
        // with attributes.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ColorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyColors();
    }

    @Override
    public void setSelected(boolean selected) {
        // The selected state is stored first because applyColors reads isSelected() to pick the
        // color.
        super.setSelected(selected);
        applyColors();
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
        if (theme != null) {
            setTextColor(isSelected() ? theme.getThemeColor() : theme.getTextColor());
        }
    }
}
