package app.gallery;

import com.lb.library.ContextHolder;

import util.ScreenUtils;

/**
 * Facts about the device the app runs on.
 */
public class DeviceUtil {

    /**
     * A large screen (600 dp or more on the shorter side), where screens keep the navigation bar
     * hidden.
     */
    public static boolean isLargeScreen() {
        return ScreenUtils.isLargeScreen(ContextHolder.getInstance().getContext());
    }

    /**
     * Where the navigation bar stays hidden (large screens), controls need no room above it.
     */
    public static boolean shouldIgnoreBottomInset() {
        return isLargeScreen();
    }
}
