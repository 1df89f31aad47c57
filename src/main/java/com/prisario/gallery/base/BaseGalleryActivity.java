/*
 * Shared base for gallery screens. Its static helpers inspect AlbumHelper.groups, treating a first
 * group with album id 100 specially, and start storage permission requests. loadGroups picks
 * between rescanning and reusing loaded groups. The class also tints the status bar shadow in
 * immersive mode and can suppress the closing animation on finish.
 */
package com.prisario.gallery.base;

import android.os.Build;
import android.view.View;

import storage.PermissionUtils;
import app.resources.R;
import app.resources.ResourceIds2;

import com.prisario.gallery.entity.GroupEntity;
import com.lb.library.CollectionUtils;

import permission.PermissionManager;
import permission.PermissionRequest;

import app.dialog.DialogHelper;

import java.util.List;

import callback.LifecycleHelper;

import app.gallery.AlbumHelper;

public abstract class BaseGalleryActivity extends BaseActivity {

    public static boolean hasAllGroup() {
        // True when at least one group exists and the first has album id 100. isOnlyAllGroup
        // differs only in requiring exactly one group.
        return CollectionUtils.size(AlbumHelper.groups) >= 1 && ((GroupEntity) AlbumHelper.groups.get(0)).getAlbumId() == 100;
    }

    /**
     * Returns true when a request was started and false when access is already held. On R and up
     * it asks for all-files access with code 2002; below R it asks for runtime permissions with
     * code 2000 and a dialog.
     */
    public static boolean requestStoragePermission(BaseActivity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (PermissionUtils.hasAllFilesAccess()) return false;
            PermissionUtils.requestAllFilesAccess(activity, 2002);
            return true;
        } else if (!PermissionManager.hasPermissions(activity, getRequiredPermissions())) {
            PermissionManager.requestPermissions(new PermissionRequest.Builder(activity, 2000, getRequiredPermissions())
                    .dialogBuilder(DialogHelper.createBuilder(activity))
                    .build());
            return true;
        }
        return false;
    }

    public void loadGroups(List entities, boolean forceReload, ActionCallback callback, LifecycleHelper... requestPermissions) {
// 若分组已加载，直接复用，跳过重复扫描
        if (forceReload || AlbumHelper.groups == null || AlbumHelper.groups.isEmpty() || isOnlyAllGroup()) {
            // Rescans when forced, when nothing is loaded, or when the id-100 group is the only
            // group. For example, groups = [id 100] still triggers a scan.
            addImagesToGroupByName(null, entities, false, callback, requestPermissions);
        } else {
            // Goes to the three-argument requestStoragePermission overload, not the static one
            // above.
            requestStoragePermission(entities, callback, requestPermissions);
        }
    }

    public boolean isOnlyAllGroup() {
        return CollectionUtils.size(AlbumHelper.groups) == 1 && ((GroupEntity) AlbumHelper.groups.get(0)).getAlbumId() == 100;
    }

    @Override
    public void runWithGroupCheck(List entities, ActionCallback callback, LifecycleHelper... types) {
        // Never forces a reload, so groups already loaded are reused.
        loadGroups(entities, false, callback, types);
    }

    @Override
    public void showImmersiveMode() {
        super.showImmersiveMode();
        View statusShadow = findViewById(ResourceIds2.status_bar_shadow);
        // Not every layout has the shadow view, hence the null check.
        if (statusShadow != null)
            statusShadow.setBackgroundColor(getResources().getColor(R.color.status_bar_color));
    }

    /**
     * Whether the screen closes with the system's closing animation; a screen turns it off before
     * deleting its last picture, so it closes at once when that picture is gone.
     */
    private boolean deleteAnimation = true;

    public void setDeleteAnimation(boolean enabled) {
        deleteAnimation = enabled;
    }

    @Override
    public void finish() {
        super.finish();
        // Passing (0, 0) after super.finish removes the system's closing transition.
        if (!deleteAnimation) {
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Whether a preview's bottom bar offers "move" in place of "edit"; screens that want it
     * override this.
     */
    protected boolean useMoveButton() {
        return false;
    }
}
