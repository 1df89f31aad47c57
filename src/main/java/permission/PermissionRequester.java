/*
 * Collects permission names and an optional rationale, then onResult asks PermissionManager for
 * them under one fixed request code, with a listener that forwards the granted and denied lists to
 * the callback. If a rationale is set and any missing permission is flagged by the system for a
 * rationale, that rationale runs first and its Runnable starts the request.
 */
package permission;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Asks for a list of permissions and reports which were granted and which were denied. The
 * activity hands its onRequestPermissionsResult to PermissionManager, which brings the result
 * back here.
 */
public final class PermissionRequester {
    /**
     * PermissionManager keeps one pending listener per request code, so a second request made
     * before the first result arrives takes this slot.
     */
    static final int REQUEST_CODE = 2020;

    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();
    private PermissionRationale rationale;

    public interface ResultCallback {
        void onResult(List<String> granted, List<String> denied);
    }

    private PermissionRequester(Activity activity) {
        this.activity = activity;
    }

    public static PermissionRequester with(Activity activity) {
        return new PermissionRequester(activity);
    }

    /**
     * Appends to the list, so repeated calls add up and duplicates are kept.
     */
    public PermissionRequester permissions(List<String> permissions) {
        this.permissions.addAll(permissions);
        return this;
    }

    public PermissionRequester rationale(PermissionRationale rationale) {
        this.rationale = rationale;
        return this;
    }

    /**
     * Starts the request; the callback gets the result.
     */
    public void onResult(ResultCallback callback) {
        // The permissions are copied at this point, so later calls to permissions() do not change
        // this request.
        String[] perms = permissions.toArray(new String[0]);
        PermissionManager.ResultListener listener = (requestCode, granted, denied) -> callback.onResult(granted, denied);
        List<String> asked = new ArrayList<>();
        for (String perm : perms) {
            // Only permissions that are not held and that the system flags for a rationale are
            // passed to the rationale.
            if (!PermissionManager.hasPermissions(activity, perm)
                    && ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                asked.add(perm);
            }
        }
        // With no rationale, or none flagged, the request goes straight out; if everything is
        // already held, PermissionManager reports the result at once.
        if (rationale != null && !asked.isEmpty()) {
            rationale.onRationale(activity, Collections.unmodifiableList(asked),
                    () -> PermissionManager.request(activity, REQUEST_CODE, perms, listener));
        } else {
            PermissionManager.request(activity, REQUEST_CODE, perms, listener);
        }
    }
}
