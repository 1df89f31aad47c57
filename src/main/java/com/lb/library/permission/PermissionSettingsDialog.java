/*
 * Builds, through its Builder, a dialog that sends the user to this app's system details page,
 * where a refused permission can be granted. The builder's dialog parameters are used when given;
 * otherwise default ones are created for the activity. show() then sets the positive action and
 * displays the dialog. The outcome comes back to the activity's onActivityResult with the
 * builder's request code, which is 0 when none was set.
 */
package com.lb.library.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import alert.AlertHelper;
import alert.AlertManager;

/**
 * Tells that a permission was refused for good and offers the app's system settings page, where
 * it can be granted. The settings page is opened for a result with the request code.
 */
public class PermissionSettingsDialog {
    private final Activity activity;
    private final AlertHelper.Builder params;
    private final int requestCode;

    private PermissionSettingsDialog(Builder builder) {
        activity = builder.activity;
        params = builder.params != null ? builder.params : AlertHelper.Builder.create(builder.activity, true);
        requestCode = builder.requestCode;
    }

    public void show() {
        // This replaces any positive listener that was already set on the supplied parameters.
        params.positiveListener = (dialog, which) -> {
            // Every open alert is dismissed before the settings page is opened.
            AlertManager.dismissAll();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(intent, requestCode);
        };
        AlertHelper.show(activity, params);
    }

    public static class Builder {
        private final Activity activity;
        private AlertHelper.Builder params;
        private int requestCode;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setDialogParams(AlertHelper.Builder params) {
            this.params = params;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public PermissionSettingsDialog build() {
            return new PermissionSettingsDialog(this);
        }
    }
}
