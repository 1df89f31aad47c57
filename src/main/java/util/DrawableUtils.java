/*
 * Builds rounded-rectangle GradientDrawables in code and combines them. createRoundDrawable is the
 * base shape that the selector, stroke and progress builders each start from. Every alias method
 * passes its arguments unchanged to createRoundDrawable or createSelector, so editing a base
 * method changes its aliases too.
 */
package util;

import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;

/**
 * Rounded shapes and pressed-state selectors built in code.
 */
public final class DrawableUtils {

    private DrawableUtils() {
    }

    /**
     * A rounded rectangle filled with color.
     */
    public static GradientDrawable createRoundDrawable(float radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // A single radius rounds all four corners alike.
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }

    public static GradientDrawable createRoundedDrawable(float radius, int color) {
        return createRoundDrawable(radius, color);
    }

    /**
     * Rounded rectangles: pressedColor while pressed, normalColor otherwise.
     */
    public static StateListDrawable createSelector(int normalColor, int pressedColor, float radius) {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed}, createRoundDrawable(radius, pressedColor));
        // The empty state set matches any state, so it must come after the pressed entry.
        // StateListDrawable uses the first entry that matches, so with this one first the pressed
        // color would never show.
        selector.addState(new int[]{}, createRoundDrawable(radius, normalColor));
        return selector;
    }

    public static StateListDrawable createRoundedDrawable(int normalColor, int pressedColor, float radius) {
        return createSelector(normalColor, pressedColor, radius);
    }

    public static StateListDrawable createStateDrawable(int normalColor, int pressedColor, float radius) {
        return createSelector(normalColor, pressedColor, radius);
    }

    /**
     * A rounded rectangle filled with fillColor and outlined strokeWidth pixels wide.
     */
    public static GradientDrawable createStrokeDrawable(float radius, int strokeWidth, int strokeColor, int fillColor) {
        GradientDrawable drawable = createRoundDrawable(radius, fillColor);
        // The outline is set on the same drawable as the fill, so both share one corner radius.
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    /**
     * A progress bar drawable: the track in backgroundColor and the filled part in
     * progressColor, both with corner radius.
     */
    public static Drawable createProgressDrawable(int backgroundColor, int progressColor, int radius) {
        Drawable track = createRoundDrawable(radius, backgroundColor);
        // A horizontal ClipDrawable with START gravity shows the left part of the fill in
        // proportion to its level, from 0 to 10000. For example, level 5000 shows the left half.
        Drawable progress = new ClipDrawable(createRoundDrawable(radius, progressColor), Gravity.START, ClipDrawable.HORIZONTAL);
        LayerDrawable layers = new LayerDrawable(new Drawable[]{track, progress});
        // ProgressBar finds the layers by these ids: it sets the level of the progress layer from
        // its progress, and draws the background layer whole.
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        return layers;
    }
}
