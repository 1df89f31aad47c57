package permission;

import android.app.Activity;

import alert.AlertHelper;

/**
 * A runtime permission request: the activity that asks, the request code its result comes back
 * with, and the permissions.
 */
public final class PermissionRequest {
    private final Activity activity;
    private final int requestCode;
    private final String[] permissions;
    private final AlertHelper.Builder dialogParams;

    private PermissionRequest(Activity activity, int requestCode, String[] permissions, AlertHelper.Builder dialogParams) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.permissions = permissions.clone();
        this.dialogParams = dialogParams;
    }

    public Activity getActivity() {
        return activity;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String[] getPermissions() {
        return permissions.clone();
    }

    /**
     * The rationale dialog shown before asking again for permissions the user refused before;
     * null asks straight away.
     */
    public AlertHelper.Builder getDialogParams() {
        return dialogParams;
    }

    public static final class Builder {
        private final Activity activity;
        private final int requestCode;
        private final String[] permissions;
        private AlertHelper.Builder dialogParams;

        public Builder(Activity activity, int requestCode, String... permissions) {
            this.activity = activity;
            this.requestCode = requestCode;
            this.permissions = permissions;
        }

        /**
         * Sets the rationale dialog; its positive button goes on to the request, its negative
         * button reports the permissions as denied.
         */
        public Builder setDialogParams(AlertHelper.Builder dialogParams) {
            this.dialogParams = dialogParams;
            return this;
        }

        public Builder setDialogBuilder(AlertHelper.Builder dialogParams) {
            return setDialogParams(dialogParams);
        }

        public Builder dialogBuilder(AlertHelper.Builder dialogParams) {
            return setDialogParams(dialogParams);
        }

        public PermissionRequest build() {
            return new PermissionRequest(activity, requestCode, permissions, dialogParams);
        }
    }
}
