/*
 * Two-button prompt. The left button dismisses and then opens SettingActivity with the host
 * context; the right button only dismisses. The constructor is protected, so outside this package
 * and its subclasses the dialog is built through DialogHelper.showSettingDialog.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import app.gallery.ui.BaseDialog;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsLarge;

import com.prisario.gallery.activity.SettingActivity;

public class SettingDialog extends BaseDialog {
    protected SettingDialog(Context context) {
        super(context);
    }

    @Override
    protected View createContentView() {
        View setView = LayoutInflater.from(hostContext).inflate(ResourceIdsLarge.dialogSetting, null);
        setView.findViewById(ResourceIds2.dialogButtonLeft).setOnClickListener(v -> {
            // Dismiss runs before the activity start.
            dismiss();
            SettingActivity.start(hostContext);
        });

        setView.findViewById(ResourceIds2.dialogButtonRight).setOnClickListener(view -> dismiss());

        return setView;
    }
}
