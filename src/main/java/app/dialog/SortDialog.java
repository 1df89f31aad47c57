/*
 * Lets the user pick a sort key (1 name, 2 date, 3 size) and toggle an apply-to-all flag.
 * createContentView loads both values from AppSettings. Row clicks change only selectedSort and
 * the check icon's selected state, and updateSelection mirrors selectedSort onto the three icons.
 * Confirm writes both values back and reports them to the listener; cancel closes without saving.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.AppSettings;
import app.gallery.ui.BaseDialog;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsLarge;

import sort.SortListener;

public class SortDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Static, so it is shared by every SortDialog and by any caller of isFastDoubleClick.
     */
    private static long lastClickTime;
    /**
     * A mode of 1 hides the apply-to-all row; any other value shows it.
     */
    private final int mode;
    private final String title;
    private SortListener listener;
    /**
     * Holds 1, 2 or 3 as set by the row clicks, or whatever value AppSettings held when the dialog
     * was built.
     */
    private int selectedSort;
    private ImageView checkIcon;
    private ImageView sortByNameIcon;
    private ImageView sortByDateIcon;
    private ImageView sortBySizeIcon;

    public SortDialog(Context context, String sheetTitle, int mode, SortListener listener) {
        super(context);
        this.title = sheetTitle;
        this.mode = mode;
        this.listener = listener;

    }

    private void updateSelection() {
        // All three icons are cleared first so at most one ends up selected. A stored value
        // outside 1 to 3 leaves none selected.
        sortByNameIcon.setSelected(false);
        sortByDateIcon.setSelected(false);
        sortBySizeIcon.setSelected(false);
        switch (selectedSort) {
            case 2:
                sortByDateIcon.setSelected(true);
                break;
            case 1:
                sortByNameIcon.setSelected(true);
                break;
            case 3:
                sortBySizeIcon.setSelected(true);
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The result is ignored; the call only records the close time when more than 1000 ms have
        // passed since the last recorded time.
        isFastDoubleClick();
    }

    @Override
    protected android.view.View createContentView() {
        // The title is the sheet title, a space, then the sort label.
        android.view.View mainView = LayoutInflater.from(hostContext).inflate(ResourceIdsLarge.sortDialog, null);
        ((TextView) mainView.findViewById(ResourceIds2.dialogTitle)).setText(title + " " + hostContext.getString(ResourceIds3.sortLabel));
        mainView.findViewById(ResourceIds2.sortByNameItem).setOnClickListener(this);
        mainView.findViewById(ResourceIds2.sortByDateItem).setOnClickListener(this);
        mainView.findViewById(ResourceIds2.sortBySizeItem).setOnClickListener(this);
        mainView.findViewById(ResourceIds2.applyToAllItem).setOnClickListener(this);
        mainView.findViewById(ResourceIds2.dialogConfirm).setOnClickListener(this);
        mainView.findViewById(ResourceIds2.dialogCancel).setOnClickListener(this);
        mainView.findViewById(ResourceIds2.applyToAllItem).setVisibility(mode == 1 ? android.view.View.GONE : android.view.View.VISIBLE);
        sortByNameIcon = mainView.findViewById(ResourceIds2.sortByNameIcon);
        sortByDateIcon = mainView.findViewById(ResourceIds2.sortByDateIcon);
        sortBySizeIcon = mainView.findViewById(ResourceIds2.sortBySizeIcon);
        checkIcon = mainView.findViewById(ResourceIds2.applyToAllIcon);
        // The initial selection comes from getMoveCopyDefaultSelect, which is the same setting
        // confirm writes back.
        selectedSort = AppSettings.getInstance().getMoveCopyDefaultSelect();
        checkIcon.setSelected(AppSettings.getInstance().isApplyToAllCheck());
        // The icon fields are assigned above; updateSelection would fail on null fields if called
        // before them.
        updateSelection();
        return mainView;
    }

    @Override
    public void onClick(android.view.View v) {
        int id = v.getId();
        if (id == ResourceIds2.sortByNameItem) {
            selectedSort = 1;
            updateSelection();
        } else if (id == ResourceIds2.sortByDateItem) {
            selectedSort = 2;
            updateSelection();
        } else if (id == ResourceIds2.sortBySizeItem) {
            selectedSort = 3;
            updateSelection();
        } else if (id == ResourceIds2.applyToAllItem) {
            checkIcon.setSelected(!checkIcon.isSelected());
        } else if (id == ResourceIds2.dialogConfirm) {
            // The dialog always closes, but settings are saved and reported only when a listener
            // exists. With a null listener the choice is discarded.
            dismiss();
            if (listener != null) {
                AppSettings.getInstance().setApplyToAllCheck(checkIcon.isSelected());
                AppSettings.getInstance().setMoveCopyDefaultSelect(selectedSort);
                // The listener receives the same two values that were just saved.
                listener.onSortSelected(selectedSort, checkIcon.isSelected());
            }
        } else if (id == ResourceIds2.dialogCancel) {
            dismiss();
        }
    }

    /**
     * Returns true when less than 1000 ms have passed since the recorded time, without updating
     * it. Otherwise it records now and returns false. For example, with 5000 recorded, a call at
     * 5600 returns true and keeps 5000; a call at 6200 returns false and records 6200. Math.abs
     * also treats a clock that moved back by less than a second as a fast click.
     */
    public static boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        if (Math.abs(now - lastClickTime) < 1000) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
