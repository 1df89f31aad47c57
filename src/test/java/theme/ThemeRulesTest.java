/*
 * Robolectric tests that build the theme the way the app's startup does, by calling startApp after
 * writing a setting into AppSettings, and then check which theme results. ThemeManager is a
 * process-wide singleton, and startApp re-initialises it each time, so a test can change a setting
 * and start again. The listener test registers a callback with the manager, drives theme changes
 * through setTheme and counts the notifications. The last test checks how applyTheme walks a view
 * tree and hands the tagged views to a handler.
 */
package theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lb.library.ContextHolder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.common.AppSettings;
import app.theme.model.ThemeBackgroundSet;
import m9.ThemeSet;
import skin.GalleryThemeProvider;

/**
 * The theme mode chosen in the settings (0 follows the system, 1 light, 2 dark) is the theme the
 * app starts with and the one its screens are told about when it changes.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeRulesTest {

    private Context context;

    /**
     * Runs before each test, so the application context is in ContextHolder before any AppSettings
     * or ThemeManager call.
     */
    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ContextHolder.getInstance().init(context);
    }

    /**
     * Re-runs ThemeManager.init with GalleryThemeProvider each time it is called, so the mode
     * saved just before is read again, and returns the theme chosen.
     */
    private Theme startApp() {
        // GalleryApplication.initialize
        ThemeManager.getInstance().init(new GalleryThemeProvider(), true);
        return ThemeManager.getInstance().getTheme();
    }

    @Test
    public void savedDarkOrLightModeIsTheThemeAtStart() {
        AppSettings.getInstance().setThemeMode(2);
        assertFalse(startApp().isLightTheme());
        // The second start after switching to mode 1 gives light, so init reads the setting again
        // rather than keeping the dark theme from the first start.
        AppSettings.getInstance().setThemeMode(1);
        assertTrue(startApp().isLightTheme());
        // getTheme and getCurrentTheme hand back the very same object.
        assertSame(ThemeManager.getInstance().getTheme(), ThemeManager.getInstance().getCurrentTheme());
    }

    @Test
    public void unsetModeFollowsTheDayNightFlag() {
        // No theme mode is written in this test, so the dark result has to come from the day-night
        // flag.
        AppSettings.getInstance().setDayNight(true);
        assertFalse(startApp().isLightTheme());
    }

    @Test
    @Config(qualifiers = "night")
    public void autoModeFollowsSystemNight() {
        // The night qualifier puts the configuration in night mode, and mode 0 takes dark from it.
        AppSettings.getInstance().setThemeMode(0);
        assertFalse(startApp().isLightTheme());
    }

    @Test
    @Config(qualifiers = "notnight")
    public void autoModeFollowsSystemDay() {
        AppSettings.getInstance().setThemeMode(0);
        assertTrue(startApp().isLightTheme());
    }

    @Test
    public void switchingThemeReachesRegisteredScreensOnce() {
        AppSettings.getInstance().setThemeMode(1);
        Theme day = startApp();
        List<Theme> received = new ArrayList<>();
        // Each theme delivered to the listener is appended to received, so its size counts the
        // notifications.
        ThemeListener screen = received::add;
        ThemeManager.getInstance().registerListener(screen);
        try {
            // MyApplication.onConfigurationChanged in auto mode, night arrives
            ThemeSet set = (ThemeSet) ThemeManager.getInstance().getTheme();
            // Light to dark is a real change, which gives one notification.
            ThemeManager.getInstance().setTheme(set.dark());
            // ThemeDialog2 choosing dark again: nothing changes
            ThemeBackgroundSet themes = ThemeManager.getInstance().getThemeSet();
            // The set's night theme is the theme already current, so no second notification
            // follows and the count below stays at 1.
            ThemeManager.getInstance().setTheme(themes.getNightTheme());
            assertEquals(1, received.size());
            assertFalse(received.get(0).isLightTheme());
            // The listener receives the same object that the manager now holds.
            assertSame(received.get(0), ThemeManager.getInstance().getTheme());
            // Back to light, as ThemeDialog2 does for mode 1
            ThemeManager.getInstance().setTheme(((ThemeSet) ThemeManager.getInstance().getTheme()).light());
            // light() of the dark theme returns the very object from the start, not an equal copy.
            assertSame(day, ThemeManager.getInstance().getTheme());
            assertEquals(2, received.size());
        } finally {
            // Unregistering in finally keeps a failed assertion from leaving this listener in the
            // singleton for later tests.
            ThemeManager.getInstance().unregisterListener(screen);
        }
        // Once the listener is removed, a further change to dark adds nothing, so the count stays
        // at 2.
        ThemeManager.getInstance().setTheme(((ThemeSet) day).dark());
        assertEquals(2, received.size());
    }

    @Test
    public void taggedViewsOfARowAreStyledByTheHandler() {
        AppSettings.getInstance().setThemeMode(2);
        Theme night = startApp();
        LinearLayout row = new LinearLayout(context);
        FrameLayout card = new FrameLayout(context);
        card.setTag("faqCardBackground");
        TextView answer = new TextView(context);
        answer.setTag("faqAnswerText");
        View plain = new View(context);
        card.addView(answer);
        row.addView(card);
        row.addView(plain);
        List<Object> tags = new ArrayList<>();
        // OptionListAdapter binding a row of ActivityFaq
        ThemeManager.getInstance().applyTheme(row, (theme, tag, view) -> {
            assertSame(night, theme);
            assertSame(tag, view.getTag());
            tags.add(tag);
            return true;
        });
        // Only the two tagged views reach the handler; the untagged row and the plain view do not.
        assertEquals(2, tags.size());
        assertTrue(tags.contains("faqCardBackground"));
        assertTrue(tags.contains("faqAnswerText"));
    }
}
