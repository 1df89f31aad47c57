/*
 * Lets the user pick a grid count from 2 to 6 and saves it to GridSettings only on OK. The mode
 * passed in decides which setting is edited. Mode 0 reads getValidMode and writes setMode, and
 * also updates the list-view flag in AppSettings and posts an event. Any other mode edits the
 * column count and hides the six-column row. selectedCount is the only choice state: option clicks
 * change it and redraw the check marks through updateSelection, and Cancel dismisses without
 * saving.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsLarge;

import app.gallery.GridSettings;

import app.common.AppSettings;

import app.gallery.ui.BaseDialog;

import theme.ThemeManager;

import org.greenrobot.eventbus.EventBus;
import event.LockPrivateEvent2;

public class GridCountDialog extends BaseDialog implements View.OnClickListener {
    private final int mode;
    private ImageView option2;
    private ImageView option3;
    private ImageView option4;
    private ImageView option5;
    private ImageView option6;
    /**
     * Current choice. It starts from GridSettings in createContentView and is then changed only by
     * option clicks.
     */
    private int selectedCount;

    public GridCountDialog(Context context, int mode) {
        super(context);
        this.mode = mode;
    }

    /**
     * Clears all five checks, then checks only the one matching selectedCount; a value outside 2
     * to 6 leaves none checked. It reads the option views, so it must only run after
     * createContentView has found them.
     */
    private void updateSelection() {
        this.option2.setSelected(false);
        this.option3.setSelected(false);
        this.option4.setSelected(false);
        this.option5.setSelected(false);
        this.option6.setSelected(false);
        switch (this.selectedCount) {
            case 2: this.option2.setSelected(true); break;
            case 3: this.option3.setSelected(true); break;
            case 4: this.option4.setSelected(true); break;
            case 5: this.option5.setSelected(true); break;
            case 6: this.option6.setSelected(true); break;
        }
    }

    @Override
    protected boolean isCompactLayout() {
        return true;
    }

    @Override
    protected Drawable createBackground() {
        return UiUtils.createDialogBackground(ThemeManager.getInstance().getTheme().getDialogBackgroundColor());
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(this.hostContext).inflate(ResourceIdsLarge.dialog_grid_count, null);
        // The OK handler compares against getMode rather than getValidMode, so in mode 0 the save
        // happens whenever the choice on OK differs from getMode.
        if (this.mode == 0) {
            this.selectedCount = GridSettings.getInstance().getValidMode();
        } else {
            // The six-column option is only offered in mode 0
            this.selectedCount = GridSettings.getInstance().getColumnCount();
            contentView.findViewById(ResourceIds2.column_6_layout).setVisibility(View.GONE);
        }
        contentView.findViewById(ResourceIds2.column_2_layout).setOnClickListener(this);
        contentView.findViewById(ResourceIds2.column_3_layout).setOnClickListener(this);
        contentView.findViewById(ResourceIds2.column_4_layout).setOnClickListener(this);
        contentView.findViewById(ResourceIds2.column_5_layout).setOnClickListener(this);
        // The six-column row gets a listener in every mode, but a GONE view takes no clicks, so 6
        // can only be picked in mode 0.
        contentView.findViewById(ResourceIds2.column_6_layout).setOnClickListener(this);
        contentView.findViewById(ResourceIds2.dialog_ok).setOnClickListener(this);
        contentView.findViewById(ResourceIds2.dialog_cancel).setOnClickListener(this);
        this.option2 = contentView.findViewById(ResourceIds2.column_2_check);
        this.option3 = contentView.findViewById(ResourceIds2.column_3_check);
        this.option4 = contentView.findViewById(ResourceIds2.column_4_check);
        this.option5 = contentView.findViewById(ResourceIds2.column_5_check);
        this.option6 = contentView.findViewById(ResourceIds2.column_6_check);
        ((TextView) contentView.findViewById(ResourceIds2.column_2_text)).setText(this.hostContext.getString(ResourceIds3.grid_count_format, String.valueOf(2)));
        ((TextView) contentView.findViewById(ResourceIds2.column_3_text)).setText(this.hostContext.getString(ResourceIds3.grid_count_format, String.valueOf(3)));
        ((TextView) contentView.findViewById(ResourceIds2.column_4_text)).setText(this.hostContext.getString(ResourceIds3.grid_count_format, String.valueOf(4)));
        ((TextView) contentView.findViewById(ResourceIds2.column_5_text)).setText(this.hostContext.getString(ResourceIds3.grid_count_format, String.valueOf(5)));
        ((TextView) contentView.findViewById(ResourceIds2.column_6_text)).setText(this.hostContext.getString(ResourceIds3.grid_count_format, String.valueOf(6)));
        // Runs after the check views are found, so the stored choice is marked when the dialog
        // opens.
        updateSelection();
        return contentView;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == ResourceIds2.column_2_layout) {
            this.selectedCount = 2;
            updateSelection();
        } else if (viewId == ResourceIds2.column_3_layout) {
            this.selectedCount = 3;
            updateSelection();
        } else if (viewId == ResourceIds2.column_4_layout) {
            this.selectedCount = 4;
            updateSelection();
        } else if (viewId == ResourceIds2.column_5_layout) {
            this.selectedCount = 5;
            updateSelection();
        } else if (viewId == ResourceIds2.column_6_layout) {
            this.selectedCount = 6;
            updateSelection();
        } else if (viewId == ResourceIds2.dialog_ok) {
            // Writes only on a real change, so OK on an unchanged choice posts no event.
            // viewAsList is true only for a count of 1, and the same value goes both to
            // AppSettings and into the posted event.
            if (this.mode == 0) {
                if (this.selectedCount != GridSettings.getInstance().getMode()) {
                    GridSettings.getInstance().setMode(this.selectedCount);
                    boolean viewAsList = this.selectedCount == 1;
                    AppSettings.getInstance().setViewAsList(viewAsList);
                    EventBus.getDefault().post(LockPrivateEvent2.create(viewAsList));
                }
            } else if (this.selectedCount != GridSettings.getInstance().getColumnCount()) {
                GridSettings.getInstance().setColumnCount(this.selectedCount);
            }
            // OK closes the dialog whether or not anything was saved.
            dismiss();
        } else if (viewId == ResourceIds2.dialog_cancel) {
            dismiss();
        }
    }
}
