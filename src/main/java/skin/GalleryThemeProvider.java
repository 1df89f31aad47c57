/*
 * Holds one day theme and one night theme, each built once with fixed colors, and hands them out
 * as ThemeBackgroundProvider. getSavedTheme reads the theme mode from AppSettings on every call,
 * so a changed setting applies the next time it is asked. The inner theme class is not static, so
 * each theme's dark() and light() reach the provider's own pair. Dialog and popup backgrounds are
 * new rounded drawables on each call, with corner radii turned from dp into pixels using the
 * system display density.
 */
package skin;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.lb.library.ContextHolder;

import app.common.AppSettings;
import app.theme.model.ThemeBackgroundSet;
import m9.ThemeSet;
import theme.Theme;

/**
 * The app's day and night themes. The saved theme mode picks between them: 0 follows the
 * system night mode, 2 is the night theme and any other mode the day theme.
 */
public class GalleryThemeProvider implements ThemeBackgroundSet {
    /**
     * Arguments in order: light flag, theme, text, secondary text, background, dialog background
     * and tab colors.
     */
    private final DayNightTheme dayTheme = new DayNightTheme(true,
            0xFF3478F6, 0xFF1F1F1F, 0x991F1F1F, 0xFFF9FAFC, 0xFFFFFFFF, 0x991F1F1F);
    private final DayNightTheme nightTheme = new DayNightTheme(false,
            0xFF4C8DFF, 0xFFFFFFFF, 0x99FFFFFF, 0xFF131416, 0xFF1F2023, 0x99FFFFFF);

    @Override
    public ThemeBackgroundProvider getDayTheme() {
        return dayTheme;
    }

    @Override
    public ThemeBackgroundProvider getNightTheme() {
        return nightTheme;
    }

    @Override
    public ThemeBackgroundProvider getSavedTheme() {
        int mode = AppSettings.getInstance().getThemeMode();
        // Mode 0 reads the current configuration on every call, so a system switch between day and
        // night is followed the next time the theme is asked for.
        if (mode == 0) {
            Configuration configuration = ContextHolder.getInstance().getContext().getResources().getConfiguration();
            // Masking uiMode keeps only the night bits; an undefined night mode is not NIGHT_YES
            // and so gives the day theme.
            boolean night = (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
            return night ? nightTheme : dayTheme;
        }
        // Mode 1, or any other value besides 0 and 2, gives the day theme.
        return mode == 2 ? nightTheme : dayTheme;
    }

    /**
     * Uses the system resources' density rather than a context's; with density 3, 16 dp becomes 48
     * px.
     */
    private static float dp(float value) {
        return value * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Builds a new drawable on each call, so changing one caller's drawable leaves the others
     * untouched.
     */
    private static Drawable createRoundDrawable(int color, float radiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp(radiusDp));
        return drawable;
    }

    /**
     * One theme of the pair; dark() and light() give the pair's night and day themes.
     */
    private class DayNightTheme implements ThemeBackgroundProvider, ThemeSet {
        /**
         * The one flag behind isLightTheme, isLightNavigationBar and isLightStatusBar, so all
         * three always agree.
         */
        private final boolean light;
        private final int themeColor;
        private final int textColor;
        private final int secondaryTextColor;
        private final int backgroundColor;
        private final int dialogBackgroundColor;
        /**
         * Colors unselected tabs; a selected tab takes themeColor instead (getTabSelectedColor).
         */
        private final int tabColor;

        DayNightTheme(boolean light, int themeColor, int textColor, int secondaryTextColor,
                      int backgroundColor, int dialogBackgroundColor, int tabColor) {
            this.light = light;
            this.themeColor = themeColor;
            this.textColor = textColor;
            this.secondaryTextColor = secondaryTextColor;
            this.backgroundColor = backgroundColor;
            this.dialogBackgroundColor = dialogBackgroundColor;
            this.tabColor = tabColor;
        }

        /**
         * Both themes return the same outer pair, so dark() and light() give the same answers
         * whichever theme is asked.
         */
        @Override
        public Theme dark() {
            return nightTheme;
        }

        @Override
        public Theme light() {
            return dayTheme;
        }

        @Override
        public boolean isLightTheme() {
            return light;
        }

        @Override
        public int getThemeColor() {
            return themeColor;
        }

        @Override
        public int getTextColor() {
            return textColor;
        }

        @Override
        public int getSecondaryTextColor() {
            return secondaryTextColor;
        }

        @Override
        public int getBackgroundColor() {
            return backgroundColor;
        }

        @Override
        public int getDialogBackgroundColor() {
            return dialogBackgroundColor;
        }

        /**
         * Status bar and navigation bar both take the page background color, so the bars match the
         * background.
         */
        @Override
        public int getStatusBarColor() {
            return backgroundColor;
        }

        @Override
        public Drawable getDialogBackground() {
            // Dialogs get 16 dp corners and popups 8 dp, both filled with the dialog background
            // color.
            return createRoundDrawable(dialogBackgroundColor, 16f);
        }

        @Override
        public Drawable getPopupBackground() {
            return createRoundDrawable(dialogBackgroundColor, 8f);
        }

        @Override
        public int getNavigationBarColor() {
            return backgroundColor;
        }

        @Override
        public boolean isLightNavigationBar() {
            return light;
        }

        @Override
        public boolean hasCustomStatusBar() {
            return true;
        }

        @Override
        public boolean isLightStatusBar() {
            return light;
        }

        /**
         * A new ColorDrawable on each call, filled with the same color as the status and
         * navigation bars.
         */
        @Override
        public Drawable getBackgroundDrawable() {
            return new ColorDrawable(backgroundColor);
        }

        @Override
        public int getTabColor() {
            return tabColor;
        }

        @Override
        public int getTabSelectedColor() {
            return themeColor;
        }
    }
}
