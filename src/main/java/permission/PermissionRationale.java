package permission;

import android.app.Activity;

import java.util.List;

/**
 * Asked before a request when the system reports that the user refused some of the permissions
 * before. This one goes straight on to the request; the system prompt tells what is asked.
 */
public class PermissionRationale {

    public void onRationale(Activity activity, List<String> permissions, Runnable request) {
        request.run();
    }
}
