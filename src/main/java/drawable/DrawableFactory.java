package drawable;

import android.graphics.drawable.GradientDrawable;

/**
 * Solid shapes for sheet and dialog backgrounds.
 */
public final class DrawableFactory {

    private DrawableFactory() {
    }

    /**
     * A rectangle of the colour with per-corner radii: four (x, y) pairs from the top-left corner,
     * clockwise.
     */
    public static GradientDrawable createRoundedDrawable(int color, float[] radii) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadii(radii);
        return drawable;
    }
}
