package alert;

import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the alert dialogs that are showing, so that a button of one can close them all.
 */
public final class AlertManager {
    private static final List<Dialog> SHOWING = new ArrayList<>();

    private AlertManager() {
    }

    static void add(Dialog dialog) {
        if (!SHOWING.contains(dialog)) {
            SHOWING.add(dialog);
        }
    }

    static void remove(Dialog dialog) {
        SHOWING.remove(dialog);
    }

    /**
     * Closes every alert that is showing.
     */
    public static void dismissAll() {
        List<Dialog> dialogs = new ArrayList<>(SHOWING);
        SHOWING.clear();
        for (Dialog dialog : dialogs) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
