package dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.resources.ResourceIds3;

/**
 * Explains switching uninstall protection on or off; the confirm button hands itself to the
 * given listener, which applies the change.
 */
public class DeviceAdminDialog {

    private final AlertDialog dialog;

    public DeviceAdminDialog(Activity activity, boolean enable, View.OnClickListener listener) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle(ResourceIds3.device_admin_title)
                .setMessage(enable ? ResourceIds3.device_admin_enable_message : ResourceIds3.device_admin_disable_message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (d, which) ->
                        listener.onClick(((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)))
                .create();
    }

    public void show() {
        dialog.show();
    }
}
