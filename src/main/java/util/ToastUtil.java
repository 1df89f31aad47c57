/*
 * All overloads funnel into show(Context, CharSequence, int). That method skips null contexts and
 * empty text and builds the toast through MainHandler's executor.
 */
package util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Plain toasts. Every show method takes either a string resource id or the text itself; the
 * several names are the ones the screens use. A call off the main thread is posted to it.
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    public static void show(Context context, int resId, int duration) {
        if (context == null) {
            return;
        }
        // getString throws Resources.NotFoundException for an unknown id; the string is resolved
        // on the calling thread, before any posting.
        show(context, context.getString(resId), duration);
    }

    public static void show(Context context, CharSequence text, int duration) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // The application context outlives any activity, so a posted toast does not keep a
        // finished screen alive.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The lambda captures text itself, so a mutable CharSequence changed before a posted toast
        // runs shows the changed text.
        MainHandler.getInstance().execute(() -> Toast.makeText(appContext, text, duration).show());
    }

    public static void show(Context context, int resId) {
        // LENGTH_SHORT is the duration for every overload that takes none.
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, int resId) {
        show(context, resId, Toast.LENGTH_LONG);
    }

    public static void showLong(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    public static void showText(Context context, CharSequence text) {
        show(context, text);
    }

    /**
     * Unlike the other aliases, this one passes the caller's duration through.
     */
    public static void showText(Context context, int resId, int duration) {
        show(context, resId, duration);
    }

    public static void showTextRes(Context context, int resId) {
        show(context, resId);
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showToast(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showRes(Context context, int resId) {
        show(context, resId);
    }

    public static void showResource(Context context, int resId) {
        show(context, resId);
    }

    public static void showMessage(Context context, int resId) {
        show(context, resId);
    }

    public static void showMessage(Context context, CharSequence text) {
        show(context, text);
    }
}
