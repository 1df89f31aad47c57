/*
 * Two-button dialog built from an inflated layout. Confirm closes the dialog and then passes the
 * clicked view to the caller's listener, if one was given; cancel only closes it.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import app.gallery.ui.BaseDialog;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsLarge;

public class ActionDialog extends BaseDialog {
    private final View.OnClickListener listener;

    public ActionDialog(Context context, View.OnClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(hostContext).inflate(ResourceIdsLarge.dialogAction, null);
        contentView.findViewById(ResourceIds2.dialogConfirm).setOnClickListener(v -> {
            // Dismiss runs before the listener, so anything the listener shows appears after this
            // dialog is already closing. A null listener is allowed and makes confirm behave like
            // cancel.
            dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });

        contentView.findViewById(ResourceIds2.dialogCancel).setOnClickListener(v -> dismiss());
        return contentView;
    }

}
