package helper;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;

/**
 * Keeps when the user last touched a screen, from the process start on, so the privacy lock can
 * tell how long the app has been left untouched.
 */
public final class PrivacyHelper {

    private static Context appContext;
    private static long lastTouchTime;

    private PrivacyHelper() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        lastTouchTime = SystemClock.elapsedRealtime();
    }

    public static void handleTouch(Activity activity, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Milliseconds since the last touch, or since init when nothing was touched yet.
     */
    public static long getIdleTime() {
        return SystemClock.elapsedRealtime() - lastTouchTime;
    }

    public static boolean isInitialized() {
        return appContext != null;
    }
}
