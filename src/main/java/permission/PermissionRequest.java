package permission;

import android.app.Activity;

/**
 * A runtime permission request: the activity that asks, the request code its result comes back
 * with, and the permissions.
 */
public final class PermissionRequest {
    private final Activity activity;
    private final int requestCode;
    private final String[] permissions;

    private PermissionRequest(Activity activity, int requestCode, String[] permissions) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.permissions = permissions.clone();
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

    public static final class Builder {
        private final Activity activity;
        private final int requestCode;
        private final String[] permissions;

        public Builder(Activity activity, int requestCode, String... permissions) {
            this.activity = activity;
            this.requestCode = requestCode;
            this.permissions = permissions;
        }

        public PermissionRequest build() {
            return new PermissionRequest(activity, requestCode, permissions);
        }
    }
}
