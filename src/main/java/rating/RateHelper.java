package rating;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import app.resources.ResourceIds3;
import util.ToastUtil;
import utils.ActivityStarter;

/**
 * Asks the user to rate the app and opens its page in the app store.
 */
public final class RateHelper {

    private RateHelper() {
    }

    public static void showRateDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(ResourceIds3.rate_title)
                .setMessage(ResourceIds3.rate_message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(ResourceIds3.rate_now, (d, which) -> openStorePage(activity))
                .show();
    }

    /**
     * The app's page in the store app; a toast when no store is installed.
     */
    public static void openStorePage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        if (!ActivityStarter.start(activity, intent)) {
            ToastUtil.show(activity, ResourceIds3.no_store_app);
        }
    }
}
