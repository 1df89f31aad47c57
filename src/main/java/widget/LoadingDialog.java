package widget;

import android.app.Activity;
import android.app.Dialog;

import app.dialog.DialogHelper;

/**
 * The one loading dialog shown while a screen waits on work: {@link #show} puts it over an
 * activity, {@link #hide} closes it from any thread.
 */
public final class LoadingDialog {

    private static Dialog current;

    private LoadingDialog() {
    }

    public static synchronized void show(Activity activity) {
        hide();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        current = DialogHelper.showProgressDialog(activity);
    }

    public static synchronized void hide() {
        Dialog dialog = current;
        current = null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
