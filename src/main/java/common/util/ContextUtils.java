/*
 * Holds a static dialog helper that takes a Context and a callback of the nested Callback type.
 */
package common.util;

import android.content.Context;

public abstract class ContextUtils {

    public static void showDialog(Context context, Callback callback) {

    }

    public interface Callback {

    }
}
