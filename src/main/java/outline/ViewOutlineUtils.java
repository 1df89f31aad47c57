/*
 * Clips a view's drawing to a rounded rectangle the size of the view, with the given corner
 * radius. clipToRoundRect does the work.
 */
package outline;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Clips a view to a rounded rectangle through its outline. All the names do the same.
 */
public final class ViewOutlineUtils {

    private ViewOutlineUtils() {
    }

    public static void clipToRoundRect(View view, final float radius) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                // The size is read each time the outline is computed, so the rounding follows
                // later size changes of the view.
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        // Without this the outline only shapes the shadow and does not clip the content.
        view.setClipToOutline(true);
    }

    public static void clipRoundCorner(View view, float radius) {
        clipToRoundRect(view, radius);
    }

    public static void setRoundRect(View view, float radius) {
        clipToRoundRect(view, radius);
    }

    public static void setRoundedOutline(View view, float radius) {
        clipToRoundRect(view, radius);
    }

    public static void setRoundOutline(View view, float radius) {
        clipToRoundRect(view, radius);
    }

    public static void setClipRounded(View view, float radius) {
        clipToRoundRect(view, radius);
    }
}
