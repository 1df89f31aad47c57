/*
 * Lets the user pick one of three video overlay modes, saves the index in AppSettings and reports
 * the mode's display name. selectedIndex starts from the stored overlay mode, and each option tap
 * updates it. refreshSelection marks the matching check view as both selected and highlighted, so
 * it can only run after createContentView has found the three views. Confirm saves the index,
 * notifies the listener with VideoOverlayView.MODE_NAMES[selectedIndex] resolved to a string, then
 * dismisses; cancel dismisses without saving.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import app.resources.ResourceIdsLarge;
import app.resources.ResourceIds2;

import app.common.AppSettings;

import app.gallery.ui.BaseDialog;

import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.module.video.play.view.VideoOverlayView;

public class VideoOverlayModeDialog extends BaseDialog implements View.OnClickListener {

    private final OnOverlayModeListener listener;
    /**
     * Ranges over 0 to 2 and indexes both the check views and MODE_NAMES.
     */
    private int selectedIndex;

    private ColorImageView firstOption;
    private ColorImageView secondOption;
    private ColorImageView thirdOption;

    public VideoOverlayModeDialog(Context context, OnOverlayModeListener listener) {
        super(context);
        this.listener = listener;
        this.selectedIndex = AppSettings.getInstance().getOverlayMode();
    }

    /**
     * Besides the selected state, this also sets the highlight flag on the chosen view. A stored
     * index outside 0 to 2 leaves every option cleared.
     */
    private void refreshSelection() {
        clearSelection();
        switch (selectedIndex) {
            case 0:
                firstOption.setSelected(true);
                firstOption.setHighlight(true);
                break;
            case 1:
                secondOption.setSelected(true);
                secondOption.setHighlight(true);
                break;
            case 2:
                thirdOption.setSelected(true);
                thirdOption.setHighlight(true);
                break;
        }
    }

    /**
     * Resets both the selected and highlight states on all three views, so a valid index ends with
     * exactly one option marked.
     */
    private void clearSelection() {
        firstOption.setSelected(false);
        secondOption.setSelected(false);
        thirdOption.setSelected(false);
        firstOption.setHighlight(false);
        secondOption.setHighlight(false);
        thirdOption.setHighlight(false);
    }

    protected View createContentView() {
        View inflate = LayoutInflater.from(this.hostContext).inflate(ResourceIdsLarge.dialog_video_overlay, null);
        inflate.findViewById(ResourceIds2.overlay_first).setOnClickListener(this);
        inflate.findViewById(ResourceIds2.overlay_second).setOnClickListener(this);
        inflate.findViewById(ResourceIds2.overlay_third).setOnClickListener(this);
        inflate.findViewById(ResourceIds2.dialog_confirm).setOnClickListener(this);
        inflate.findViewById(ResourceIds2.dialog_cancel).setOnClickListener(this);
        firstOption = inflate.findViewById(ResourceIds2.overlay_first_check);
        secondOption = inflate.findViewById(ResourceIds2.overlay_second_check);
        thirdOption = inflate.findViewById(ResourceIds2.overlay_third_check);
        refreshSelection();
        return inflate;
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds2.overlay_first) {
            this.selectedIndex = 0;
            refreshSelection();
        } else if (id == ResourceIds2.overlay_second) {
            this.selectedIndex = 1;
            refreshSelection();
        } else if (id == ResourceIds2.overlay_third) {
            this.selectedIndex = 2;
            refreshSelection();
        } else if (id == ResourceIds2.dialog_confirm) {
            // Saved before the listener runs, and saved even when there is no listener.
            AppSettings.getInstance().setOverlayMode(this.selectedIndex);
            OnOverlayModeListener listener = this.listener;
            if (listener != null) {
                // The index picks a string resource from MODE_NAMES. For example, index 2 passes
                // the text of MODE_NAMES[2], looked up through the host context.
                listener.onSelected(hostContext.getString(VideoOverlayView.MODE_NAMES[this.selectedIndex]));
            }
            dismiss();
        } else if (id == ResourceIds2.dialog_cancel) {
            dismiss();
        }
    }

    public interface OnOverlayModeListener {
        void onSelected(String optionName);
    }
}
