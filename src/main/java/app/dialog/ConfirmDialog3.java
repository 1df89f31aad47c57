/*
 * Asks the user to confirm an action on a number of items. It picks one of four message strings by
 * whether there is more than one item and by the result of ImageActions.needsStoragePermission().
 * The constructor fixes the count and that flag before createContentView inflates the layout. The
 * positive button dismisses the dialog and then forwards the click to the caller's listener, if
 * one was given; the negative button only dismisses.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsLarge;

import app.gallery.ui.BaseDialog;

import app.common.ImageActions;

import java.util.List;

public class ConfirmDialog3 extends BaseDialog {

    private final int count;
    private final boolean canModify;
    private final View.OnClickListener clickListener;

    public ConfirmDialog3(Context context, List list, View.OnClickListener clickListener) {
        super(context);
        this.clickListener = clickListener;
        // list must be non-null; its size is read once here, so later changes to the list do not
        // alter the message.
        this.count = list.size();
        this.canModify = canModify(list);
    }

    public boolean canModify(List list) {
        // The delete action's own check: the wording says "for good" exactly when the items are
        // deleted rather than moved to the trash.
        return ImageActions.needsStoragePermission();
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(hostContext).inflate(ResourceIdsLarge.dialogConfirmCount, null);
        TextView messageView = (TextView) view.findViewById(ResourceIds2.messageText);
        // A count of 0 or 1 selects a singular string, but the count is still passed as the format
        // argument; e.g. 3 items with canModify true use confirmItemsDirect formatted with 3.
        boolean multiple = count > 1;
        if (canModify) {
            messageView.setText(hostContext.getString(multiple ? ResourceIds3.confirmItemsDirect : ResourceIds3.confirmItemDirect, count));
        } else {
            messageView.setText(hostContext.getString(multiple ? ResourceIds3.confirmItems : ResourceIds3.confirmItem, count));
        }
        view.findViewById(ResourceIds2.positiveButton).setOnClickListener(v -> {
            // The dialog is dismissed before the listener runs, and the view handed on is the
            // positive button itself.
            dismiss();
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        });
        view.findViewById(ResourceIds2.negativeButton).setOnClickListener(v -> dismiss());
        return view;
    }
}
