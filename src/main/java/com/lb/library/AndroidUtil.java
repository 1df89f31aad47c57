package com.lb.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Start-up and activity helpers of the base library.
 */
public class AndroidUtil {

    private AndroidUtil() {
    }

    /**
     * Start-up of the library: keeps the application context in {@link ContextHolder}. The numbers
     * belong to the reader of hidden strings, which is not part of this source, and are not read.
     */
    public static void init(Context context, int... keys) {
        ContextHolder.getInstance().init(context);
    }

    /**
     * Reads a hidden string. Hidden strings are not decoded in this source: the value comes back as
     * it was given.
     */
    public static String poll(Context context, String value) {
        return value;
    }

    /**
     * Opens the given activity. A context that is not an activity starts it in a new task.
     */
    public static void start(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Closes the activity unless it is already finishing.
     */
    public static void end(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
