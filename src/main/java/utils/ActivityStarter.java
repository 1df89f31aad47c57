package utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

/**
 * Starts a screen from an intent; a context that is not an activity starts it in a new task. An
 * intent nothing can handle is reported as false instead of crashing the caller.
 */
public final class ActivityStarter {

    private ActivityStarter() {
    }

    public static boolean start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
