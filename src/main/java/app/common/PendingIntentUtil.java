package app.common;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * 用于创建服务 PendingIntent 的工具类。
 * 提供可兼容不同 Android API 版本的服务 PendingIntent 获取方式。
 * 静态工具类，不可被实例化或继承。
 */
public abstract class PendingIntentUtil {

    /**
     * 获取服务 PendingIntent。
     * 在 API 26 及以上版本中，PendingIntent 以前台服务的方式启动服务。
     *
     * @param context 用于创建 PendingIntent 的上下文
     * @param requestCode 区分 PendingIntent 的私有请求码
     * @param intent 用于启动服务的 Intent
     * @param flags 需应用于当前 PendingIntent 的标志位
     * @return 创建好的 PendingIntent
     */
    public static PendingIntent getServicePendingIntent(Context context, int requestCode, Intent intent, int flags) {
        // From API 26 the started service must call startForeground promptly. Flags pass through
        // unchanged, and from API 31 they must include FLAG_IMMUTABLE or FLAG_MUTABLE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return PendingIntent.getForegroundService(context, requestCode, intent, flags);
        }
        return PendingIntent.getService(context, requestCode, intent, flags);
    }
}
