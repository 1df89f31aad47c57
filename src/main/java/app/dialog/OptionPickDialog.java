/*
 * Lets the user choose between two date view types and applies the choice app-wide on OK. The
 * pending choice lives in selectedChoice, starts from the current GalleryConfig.dateViewType and
 * is repainted by updateSelection after each row tap. OK applies it only when it differs: it
 * writes the static field, passes it to AppSettings, reloads GridSettings and posts
 * DateViewChangeEvent. Cancel leaves every setting untouched.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.resources.ResourceIds2;
import app.resources.ResourceIdsLarge;

import app.gallery.ui.BaseDialog;

import app.common.AppSettings;
import app.common.GalleryConfig;

import app.gallery.GridSettings;

import theme.ThemeManager;

import event.DateViewChangeEvent;
import org.greenrobot.eventbus.EventBus;

/**
 * Picks one of two date view types. The stored choice is GalleryConfig.dateViewType.
 */
public class OptionPickDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Pending choice; it holds a dateViewType value and is not applied until OK.
     */
    private int selectedChoice;
    private ImageView firstOption;
    private ImageView secondOption;

    public OptionPickDialog(Context hostContext) {
        super(hostContext);
    }

    /**
     * The first row is selected when the choice equals defaultDateViewType, the second when it equals
     * DATE_VIEW_EVERY_DAY. If those two are equal both show selected, and a choice matching neither selects
     * neither.
     */
    private void updateSelection() {
        firstOption.setSelected(selectedChoice == GalleryConfig.defaultDateViewType);
        secondOption.setSelected(selectedChoice == GalleryConfig.DATE_VIEW_EVERY_DAY);
    }

    @Override
    protected boolean isCompactLayout() {
        return true;
    }

    @Override
    protected Drawable createBackground() {
        return UiUtils.createDialogBackground(ThemeManager.getInstance().getCurrentTheme().getDialogBackgroundColor());
    }

    @Override
    protected View createContentView() {
        View root = LayoutInflater.from(hostContext).inflate(ResourceIdsLarge.dialog_date_view_type, null);
        root.findViewById(ResourceIds2.view_type_first).setOnClickListener(this);
        root.findViewById(ResourceIds2.view_type_second).setOnClickListener(this);
        root.findViewById(ResourceIds2.dialog_ok).setOnClickListener(this);
        root.findViewById(ResourceIds2.dialog_cancel).setOnClickListener(this);
        firstOption = root.findViewById(ResourceIds2.view_type_first_check);
        secondOption = root.findViewById(ResourceIds2.view_type_second_check);
        // Starts from dateViewType, the value OK compares against, not from defaultDateViewType.
        selectedChoice = GalleryConfig.dateViewType;
        updateSelection();
        return root;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds2.view_type_first) {
            // The first row maps to whatever defaultDateViewType holds at tap time, not to a fixed
            // code.
            selectedChoice = GalleryConfig.defaultDateViewType;
            updateSelection();
        } else if (id == ResourceIds2.view_type_second) {
            selectedChoice = GalleryConfig.DATE_VIEW_EVERY_DAY;
            updateSelection();
        } else if (id == ResourceIds2.dialog_ok) {
            // The static field is assigned first because setDateViewType is passed
            // GalleryConfig.dateViewType; reversing the two lines would hand over the old value.
            if (selectedChoice != GalleryConfig.dateViewType) {
                GalleryConfig.dateViewType = selectedChoice;
                AppSettings.getInstance().setDateViewType(GalleryConfig.dateViewType);
                // The reload and the event run only after the new value is in GalleryConfig and
                // has been handed to AppSettings.
                GridSettings.getInstance().reload();
                EventBus.getDefault().post(new DateViewChangeEvent());
            }
            // OK closes the dialog whether or not the choice changed.
            dismiss();
        } else if (id == ResourceIds2.dialog_cancel) {
            dismiss();
        }
    }
}
