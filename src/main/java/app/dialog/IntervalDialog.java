/*
 * Lets the user pick an interval in seconds, either from the presets 3, 5, 8, 10 and 15 or as a
 * custom number typed into a field, for video mode or slide mode. The mode flag chooses the title,
 * which GalleryConfig static field is read at start and written on OK, which AppSettings setter
 * persists it, and how many digits the field accepts. interval holds the current choice: preset
 * clicks set it and redraw the marks, while the custom text is parsed only in confirm. Typing in
 * the field moves the marks to the custom option, and OK saves, notifies the listener and closes.
 */
package app.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.resources.R;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsLarge;

import com.prisario.gallery.module.theme.view.ColorImageView;

import app.gallery.ui.BaseDialog;

import app.common.GalleryConfig;
import app.common.AppSettings;

import util.ToastUtil;

import theme.ThemeManager;

public class IntervalDialog extends BaseDialog implements View.OnClickListener, TextWatcher {
    private ColorImageView option3;
    private ColorImageView option5;
    private ColorImageView option8;
    private ColorImageView option10;
    private ColorImageView option15;
    private ColorImageView customOption;
    private EditText customInput;
    /**
     * In seconds. It starts from the mode's GalleryConfig value and is replaced by the parsed
     * custom text only when confirm runs with the custom option selected.
     */
    private int interval;
    private final IntervalListener listener;
    private final boolean isVideoMode;

    public interface IntervalListener {
        void onIntervalChanged(int interval);
    }

    public IntervalDialog(Context context, boolean isVideoMode, IntervalListener listener) {
        super(context);
        this.isVideoMode = isVideoMode;
        this.listener = listener;
    }

    /**
     * Marks the custom option without touching interval. Until confirm parses the text, interval
     * still holds the last preset or the starting value.
     */
    private void selectCustomOption() {
        clearSelection();
        this.customOption.setSelected(true);
        this.customOption.setHighlighted(true);
    }

    /**
     * Any value other than the five presets maps to the custom option. For example, a stored 7
     * selects custom, and createContentView then writes "7" into the field.
     */
    private void updateSelection() {
        clearSelection();
        switch (this.interval) {
            case 3:
                this.option3.setSelected(true);
                this.option3.setHighlighted(true);
                break;
            case 5:
                this.option5.setSelected(true);
                this.option5.setHighlighted(true);
                break;
            case 8:
                this.option8.setSelected(true);
                this.option8.setHighlighted(true);
                break;
            case 10:
                this.option10.setSelected(true);
                this.option10.setHighlighted(true);
                break;
            case 15:
                this.option15.setSelected(true);
                this.option15.setHighlighted(true);
                break;
            default:
                this.customOption.setSelected(true);
                this.customOption.setHighlighted(true);
                break;
        }
    }

    private void clearSelection() {
        this.option3.setSelected(false);
        this.option5.setSelected(false);
        this.option8.setSelected(false);
        this.option10.setSelected(false);
        this.option15.setSelected(false);
        this.customOption.setSelected(false);
        this.option3.setHighlighted(false);
        this.option5.setHighlighted(false);
        this.option8.setHighlighted(false);
        this.option10.setHighlighted(false);
        this.option15.setHighlighted(false);
        this.customOption.setHighlighted(false);
    }

    /**
     * A custom entry that cannot be parsed, or parses to 0, shows a toast and returns, leaving the
     * dialog open and nothing saved. For example, an empty field throws NumberFormatException,
     * parsed stays 0, and the toast appears. When a preset is selected, the field text is ignored
     * even if it holds digits.
     */
    private void confirm() {
        if (this.customOption.isSelected()) {
            int parsed = 0;
            try {
                parsed = Integer.parseInt(this.customInput.getText().toString());
            } catch (Exception ignored) {
            }
            if (parsed == 0) {
                ToastUtil.showToast(this.hostContext, ResourceIds3.interval_invalid);
                return;
            }
            this.interval = parsed;
        }
        if (this.isVideoMode) {
            // Video mode stores the value in autoSlideDelaySeconds and persists it as the auto slide time.
            // Otherwise it goes to slideTimeSeconds and is persisted as the slide time.
            GalleryConfig.autoSlideDelaySeconds = this.interval;
            AppSettings.getInstance().setAutoSlideTimeValue(GalleryConfig.autoSlideDelaySeconds);
        } else {
            GalleryConfig.slideTimeSeconds = this.interval;
            AppSettings.getInstance().setSlideTime(GalleryConfig.slideTimeSeconds);
        }
        if (this.listener != null) {
            this.listener.onIntervalChanged(this.interval);
        }
        dismiss();
    }

    @Override
    public void afterTextChanged(Editable editable) {
        selectCustomOption();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(this.hostContext).inflate(ResourceIdsLarge.dialog_interval, null);
        ((TextView) contentView.findViewById(ResourceIds2.dialog_title)).setText(this.isVideoMode ? ResourceIds3.video_interval_title : ResourceIds3.slide_interval_title);
        contentView.findViewById(ResourceIds2.interval_3_layout).setOnClickListener(this);
        contentView.findViewById(ResourceIds2.interval_5_layout).setOnClickListener(this);
        contentView.findViewById(ResourceIds2.interval_8_layout).setOnClickListener(this);
        contentView.findViewById(ResourceIds2.interval_10_layout).setOnClickListener(this);
        contentView.findViewById(ResourceIds2.interval_15_layout).setOnClickListener(this);
        contentView.findViewById(ResourceIds2.interval_custom_layout).setOnClickListener(this);
        contentView.findViewById(ResourceIds2.dialog_ok).setOnClickListener(this);
        contentView.findViewById(ResourceIds2.dialog_cancel).setOnClickListener(this);
        this.option3 = contentView.findViewById(ResourceIds2.interval_3_check);
        this.option5 = contentView.findViewById(ResourceIds2.interval_5_check);
        this.option8 = contentView.findViewById(ResourceIds2.interval_8_check);
        this.option10 = contentView.findViewById(ResourceIds2.interval_10_check);
        this.option15 = contentView.findViewById(ResourceIds2.interval_15_check);
        this.customOption = contentView.findViewById(ResourceIds2.interval_custom_check);
        this.customInput = contentView.findViewById(ResourceIds2.interval_custom_edit);
        if (ThemeManager.getInstance().getTheme().isDark()) {
            this.customInput.setHighlightColor(this.customOption.getResources().getColor(R.color.highlight_dark));
        } else {
            this.customInput.setHighlightColor(this.customOption.getResources().getColor(R.color.highlight_light));
        }
        // Registered before the setText below, so that setText also triggers afterTextChanged. By
        // then updateSelection has already selected custom, so the result does not change.
        this.customInput.addTextChangedListener(this);
        // Two digits in slide mode and three in video mode, matching the hints "1-99" and "1-999".
        // The LengthFilter caps how many characters can be typed.
        int maxLength = 2;
        if (this.isVideoMode) {
            this.interval = GalleryConfig.autoSlideDelaySeconds;
            this.customInput.setHint("1-999");
            maxLength = 3;
        } else {
            this.interval = GalleryConfig.slideTimeSeconds;
            this.customInput.setHint("1-99");
        }
        InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(maxLength)};
        this.customInput.setInputType(2);
        this.customInput.setFilters(filters);
        // Must run after the option views are found and before the check below, which relies on
        // the custom mark it sets.
        updateSelection();
        // The field is prefilled only for a non-preset value; for a preset it starts empty.
        if (this.customOption.isSelected()) {
            this.customInput.setText(String.valueOf(this.interval));
            this.customInput.setSelectAllOnFocus(true);
        }
        return contentView;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == ResourceIds2.interval_3_layout) {
            this.interval = 3;
            updateSelection();
        } else if (viewId == ResourceIds2.interval_5_layout) {
            this.interval = 5;
            updateSelection();
        } else if (viewId == ResourceIds2.interval_8_layout) {
            this.interval = 8;
            updateSelection();
        } else if (viewId == ResourceIds2.interval_10_layout) {
            this.interval = 10;
            updateSelection();
        } else if (viewId == ResourceIds2.interval_15_layout) {
            this.interval = 15;
            updateSelection();
        } else if (viewId == ResourceIds2.interval_custom_layout) {
            // Unlike the presets, this leaves interval unchanged; the value comes from the field
            // text when confirm runs.
            selectCustomOption();
        } else if (viewId == ResourceIds2.dialog_ok) {
            confirm();
        } else if (viewId == ResourceIds2.dialog_cancel) {
            dismiss();
        }
    }
}
