package theme;

import app.resources.ResourceIds3;

/**
 * Names of the theme modes, indexed by the stored mode: 0 auto (follows the system), 1 light,
 * 2 dark.
 */
public final class ThemeNames {

    public static final int[] NAMES = {ResourceIds3.theme_mode_auto, ResourceIds3.theme_mode_light,
            ResourceIds3.theme_mode_dark};

    private ThemeNames() {
    }
}
