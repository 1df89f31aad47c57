package permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import alert.AlertHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks and requests runtime permissions. A request goes to the system through the activity;
 * the activity hands its onRequestPermissionsResult to {@link #onRequestPermissionsResult}, which
 * reports the granted and the denied permissions to the callbacks passed there and to the
 * callback the request was made with.
 */
public class PermissionManager {
    private static final PermissionManager INSTANCE = new PermissionManager();
    // Callbacks of requests still waiting for their result, by request code.
    private static final SparseArray<ResultListener> pending = new SparseArray<>();

    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List perms);

        void onPermissionsDenied(int requestCode, List perms);
    }

    interface ResultListener {
        void onResult(int requestCode, List<String> granted, List<String> denied);
    }

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    public static boolean hasPermissions(Context context, String... perms) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the group of permissions (see {@link PermissionGroup}) is held.
     */
    public static boolean hasPermission(Context context, int group) {
        return PermissionGroup.of(group).isGranted(context);
    }

    public static boolean needsRequest(Context context, int group) {
        return !hasPermission(context, group);
    }

    /**
     * Requests the group; the result reaches the callback.
     */
    public static void request(Activity activity, int requestCode, int group, PermissionCallbacks callback) {
        request(activity, requestCode, PermissionGroup.of(group).getPermissions(), wrap(callback));
    }

    public static void requestPermission(Activity activity, int requestCode, int group, PermissionCallbacks callback) {
        request(activity, requestCode, group, callback);
    }

    /**
     * Requests the permissions; the result reaches the activity's own callbacks.
     */
    public static void requestPermissions(PermissionRequest request) {
        Activity activity = request.getActivity();
        String[] perms = request.getPermissions();
        AlertHelper.Builder params = request.getDialogParams();
        if (params != null && shouldShowRationale(activity, perms)) {
            // The user refused before: the rationale comes first. Its positive button asks, its
            // negative button reports every permission as denied to the activity.
            params.positiveListener = (dialog, which) -> {
                dialog.dismiss();
                request(activity, request.getRequestCode(), perms, null);
            };
            params.negativeListener = (dialog, which) -> {
                dialog.dismiss();
                onRequestPermissionsResult(request.getRequestCode(), perms, new int[0], activity);
            };
            AlertHelper.show(activity, params);
            return;
        }
        request(activity, request.getRequestCode(), perms, null);
    }

    private static boolean shouldShowRationale(Activity activity, String[] perms) {
        for (String perm : perms) {
            if (!hasPermissions(activity, perm) && ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                return true;
            }
        }
        return false;
    }

    static void request(Activity activity, int requestCode, String[] perms, ResultListener listener) {
        if (hasPermissions(activity, perms)) {
            // Nothing to ask: the result is delivered at once, as the system would.
            int[] results = new int[perms.length];
            if (listener != null) {
                pending.put(requestCode, listener);
            }
            onRequestPermissionsResult(requestCode, perms, results, activity);
            return;
        }
        if (listener != null) {
            pending.put(requestCode, listener);
        }
        ActivityCompat.requestPermissions(activity, perms, requestCode);
    }

    /**
     * Reports the result to each receiver that is a {@link PermissionCallbacks}, and to the
     * callback the request was made with.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallbacks) {
                wrap((PermissionCallbacks) receiver).onResult(requestCode, granted, denied);
            }
        }
        ResultListener listener = pending.get(requestCode);
        if (listener != null) {
            pending.remove(requestCode);
            listener.onResult(requestCode, granted, denied);
        }
    }

    private static ResultListener wrap(PermissionCallbacks callbacks) {
        if (callbacks == null) {
            return null;
        }
        return (requestCode, granted, denied) -> {
            if (!granted.isEmpty()) {
                callbacks.onPermissionsGranted(requestCode, granted);
            }
            if (!denied.isEmpty()) {
                callbacks.onPermissionsDenied(requestCode, denied);
            }
        };
    }

    /**
     * Asks for the group: the overlay permission on its settings screen, runtime permissions
     * through the system prompt (request code = the group's flags). Returns false when the
     * settings screen could not be opened.
     */
    public boolean request(Activity activity, PermissionGroup group) {
        if ((group.getFlags() & PermissionGroup.OVERLAY) != 0 && !PermissionUtil.hasPermission(activity)) {
            return PermissionUtil.requestPermission(activity);
        }
        String[] perms = group.getPermissions();
        if (perms.length > 0 && !hasPermissions(activity, perms)) {
            ActivityCompat.requestPermissions(activity, perms, group.getFlags());
        }
        return true;
    }
}
