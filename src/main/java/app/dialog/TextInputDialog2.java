/*
 * Shows a text prompt whose text is handed to an InputCallback. It enforces a 120-character limit
 * and, except for input type 3, a check on file name characters and on a leading dot. The callback
 * gets the EditText through onBind while the view is built, and the dialog itself through
 * onConfirm, so closing after a valid OK is left to the callback. show raises the keyboard shortly
 * after the window appears, and the dismiss listener hides it.
 */
package app.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import app.resources.R;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsLarge;

import app.gallery.ui.BaseDialog;

import callback.InputCallback;
import callback.LifecycleHelper;

import app.common.TextUtils2;

import theme.ThemeManager;

import util.KeyboardUtil;
import util.ToastUtil;

public class TextInputDialog2 extends BaseDialog {
    private final int maxLength;
    private final int inputType;
    private final InputCallback listener;
    private EditText inputField;

    public TextInputDialog2(Context hostContext, InputCallback listener) {
        // Defaults to input type 1, which keeps the layout's own title.
        this(hostContext, 1, listener);
    }

    public TextInputDialog2(Context hostContext, int inputType, InputCallback listener) {
        super(hostContext);
        this.maxLength = 120;
        this.listener = listener;
        this.inputType = inputType;
    }

    /**
     * Lets the anonymous TextWatcher reach the current field through the dialog.
     */
    static EditText getInputField(TextInputDialog2 dialog) {
        return dialog.inputField;
    }

    @Override
    public void setLifecycleHelpers(LifecycleHelper... helpers) {
        this.lifecycleHelpers = helpers;
        if (lifecycleHelpers != null) {
            // With exactly four helpers the primary is the fourth; with any other non-zero count
            // it is the first. A null or empty array leaves primaryHelper as it was.
            if (lifecycleHelpers.length >= 4) {
                primaryHelper = lifecycleHelpers.length == 4 ? lifecycleHelpers[3] : lifecycleHelpers[0];
            } else if (lifecycleHelpers.length >= 1) {
                primaryHelper = lifecycleHelpers[0];
            }
        }
        // Only a full-screen primary helper changes the window's system UI flags, and only when a
        // window exists.
        if (primaryHelper != null && primaryHelper.isFullScreen()) {
            Window window = getWindow();
            if (window != null) {
                window.getDecorView().setSystemUiVisibility(4098);
            }
        }
    }

    @Override
    protected boolean shouldAdjustSoftInput() {
        return true;
    }

    @Override
    protected View createContentView() {
        View root = LayoutInflater.from(hostContext).inflate(ResourceIdsLarge.dialog_text_input, null);
        TextView titleView = root.findViewById(ResourceIds2.input_title);
        if (inputType == 2) {
            titleView.setText(ResourceIds3.create_album_title);
        } else if (inputType == 4) {
            titleView.setText(ResourceIds3.create_folder_title);
        }
        inputField = root.findViewById(ResourceIds2.input_edit);
        if (ThemeManager.getInstance().getCurrentTheme().isDarkTheme()) {
            inputField.setHighlightColor(inputField.getResources().getColor(R.color.highlight_dark));
        } else {
            inputField.setHighlightColor(inputField.getResources().getColor(R.color.highlight_light));
        }
        inputField.addTextChangedListener(new TextWatcher() {
            private CharSequence text;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                text = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                int selStart = getInputField(TextInputDialog2.this).getSelectionStart();
                int selEnd = getInputField(TextInputDialog2.this).getSelectionEnd();
                // LengthFilter lets maxLength + 1 characters through so this watcher sees the
                // overflow and can warn. Example: typing a 121st character gives 121 > 120, so the
                // character before the caret is removed, the text is reset and the caret moves to
                // the end. With the caret at 0, nothing is removed.
                if (text.length() > maxLength && selStart != 0) {
                    ToastUtil.show(hostContext, hostContext.getString(ResourceIds3.input_too_long, maxLength));
                    s.delete(selStart - 1, selEnd);
                    getInputField(TextInputDialog2.this).setText(s);
                    getInputField(TextInputDialog2.this).setSelection(s.length());
                }
            }
        });
        // 类型 3 不检查文件名字符
        inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength + 1), (source, start, end, dest, dstart, dend) -> {
            String result = TextUtils2.checkFileNameChars(source.toString());
            if (inputType != 3 && result != null && !"".equals(result)) {
                ToastUtil.show(hostContext, String.format(hostContext.getString(ResourceIds3.input_invalid_chars), result));
                return "";
            }
            return null;
        }});
        listener.onBind(inputField);
        root.findViewById(ResourceIds2.dialog_ok).setOnClickListener(v -> {
            String text = inputField.getText().toString();
            // An invalid name only shows a message; the dialog stays open and the callback is not
            // called.
            if (inputType != 3 && text.startsWith(".")) {
                ToastUtil.showResource(hostContext, ResourceIds3.name_starts_with_dot);
                return;
            }
            listener.onConfirm(TextInputDialog2.this, text);
        });
        root.findViewById(ResourceIds2.dialog_cancel).setOnClickListener(v -> dismiss());
        // Hides the keyboard on every dismiss, whichever button or caller triggers it.
        setOnDismissListener(dialog -> KeyboardUtil.hideSoftInput(inputField, hostContext));
        return root;
    }

    @Override
    public void show() {
        super.show();
        // The keyboard request is posted 150 ms after show. It is skipped when the content view
        // has not yet built the field.
        if (inputField != null) {
            inputField.postDelayed(() -> KeyboardUtil.showSoftInput(inputField, hostContext), 150L);
        }
    }
}
