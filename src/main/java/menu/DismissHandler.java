package menu;

import android.view.View;

/**
 * A popup that the screen holds on to: shown at an anchor, closed on back or on a touch
 * outside while it can be dismissed.
 */
public interface DismissHandler {

    void show(View anchor);

    boolean isShowing();

    boolean canDismiss();

    void onDismiss();
}
