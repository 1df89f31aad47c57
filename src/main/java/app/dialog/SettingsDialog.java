/*
 * Asks the user to go to the system settings. The positive button dismisses the dialog and tries
 * SettingsLauncher.openPermissionSettings, falling back to the general settings screen; the
 * negative button only dismisses.
 */
package app.dialog;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.resources.ResourceIds2;
import app.resources.ResourceIdsLarge;

import com.prisario.gallery.base.BaseActivity;

import app.gallery.ui.BaseDialog;

import app.common.SettingsLauncher;

public class SettingsDialog extends BaseDialog {

    public SettingsDialog(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(hostContext).inflate(ResourceIdsLarge.dialogOpenSettings, null);
        View confirmView = (TextView) view.findViewById(ResourceIds2.positiveButton);
        View cancelView = (TextView) view.findViewById(ResourceIds2.negativeButton);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                try {
                    // hostContext must be an AppCompatActivity for this cast; a ClassCastException
                    // lands in the catch below like any other failure.
                    SettingsLauncher.openPermissionSettings((AppCompatActivity) hostContext);
                } catch (Exception ignored) {
                    // Fall back to the general system settings screen
                    try {
                        ((BaseActivity) hostContext).startActivityForResult(new Intent("android.settings.SETTINGS"), 2008);
                    } catch (Exception inner) {
                        // The fallback casts hostContext to BaseActivity and starts for result
                        // with request code 2008; if that also fails, only the stack trace is
                        // printed.
                        inner.printStackTrace();
                    }
                }
            }
        });
        cancelView.setOnClickListener(v -> dismiss());
        return view;
    }
}
