/*
 * Lets the user pick a slideshow slide duration from six fixed values and saves it on confirm.
 * Four parallel arrays tie each option row, label, check view and duration together by index.
 * createContentView fills the labels from durations, and updateChecks marks the entry equal to
 * selectedDuration. A row click only changes selectedDuration and redraws; confirm writes it to
 * SlideshowSettings, notifies the optional listener and closes.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsLarge;

import com.prisario.gallery.module.theme.view.ColorImageView;

import app.gallery.ui.BaseDialog;

import app.slideshow.SlideshowSettings;

public class SlideDurationDialog extends BaseDialog implements View.OnClickListener {

    public interface OnDurationSetListener {
        void onDurationSet(int duration);
    }

    /**
     * optionIds, labelIds, checkIds and durations must keep the same length and order, since index
     * i in each refers to the same option.
     */
    private static final int[] optionIds = {
        ResourceIds2.duration5Item, ResourceIds2.duration10Item, ResourceIds2.duration15Item,
        ResourceIds2.duration20Item, ResourceIds2.duration30Item, ResourceIds2.duration60Item
    };
    private static final int[] labelIds = {
        ResourceIds2.duration5Text, ResourceIds2.duration10Text, ResourceIds2.duration15Text,
        ResourceIds2.duration20Text, ResourceIds2.duration30Text, ResourceIds2.duration60Text
    };
    private static final int[] checkIds = {
        ResourceIds2.duration5Check, ResourceIds2.duration10Check, ResourceIds2.duration15Check,
        ResourceIds2.duration20Check, ResourceIds2.duration30Check, ResourceIds2.duration60Check
    };
    /**
     * Each value is formatted with secondsFormat for its label; e.g. index 4 labels the fifth row
     * with 30.
     */
    private static final int[] durations = {5, 10, 15, 20, 30, 60};

    private final OnDurationSetListener listener;
    private int selectedDuration;

    public SlideDurationDialog(Context context, OnDurationSetListener listener) {
        super(context);
        this.listener = listener;
        // Starts from the stored duration. If that value is not one of the six, no check is shown
        // until the user picks one, and confirm saves it back unchanged.
        this.selectedDuration = SlideshowSettings.getInstance().getSlideDuration();
    }

    private void updateChecks(View view) {
        // The check views are looked up on every call rather than cached, under whichever root
        // view is passed in.
        for (int i = 0; i < durations.length; i++) {
            ((ColorImageView) view.findViewById(checkIds[i])).setSelected(selectedDuration == durations[i]);
        }
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(hostContext).inflate(ResourceIdsLarge.dialogSlideDuration, null);
        for (int id : optionIds) {
            view.findViewById(id).setOnClickListener(this);
        }
        for (int i = 0; i < labelIds.length; i++) {
            ((TextView) view.findViewById(labelIds[i])).setText(
                hostContext.getString(ResourceIds3.secondsFormat, durations[i]));
        }
        view.findViewById(ResourceIds2.confirmButton).setOnClickListener(this);
        view.findViewById(ResourceIds2.cancelButton).setOnClickListener(this);
        updateChecks(view);
        return view;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds2.duration5Item) {
            selectedDuration = 5;
            // contentView comes from BaseDialog, so it must hold this dialog's inflated view by
            // the time a row is clicked.
            updateChecks(contentView);
            return;
        }
        if (id == ResourceIds2.duration10Item) {
            selectedDuration = 10;
            updateChecks(contentView);
            return;
        }
        if (id == ResourceIds2.duration15Item) {
            selectedDuration = 15;
            updateChecks(contentView);
            return;
        }
        if (id == ResourceIds2.duration20Item) {
            selectedDuration = 20;
            updateChecks(contentView);
            return;
        }
        if (id == ResourceIds2.duration30Item) {
            selectedDuration = 30;
            updateChecks(contentView);
            return;
        }
        if (id == ResourceIds2.duration60Item) {
            selectedDuration = 60;
            updateChecks(contentView);
            return;
        }
        if (id == ResourceIds2.confirmButton) {
            confirm();
            return;
        }
        if (id == ResourceIds2.cancelButton) {
            dismiss();
        }
    }

    private void confirm() {
        // The setting is saved before the listener is told, so a listener that reads
        // SlideshowSettings sees the new value.
        SlideshowSettings.getInstance().setSlideDuration(selectedDuration);
        if (listener != null) {
            listener.onDurationSet(selectedDuration);
        }
        dismiss();
    }
}
