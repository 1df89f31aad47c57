/*
 * Lets the user pick one of three sort choices and saves it to AppSettings as the address sort
 * type. The pending choice is kept in selectedValue, which the constructor seeds from settings.
 * createContentView wires the option rows, looks up the check views and then calls
 * refreshSelection, which must run only after those views are found. Option taps change only
 * selectedValue and the checks. Confirm writes the value, posts an UpdateEvent on the default
 * EventBus and dismisses, while cancel dismisses without saving.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.common.AppSettings;
import org.greenrobot.eventbus.EventBus;
import event.UpdateEvent;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsLarge;
import theme.ThemeManager;

import app.gallery.ui.BaseDialog;

public class ImageChoiceDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Holds the pending sort type. Option taps set it to 1, 2 or 7, and the constructor may load
     * any stored value.
     */
    private int selectedValue;
    private ImageView defaultOption;
    private ImageView mediumOption;
    private ImageView lastOption;

    public ImageChoiceDialog(Context context) {
        super(context);
        this.selectedValue = AppSettings.getInstance().getAddressSortType();
    }

    /**
     * Clears all three checks, then marks one. A value of 2 checks the medium option, 7 checks the
     * last, and any other value, for example 0 or 1, checks the default option.
     */
    private void refreshSelection() {
        defaultOption.setSelected(false);
        mediumOption.setSelected(false);
        lastOption.setSelected(false);
        switch (selectedValue) {
            case 2:
                mediumOption.setSelected(true);
                return;
            case 7:
                lastOption.setSelected(true);
                return;
            default:
                defaultOption.setSelected(true);
        }
    }

    @Override
    protected boolean isCompactLayout() {
        // Asks the base dialog for its compact layout variant.
        return true;
    }

    @Override
    protected Drawable createBackground() {
        // The background color comes from the current theme each time the dialog is built.
        return UiUtils.createDialogBackground(ThemeManager.getInstance().getTheme().getDialogBackgroundColor());
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(hostContext).inflate(ResourceIdsLarge.dialog_sort_choice, null);
        view.findViewById(ResourceIds2.sort_default).setOnClickListener(this);
        view.findViewById(ResourceIds2.sort_medium).setOnClickListener(this);
        view.findViewById(ResourceIds2.sort_last).setOnClickListener(this);
        view.findViewById(ResourceIds2.dialog_confirm).setOnClickListener(this);
        view.findViewById(ResourceIds2.dialog_cancel).setOnClickListener(this);
        defaultOption = view.findViewById(ResourceIds2.sort_default_check);
        mediumOption = view.findViewById(ResourceIds2.sort_medium_check);
        lastOption = view.findViewById(ResourceIds2.sort_last_check);
        refreshSelection();
        return view;
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds2.sort_none) {
            selectedValue = 0;
            refreshSelection();
        } else if (id == ResourceIds2.sort_default) {
            selectedValue = 1;
            refreshSelection();
        } else if (id == ResourceIds2.sort_medium) {
            selectedValue = 2;
            refreshSelection();
        } else if (id == ResourceIds2.sort_last) {
            selectedValue = 7;
            refreshSelection();
        } else if (id == ResourceIds2.dialog_confirm) {
            // The setting is written before the event is posted, so a subscriber that reads the
            // setting when the event arrives already sees the new value.
            AppSettings.getInstance().setAddressSortType(selectedValue);
            EventBus.getDefault().post(UpdateEvent.create());
            dismiss();
        } else if (id == ResourceIds2.dialog_cancel) {
            // Cancel drops the pending choice; the stored sort type is unchanged.
            dismiss();
        }
    }
}
