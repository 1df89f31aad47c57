/*
 * Shows a two-button confirmation dialog and makes itself the click listener for both buttons.
 * onClick passes each tap to the ActionCallback and closes the dialog only when the callback
 * returns true, so the callback decides whether the dialog stays open.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import callback.ActionCallback;
import app.resources.ResourceIdsLarge;
import app.resources.ResourceIds2;
import theme.ThemeManager;

import app.gallery.ui.BaseDialog;

import com.prisario.gallery.module.theme.view.ColorLinearLayout;

public class ConfirmDialog extends BaseDialog implements View.OnClickListener {

    /**
     * May be null. In that case taps on either button do nothing and the dialog stays open.
     */
    private final ActionCallback listener;

    public ConfirmDialog(Context context, ActionCallback listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(hostContext).inflate(ResourceIdsLarge.dialog_confirm, null);
        view.findViewById(ResourceIds2.action_secondary).setOnClickListener(this);
        view.findViewById(ResourceIds2.action_primary).setOnClickListener(this);
        ColorLinearLayout option1 = view.findViewById(ResourceIds2.action_secondary_layout);
        ColorLinearLayout option2 = view.findViewById(ResourceIds2.action_primary_layout);
        // In a dark theme, color tinting is switched off on both button layouts.
        if (ThemeManager.getInstance().getTheme().isDarkTheme()) {
            option1.setColorEnabled(false);
            option2.setColorEnabled(false);
        }
        return view;
    }

    public void onClick(View view) {
        if (this.listener != null) {
            boolean dismiss = false;
            if (view.getId() == ResourceIds2.action_primary) {
                dismiss = this.listener.onPrimaryAction();
            } else {
                dismiss = this.listener.onSecondaryAction();
            }
            if (dismiss) {
                dismiss();
            }
        }
    }
}
