/*
 * Lets the user choose one of three modes, saves the index as the select mode in AppSettings and
 * reports the chosen mode's display name. selectedIndex starts from the stored setting and changes
 * with each option tap. refreshSelection copies it onto three check views, so it may only run
 * after createContentView has looked them up. Confirm saves the index, resolves
 * OverlayModeNames.NAMES[selectedIndex] to text for the listener, and dismisses; cancel only
 * dismisses.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import app.resources.ResourceIds2;
import app.resources.ResourceIdsLarge;

import app.common.AppSettings;
import video.OverlayModeNames;

import app.gallery.ui.BaseDialog;

import com.prisario.gallery.module.theme.view.ColorImageView;

public class ModeSelectDialog extends BaseDialog implements View.OnClickListener {

    private final OnModeSelectedListener listener;
    /**
     * An index from 0 to 2 that picks both a check view and an entry of OverlayModeNames.NAMES.
     */
    private int selectedIndex;

    private ColorImageView firstOption;
    private ColorImageView secondOption;
    private ColorImageView thirdOption;

    public ModeSelectDialog(Context context, OnModeSelectedListener listener) {
        super(context);
        this.listener = listener;
        this.selectedIndex = AppSettings.getInstance().getSelectMode();
    }

    /**
     * Clears every check, then selects the one that matches selectedIndex. A stored value outside
     * 0 to 2 leaves all three unchecked.
     */
    private void refreshSelection() {
        clearSelection();
        switch (selectedIndex) {
            case 0:
                firstOption.setSelected(true);
                break;
            case 1:
                secondOption.setSelected(true);
                break;
            case 2:
                thirdOption.setSelected(true);
                break;
        }
    }

    /**
     * Runs before every reselect, so at most one option appears checked.
     */
    private void clearSelection() {
        firstOption.setSelected(false);
        secondOption.setSelected(false);
        thirdOption.setSelected(false);
    }

    protected View createContentView() {
        View inflate = LayoutInflater.from(this.hostContext).inflate(ResourceIdsLarge.dialog_mode_select, null);
        inflate.findViewById(ResourceIds2.mode_first).setOnClickListener(this);
        inflate.findViewById(ResourceIds2.mode_second).setOnClickListener(this);
        inflate.findViewById(ResourceIds2.mode_third).setOnClickListener(this);
        inflate.findViewById(ResourceIds2.dialog_confirm).setOnClickListener(this);
        inflate.findViewById(ResourceIds2.dialog_cancel).setOnClickListener(this);
        firstOption = inflate.findViewById(ResourceIds2.mode_first_check);
        secondOption = inflate.findViewById(ResourceIds2.mode_second_check);
        thirdOption = inflate.findViewById(ResourceIds2.mode_third_check);
        refreshSelection();
        return inflate;
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds2.mode_first) {
            this.selectedIndex = 0;
            refreshSelection();
        } else if (id == ResourceIds2.mode_second) {
            this.selectedIndex = 1;
            refreshSelection();
        } else if (id == ResourceIds2.mode_third) {
            this.selectedIndex = 2;
            refreshSelection();
        } else if (id == ResourceIds2.dialog_confirm) {
            // The setting is saved even when no listener was given.
            AppSettings.getInstance().setSelectMode(this.selectedIndex);
            OnModeSelectedListener listener = this.listener;
            if (listener != null) {
                // The index selects a string resource id from NAMES. For example, index 1 resolves
                // NAMES[1] through the host context before it is passed on.
                listener.onSelected(hostContext.getString(OverlayModeNames.NAMES[this.selectedIndex]));
            }
            dismiss();
        } else if (id == ResourceIds2.dialog_cancel) {
            dismiss();
        }
    }

    public interface OnModeSelectedListener {
        void onSelected(String modeName);
    }
}
