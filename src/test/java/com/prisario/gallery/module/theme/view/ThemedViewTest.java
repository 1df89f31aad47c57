/*
 * Checks that themed views follow ThemeManager. A ColorImageView and a ColorTextView are attached
 * to an activity while the day theme is active. The image must be tinted with the theme color when
 * selected and with the secondary text color when not, and the text must take the text color.
 * After the night theme is applied the same views, untouched, must report the night values.
 */
package com.prisario.gallery.module.theme.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import androidx.core.widget.ImageViewCompat;

import com.lb.library.ContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import skin.GalleryThemeProvider;
import theme.Theme;
import theme.ThemeManager;

/**
 * A selected ColorImageView and a ColorTextView on screen take the colors of the theme in use,
 * and follow when another theme is applied.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemedViewTest {

    /**
     * Each test starts from a ThemeManager initialised with the gallery's theme provider and a
     * context holder pointing at the application.
     */
    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        ContextHolder.getInstance().init(context);
        ThemeManager.getInstance().init(new GalleryThemeProvider(), false);
    }

    @Test
    public void viewsTakeTheColorsOfTheAppliedTheme() {
        Theme day = ThemeManager.getInstance().getThemeSet().getDayTheme();
        Theme night = ThemeManager.getInstance().getThemeSet().getNightTheme();
        // If the two themes shared a text color, the switch below could pass without the views
        // updating.
        assertNotEquals(day.getTextColor(), night.getTextColor());
        ThemeManager.getInstance().setTheme(day);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ColorImageView check = new ColorImageView(activity);
        ColorTextView label = new ColorTextView(activity);
        LinearLayout root = new LinearLayout(activity);
        root.addView(check);
        root.addView(label);
        // The views are attached before any theme change, so the later switch reaches views
        // already on screen.
        activity.setContentView(root);
        check.setSelected(true);
        assertEquals(day.getThemeColor(), ImageViewCompat.getImageTintList(check).getDefaultColor());
        assertEquals(day.getTextColor(), label.getCurrentTextColor());

        // Only the theme changes here; the views themselves are not touched again.
        ThemeManager.getInstance().setTheme(night);
        assertEquals(night.getThemeColor(), ImageViewCompat.getImageTintList(check).getDefaultColor());
        assertEquals(night.getTextColor(), label.getCurrentTextColor());

        check.setSelected(false);
        // Deselecting switches the tint from the theme color to the secondary text color of the
        // theme in use.
        assertEquals(night.getSecondaryTextColor(), ImageViewCompat.getImageTintList(check).getDefaultColor());
    }
}
