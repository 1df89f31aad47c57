/*
 * Shows a count message with a checkbox and reports the checkbox state when OK is pressed. The
 * message string is chosen by count, singular or plural, and by checkbox state, plain or checked,
 * and it is rebuilt on every checkbox tap.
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

import com.prisario.gallery.module.theme.view.ColorImageView;

public class ItemCountDialog extends BaseDialog {

    private final int count;
    private final String label;
    private final OnToggleListener listener;

    public ItemCountDialog(Context context, int count, String label, OnToggleListener listener) {
        super(context);
        this.count = count;
        this.label = label;
        this.listener = listener;
    }

    protected View createContentView() {
        View inflate = LayoutInflater.from(this.hostContext).inflate(ResourceIdsLarge.dialog_item_count, null);
        TextView count = inflate.findViewById(ResourceIds2.message_text);
        ((TextView) inflate.findViewById(ResourceIds2.title_text)).setText(this.hostContext.getString(ResourceIds3.item_count_title));
        // Counts above 1 use the plural string, while 0 and 1 use the singular one. Both strings
        // get the count and the label as format arguments, so a count of 3 fills the plural
        // message with 3 and the label.
        count.setText(this.hostContext.getString(this.count > 1 ? ResourceIds3.item_count_message_plural : ResourceIds3.item_count_message, this.count, label));
        ColorImageView imageView = inflate.findViewById(ResourceIds2.check_box);
        // The box starts unselected and unhighlighted, which matches the plain message set just
        // above.
        imageView.setHighlight(false);
        imageView.setOnClickListener(c -> {
            // isSelected holds the state before this tap. A true value means the box is being
            // unchecked, so the plain message comes back.
            boolean isSelected = imageView.isSelected();
            imageView.setSelected(!isSelected);
            imageView.setHighlight(!isSelected);
            if (isSelected) {
                count.setText(this.hostContext.getString(this.count > 1 ? ResourceIds3.item_count_message_plural : ResourceIds3.item_count_message, this.count, label));
            } else {
                count.setText(this.hostContext.getString(this.count > 1 ? ResourceIds3.item_count_checked_message_plural : ResourceIds3.item_count_checked_message, this.count, label));
            }
        });
        inflate.findViewById(ResourceIds2.dialog_ok).setOnClickListener(c -> {
            // The dialog is dismissed before the listener runs, and the checkbox state is still
            // read from the view afterwards. The close button dismisses without calling the
            // listener at all.
            dismiss();
            if (this.listener != null) {
                this.listener.onToggle(imageView.isSelected());
            }
        });
        inflate.findViewById(ResourceIds2.dialog_close).setOnClickListener(c -> dismiss());
        return inflate;
    }

    public interface OnToggleListener {

        void onToggle(boolean isChecked);
    }
}
