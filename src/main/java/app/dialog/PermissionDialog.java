/*
 * Asks the user before the runtime permission request. Allow closes the dialog and requests
 * BaseActivity.getRequiredPermissions() with request code 2000; Deny only closes it.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.app.ActivityCompat;

import app.resources.ResourceIds2;
import app.resources.ResourceIdsLarge;

import com.prisario.gallery.base.BaseActivity;

import app.gallery.ui.BaseDialog;

/**
 * 权限申请弹窗
 */
public class PermissionDialog extends BaseDialog {
    public PermissionDialog(Context context) {
        super(context);
    }

    @Override
    protected View createContentView() {
        View customView = LayoutInflater.from(hostContext).inflate(ResourceIdsLarge.dialog_permission, null);

        customView.findViewById(ResourceIds2.permission_allow).setOnClickListener(v -> {
            dismiss();
            // hostContext must be an Activity for this cast. The result arrives in that activity's
            // onRequestPermissionsResult with code 2000.
            ActivityCompat.requestPermissions((Activity)hostContext, BaseActivity.getRequiredPermissions(), 2000);
        });

        customView.findViewById(ResourceIds2.permission_deny).setOnClickListener(v -> dismiss());

        return customView;
    }
}
