/*
 * Toggles only the light-navigation-bar bit of an activity's system UI flags and leaves every
 * other bit as it was; below API 26, which lacks that flag, it does nothing.
 */
package com.lb.library;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public final class NavigationBarUtil {

    private NavigationBarUtil() {
    }

    /**
     * Dark navigation bar buttons when light is set, light ones otherwise.
     */
    @SuppressWarnings("deprecation")
    public static void setLightMode(Activity activity, boolean light) {
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        int flag = View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        // A true value ORs the bit in, and false ANDs with its complement, so the call is the same
        // whether or not the bit was set.
        decor.setSystemUiVisibility(light ? (flags | flag) : (flags & ~flag));
    }
}
