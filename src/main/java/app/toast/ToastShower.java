/*
 * Turns a ToastBuilder into a shown Toast: a new TextView takes the style's text, colour, gravity
 * and padding, then the toast takes the builder's duration and position and is shown at once.
 */
package app.toast;

import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows a ToastBuilder as a toast whose view is a styled text, placed at its position.
 */
public final class ToastShower {

    private ToastShower() {
    }

    public static Toast show(ToastBuilder builder) {
        ToastStyle style = builder.style;
        TextView textView = new TextView(builder.context);
        textView.setText(builder.message);
        textView.setTextColor(style.textColor);
        textView.setGravity(style.gravity);
        textView.setPadding(style.paddingHorizontal, style.paddingVertical, style.paddingHorizontal, style.paddingVertical);
        // Without a background, the TextView keeps the one it has by default.
        if (style.background != null) {
            textView.setBackground(style.background);
        }
        // The Toast uses the application context, while the TextView is created with
        // builder.context.
        Toast toast = new Toast(builder.context.getApplicationContext());
        toast.setView(textView);
        toast.setDuration(builder.duration);
        // The x offset is always 0; only the position's vertical offset moves the toast away from
        // its gravity edge.
        toast.setGravity(builder.position.gravity, 0, builder.position.offset);
        toast.show();
        return toast;
    }
}
