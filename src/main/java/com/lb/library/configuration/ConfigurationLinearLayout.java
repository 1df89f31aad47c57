/*
 * Passes each configuration change that the view hierarchy delivers to this layout on to one
 * optional listener, after the framework has handled it. Setting a listener replaces the previous
 * one, and null turns forwarding off.
 */
package com.lb.library.configuration;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that tells a listener about configuration changes reaching it.
 */
public class ConfigurationLinearLayout extends LinearLayout {

    public interface OnConfigurationChangeListener {
        void onConfigurationChanged(Configuration configuration);
    }

    private OnConfigurationChangeListener listener;

    public ConfigurationLinearLayout(Context context) {
        super(context);
    }

    public ConfigurationLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConfigurationLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnConfigurationChangeListener(OnConfigurationChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // The super call runs first, so the layout's own handling is finished before the listener
        // sees the new configuration.
        super.onConfigurationChanged(newConfig);
        if (listener != null) {
            listener.onConfigurationChanged(newConfig);
        }
    }
}
