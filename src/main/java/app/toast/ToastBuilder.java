/*
 * Collects one toast's settings through setters that each return the builder for chaining;
 * ToastShower reads these package-private fields directly, and nothing here copies or checks them.
 */
package app.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * The message, duration, style and position of one styled toast; ToastShower shows it.
 */
public class ToastBuilder {
    final Context context;
    CharSequence message;
    int duration = Toast.LENGTH_SHORT;
    /**
     * These defaults let a builder be shown with only a message set; setStyle and setPosition swap
     * in whole new objects rather than merging into these.
     */
    ToastStyle style = new ToastStyle();
    ToastPosition position = new ToastPosition();

    public ToastBuilder(Context context) {
        this.context = context;
    }

    public ToastBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public ToastBuilder setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public ToastBuilder setStyle(ToastStyle style) {
        this.style = style;
        return this;
    }

    public ToastBuilder setPosition(ToastPosition position) {
        this.position = position;
        return this;
    }
}
