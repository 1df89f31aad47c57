/*
 * Lets the user choose one of three sort orders, saved as index 0, 1 or 2 in SortSettings. The
 * index is read from settings when the dialog is constructed. Row clicks only change it and redraw
 * the checks. OK saves it, posts a SortChangeEvent and gives the listener the label for that index
 * before closing, and Cancel leaves settings unchanged.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import app.resources.ResourceIds2;
import app.resources.ResourceIdsLarge;

import settings.SortOrderLabels;
import settings.SortSettings;

import org.greenrobot.eventbus.EventBus;
import event.SortChangeEvent;

import com.prisario.gallery.module.theme.view.ColorImageView;

import app.gallery.ui.BaseDialog;

public class SortOrderDialog2 extends BaseDialog implements View.OnClickListener {

    public interface OnSelectListener {
        void onSelect(String label);
    }

    private final OnSelectListener listener;
    private ColorImageView firstOption;
    private ColorImageView secondOption;
    private ColorImageView thirdOption;
    /**
     * Loaded in the constructor, so the dialog opens on the saved order. The check views are only
     * found later, in createContentView.
     */
    private int selectedIndex;

    public SortOrderDialog2(Context context, OnSelectListener listener) {
        super(context);
        this.listener = listener;
        this.selectedIndex = SortSettings.getInstance().getSortOrder();
    }

    /**
     * The first row maps to 0, the second to 1 and the third to 2. Any other stored value leaves
     * all three unchecked.
     */
    private void updateSelection() {
        clearSelection();
        switch (this.selectedIndex) {
            case 1:
                this.secondOption.setSelected(true);
                break;
            case 2:
                this.thirdOption.setSelected(true);
                break;
            case 0:
                this.firstOption.setSelected(true);
                break;
        }
    }

    private void clearSelection() {
        this.firstOption.setSelected(false);
        this.secondOption.setSelected(false);
        this.thirdOption.setSelected(false);
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(this.hostContext).inflate(ResourceIdsLarge.dialog_sort_order2, null);
        contentView.findViewById(ResourceIds2.sort_first_layout).setOnClickListener(this);
        contentView.findViewById(ResourceIds2.sort_second_layout).setOnClickListener(this);
        contentView.findViewById(ResourceIds2.sort_third_layout).setOnClickListener(this);
        contentView.findViewById(ResourceIds2.dialog_ok).setOnClickListener(this);
        contentView.findViewById(ResourceIds2.dialog_cancel).setOnClickListener(this);
        this.firstOption = contentView.findViewById(ResourceIds2.sort_first_check);
        this.secondOption = contentView.findViewById(ResourceIds2.sort_second_check);
        this.thirdOption = contentView.findViewById(ResourceIds2.sort_third_check);
        // Needs the check views found just above, so it runs last here.
        updateSelection();
        return contentView;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == ResourceIds2.sort_first_layout) {
            this.selectedIndex = 0;
            updateSelection();
        } else if (viewId == ResourceIds2.sort_second_layout) {
            this.selectedIndex = 1;
            updateSelection();
        } else if (viewId == ResourceIds2.sort_third_layout) {
            this.selectedIndex = 2;
            updateSelection();
        } else if (viewId == ResourceIds2.dialog_ok) {
            // The order is saved before the event is posted, so subscribers that read SortSettings
            // afterwards see the new value. The event is posted even if the index did not change.
            SortSettings.getInstance().setSortOrder(this.selectedIndex);
            EventBus.getDefault().post(new SortChangeEvent());
            OnSelectListener listener = this.listener;
            if (listener != null) {
                // The label is looked up in SortOrderLabels.LABELS by selectedIndex, so that array
                // needs an entry for each index from 0 to 2. For example, choosing the third row
                // passes the string for LABELS[2].
                listener.onSelect(this.hostContext.getString(SortOrderLabels.LABELS[this.selectedIndex]));
            }
            dismiss();
        } else if (viewId == ResourceIds2.dialog_cancel) {
            dismiss();
        }
    }
}
