package util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Registers broadcast receivers; from Android 13 on, a receiver of system broadcasts is registered
 * as exported and one of the app's own broadcasts as not exported.
 */
public final class ReceiverUtil {

    private ReceiverUtil() {
    }

    public static void register(Context context, BroadcastReceiver receiver, IntentFilter filter, boolean exported) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, exported ? Context.RECEIVER_EXPORTED : Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}
