/*
 * Builds its Toolbar in code. When ThemeManager has a theme, the title and the AppCompat back
 * arrow are tinted with that theme's text color. The toolbar fills the layout, and the overridden
 * two-argument addView sends every child added afterwards, including children inflated from XML,
 * into the toolbar. The setTitle variants that take an Activity also make the back arrow call that
 * activity's onBackPressed, while setTitle(String) only changes the text.
 */
package com.prisario.gallery.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import theme.Theme;
import theme.ThemeManager;

/**
 * The title bar of the secondary screens: a Toolbar with a back arrow that leaves the screen and
 * the screen's title. Views added to the layout go into the toolbar.
 */
public class CustomToolbarLayout extends FrameLayout {
    private final Toolbar toolbar;

    public CustomToolbarLayout(Context context) {
        this(context, null);
    }

    public CustomToolbarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        toolbar = new Toolbar(context);
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        Theme theme = ThemeManager.getInstance().getTheme();
        if (theme != null) {
            toolbar.setTitleTextColor(theme.getTextColor());
            if (toolbar.getNavigationIcon() != null) {
                // mutate() gives this icon its own drawable state, so the tint does not spread to
                // other users of the same back-arrow resource.
                toolbar.getNavigationIcon().mutate().setTint(theme.getTextColor());
            }
        }
        // The three-argument super call attaches the toolbar to this layout itself; going through
        // the two-argument override would send it into itself.
        super.addView(toolbar, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        toolbar.addView(child, params);
    }


    /**
     * Shows the title and makes the back arrow leave the activity.
     */
    public void setTitle(Activity activity, String title) {
        toolbar.setTitle(title);
        // The listener captures the activity, so the most recent setTitle call with an Activity
        // decides which activity the back arrow closes.
        toolbar.setNavigationOnClickListener(v -> activity.onBackPressed());
    }

    public void setTitle(Activity activity, int titleRes) {
        setTitle(activity, activity.getString(titleRes));
    }

    public void setTitleRes(Activity activity, int titleRes) {
        setTitle(activity, titleRes);
    }

    public void setup(Activity activity, int titleRes) {
        setTitle(activity, titleRes);
    }

    public void setTitle(String title) {
        toolbar.setTitle(title);
    }
}
