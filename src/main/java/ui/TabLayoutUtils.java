package ui;

import com.google.android.material.tabs.TabLayout;

/**
 * The look of the shop's tab strip: scrollable tabs without ripple, the indicator at full width
 * of its drawable.
 */
public final class TabLayoutUtils {
    private TabLayoutUtils() {
    }

    public static void applyStyle(TabLayout tabLayout) {
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setTabRippleColor(null);
        tabLayout.setTabIndicatorFullWidth(false);
    }
}
