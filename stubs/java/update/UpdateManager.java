package update;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import app.resources.ResourceIds3;
import rating.RateHelper;
import util.ToastUtil;

/**
 * Stand-in for the maker's update checker, which asks the update server (the app store) for the
 * latest published version and is not here. The latest version code comes from the system
 * property "update.latest.version" (set by a test or the start command in place of the server);
 * without it no newer version is known. Whether update notifications are wanted is kept in the
 * app's preferences.
 */
public final class UpdateManager {

    /**
     * The answer of one check.
     */
    public static final class Result {
        private final long installedVersion;
        private final long latestVersion;

        Result(long installedVersion, long latestVersion) {
            this.installedVersion = installedVersion;
            this.latestVersion = latestVersion;
        }

        public boolean hasNewVersion() {
            return latestVersion > installedVersion;
        }

        public long getLatestVersion() {
            return latestVersion;
        }
    }

    public interface Callback {
        void onResult(Result result);
    }

    private static final UpdateManager INSTANCE = new UpdateManager();
    private static final String PREFS = "update_manager";
    private static final String KEY_NOTIFICATION = "notification_enabled";

    private SharedPreferences prefs;

    private UpdateManager() {
    }

    public static UpdateManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs(Context context) {
        if (prefs == null) {
            prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    private SharedPreferences prefs() {
        return prefs(com.lb.library.ContextHolder.getInstance().getContext());
    }

    public boolean isNotificationEnabled() {
        return prefs().getBoolean(KEY_NOTIFICATION, true);
    }

    public void setNotificationEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_NOTIFICATION, enabled).apply();
    }

    public Result check(Context context) {
        long installed = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            installed = Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        long latest = 0;
        try {
            latest = Long.parseLong(System.getProperty("update.latest.version", "0"));
        } catch (NumberFormatException ignored) {
        }
        return new Result(installed, latest);
    }

    public void checkUpdate(Activity activity, Callback callback) {
        Result result = check(activity);
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * The user's own check: the store page when a newer version exists, else a toast.
     */
    public void checkUpdateManually(Activity activity) {
        if (check(activity).hasNewVersion()) {
            RateHelper.openStorePage(activity);
        } else {
            ToastUtil.show(activity, ResourceIds3.update_latest);
        }
    }
}
