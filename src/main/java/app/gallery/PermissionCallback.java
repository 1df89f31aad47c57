package app.gallery;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import event.PermissionGrantedEvent;
import permission.PermissionManager;

/**
 * Result of the media permission request made from a page's grant panel. A grant is announced
 * with PermissionGrantedEvent, so the pages hide their panel; a denial is left to the host
 * activity, which receives the same result.
 */
public class PermissionCallback implements PermissionManager.PermissionCallbacks {

    @Override
    public void onPermissionsGranted(int requestCode, List perms) {
        EventBus.getDefault().post(new PermissionGrantedEvent());
    }

    @Override
    public void onPermissionsDenied(int requestCode, List perms) {
    }
}
