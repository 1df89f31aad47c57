/*
 * Shows a two-button confirmation dialog and reports the choice to an optional ConfirmListener
 * given at construction.
 */
package app.dialog;

import android.view.LayoutInflater;
import android.view.View;

import app.resources.ResourceIds2;
import app.resources.ResourceIdsLarge;

import com.prisario.gallery.base.BaseActivity;

import app.gallery.ui.BaseDialog;

public class ConfirmDialog2 extends BaseDialog {
    private final ConfirmListener listener;

    public ConfirmDialog2(BaseActivity activity, ConfirmListener listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(this.hostContext).inflate(ResourceIdsLarge.dialog_confirm2, null);
        // Each button dismisses first and then calls the listener, so the callback runs after the
        // dismiss request. A null listener makes both buttons only close the dialog.
        contentView.findViewById(ResourceIds2.positive_button).setOnClickListener(v -> {
            dismiss();
            if (this.listener != null) {
                this.listener.onPositive();
            }
        });
        contentView.findViewById(ResourceIds2.negative_button).setOnClickListener(v -> {
            dismiss();
            if (this.listener != null) {
                this.listener.onNegative();
            }
        });
        return contentView;
    }

    public interface ConfirmListener {
        void onPositive();
        void onNegative();
    }
}
