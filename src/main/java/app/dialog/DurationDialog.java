/*
 * Lets the user pick an integer value: 0, 30, 60, -1 for the forever option, or a custom number
 * typed into a text field. The starting value is read from GalleryConfig.trashKeepDays when the
 * view is built. updateSelection and selectCustom keep exactly one of the five check views
 * selected. Editing the text field switches the selection to custom, and OK dismisses the dialog
 * and then reports the final value to DurationCallback. The dialog does not store the value
 * itself.
 */
package app.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import app.common.GalleryConfig;
import app.gallery.ui.BaseDialog;
import app.resources.R;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsLarge;

import theme.ThemeManager;
import com.prisario.gallery.module.theme.view.ColorImageView;

import util.ToastUtil;

public class DurationDialog extends BaseDialog  implements View.OnClickListener, TextWatcher {
    private ColorImageView option0, option30, option60, optionForever, optionCustom;
    private EditText customInput;
    /**
     * The current choice. -1 marks forever, and any value other than 0, 30, 60 or -1 is displayed
     * as custom.
     */
    private int selectedValue;
    private final DurationCallback listener;


    public interface DurationCallback {
        void onDurationSelected(int seconds);
    }

    public DurationDialog(Context host, DurationCallback listener) {
        super(host);
        this.listener = listener;
    }

    @Override
    protected View createContentView() {
        int layoutId = ResourceIdsLarge.dialogDuration;
        View contentView = LayoutInflater.from(hostContext).inflate(layoutId, null);
        contentView.findViewById(ResourceIds2.durationZeroItem).setOnClickListener(this);
        contentView.findViewById(ResourceIds2.duration30Item).setOnClickListener(this);
        contentView.findViewById(ResourceIds2.duration60Item).setOnClickListener(this);
        contentView.findViewById(ResourceIds2.durationForeverItem).setOnClickListener(this);
        contentView.findViewById(ResourceIds2.durationCustomItem).setOnClickListener(this);
        contentView.findViewById(ResourceIds2.dialogButtonRight).setOnClickListener(this);
        contentView.findViewById(ResourceIds2.dialogButtonLeft).setOnClickListener(this);
        
        option0 = contentView.findViewById(ResourceIds2.durationZeroCheck);
        option30 = contentView.findViewById(ResourceIds2.duration30Check);
        option60 = contentView.findViewById(ResourceIds2.duration60Check);
        optionForever = contentView.findViewById(ResourceIds2.durationForeverCheck);
        optionCustom = contentView.findViewById(ResourceIds2.durationCustomCheck);
        customInput = contentView.findViewById(ResourceIds2.durationCustomInput);
        
        if (ThemeManager.getInstance().getTheme().isLightTheme()) {
            customInput.setHighlightColor(customInput.getResources().getColor(R.color.highlightLight));
        } else {
            customInput.setHighlightColor(customInput.getResources().getColor(R.color.highlightDark));
        }
        
        // The watcher is added before the initial setText below, so filling the field also fires
        // afterTextChanged. That call only calls selectCustom again, which is already the selected
        // state.
        customInput.addTextChangedListener(this);

        // 初始化选中状态
        selectedValue = GalleryConfig.trashKeepDays;
        // A stored value such as 45 hits the default branch and selects custom. The field is then
        // filled with "45" and set to select all on focus, so typing replaces it.
        updateSelection();
        if (optionCustom.isSelected()) {
            customInput.setText(String.valueOf(selectedValue));
            customInput.setSelectAllOnFocus(true);
        }

        return contentView;
    }

    @Override
    public void onClick(View v) {
            if (v.getId() == ResourceIds2.durationZeroItem) {
                selectedValue = 0;
                updateSelection();
            } else if (v.getId() == ResourceIds2.duration30Item) {
                selectedValue = 30;
                updateSelection();
            } else if (v.getId() == ResourceIds2.duration60Item) {
                selectedValue = 60;
                updateSelection();
            } else if (v.getId() == ResourceIds2.durationForeverItem) {
                selectedValue = -1;
                updateSelection();
            } else if (v.getId() == ResourceIds2.durationCustomItem) {  // custom
                selectCustom();
            } else if (v.getId() == ResourceIds2.dialogButtonRight) {  // ok
                // The field is read only while custom is selected. Empty or non-numeric text, or a
                // number beyond int range, leaves value at 0. That value is rejected with a toast
                // and the dialog stays open. Any non-zero number, including a negative one, is
                // accepted as typed.
                if (optionCustom.isSelected()) {
                    int value = 0;
                    try {
                        value = Integer.parseInt(customInput.getText().toString());
                    } catch (Exception e) {
                    }
                    if (value == 0) {
                        ToastUtil.showToast(hostContext, ResourceIds3.durationInvalid);
                        return;
                    }
                    selectedValue = value;
                }
                // Dismiss runs before the callback, and the callback is skipped when listener is
                // null.
                dismiss();
                if (listener != null) {
                    listener.onDurationSelected(selectedValue);
                }
            } else if (v.getId() == ResourceIds2.dialogButtonLeft) {  // cancel
                dismiss();
            }
        
    }

    /**
     * Marks custom without changing selectedValue. The value keeps the last preset until OK parses
     * the field.
     */
    private void selectCustom() {
        clearSelection();
        optionCustom.setSelected(true);
    }

    /**
     * Clears all five checks first, so exactly one ends up selected. For example, selectedValue 30
     * leaves only option30 selected.
     */
    private void updateSelection() {
        clearSelection();
        switch (selectedValue) {
            case 0:
                option0.setSelected(true);
                break;
            case 30:
                option30.setSelected(true);
                break;
            case 60:
                option60.setSelected(true);
                break;
            case -1:
                optionForever.setSelected(true);
                break;
            default:
                optionCustom.setSelected(true);
                break;
        }
    }

    private void clearSelection() {
        option0.setSelected(false);
        option30.setSelected(false);
        option60.setSelected(false);
        optionCustom.setSelected(false);
        optionForever.setSelected(false);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                  // Do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
                              // Do nothing
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit, including clearing the field, selects custom. Tapping a preset afterwards
        // moves the check back but leaves the typed text in place.
        selectCustom();
    }
}
