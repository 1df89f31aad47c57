/*
 * Asks for a short piece of text, titled for creating or editing, with a length cap and a
 * rejection of whitespace-only input. createContentView builds the view and stores the EditText in
 * inputView. show opens the keyboard 150 ms later, and any dismissal hides it. Confirm passes the
 * dialog and text to the InputCallback, which decides whether to close; cancel just dismisses.
 */
package app.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.gallery.ui.BaseDialog;
import app.resources.R;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsLarge;

import callback.InputCallback;

import theme.ThemeManager;

import util.KeyboardUtil;
import util.ToastUtil;

public class TextInputDialog extends BaseDialog {
    private final InputCallback listener;
    /**
     * 1 when editMode is false (create title), 0 when true (edit title).
     */
    private final int inputMode;
    private EditText inputView;
    /**
     * The limit reported to the user. The length filter set below allows 16, so one extra
     * character can be typed and is then removed by the text watcher.
     */
    private final int maxLength = 15;

    public TextInputDialog(Context context, boolean editMode, InputCallback listener) {
        super(context);
        this.listener = listener;
        inputMode = !editMode ? 1 : 0;
    }


    @Override
    protected boolean shouldAdjustSoftInput() {
        return true;
    }

    @Override
    public void show() {
        super.show();
        // Skips the keyboard when the content view has not been built yet.
        if (inputView != null) {
            inputView.postDelayed(() -> KeyboardUtil.showKeyboard(inputView, hostContext), 150L);
        }
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(hostContext).inflate(ResourceIdsLarge.textInputDialog, null);
        TextView titleView = contentView.findViewById(ResourceIds2.dialogTitle);
        if (inputMode == 1) {
            titleView.setText(ResourceIds3.titleCreate);
        } else if (inputMode == 0) {
            titleView.setText(ResourceIds3.titleEdit);
        }

        inputView = contentView.findViewById(ResourceIds2.dialogEditText);
        if (ThemeManager.getInstance().getTheme().isDarkTheme()) {
            inputView.setHighlightColor(inputView.getResources().getColor(R.color.highlightDark));
        } else {
            inputView.setHighlightColor(inputView.getResources().getColor(R.color.highlightLight));
        }
        inputView.addTextChangedListener(new TextWatcher() {
            private CharSequence lastText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lastText = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                EditText editText1 = getInputView(TextInputDialog.this);
                int selectionStart = editText1.getSelectionStart();
                int selectionEnd = getInputView(TextInputDialog.this).getSelectionEnd();
                // Example: with 15 characters, typing a 16th at the end gives length 16 and cursor
                // 16. The toast shows, delete(15, 16) removes the new character, and the cursor
                // moves to the end. With the cursor at 0, nothing is removed.
                if (lastText.length() > maxLength && selectionStart != 0) {
                    ToastUtil.showText(hostContext, hostContext.getString(ResourceIds3.maxLengthExceeded, maxLength));
                    s.delete(selectionStart - 1, selectionEnd);
                    // Resetting the text runs the watcher again, but the length is then 15 or
                    // less, so the trim does not repeat.
                    getInputView(TextInputDialog.this).setText(s);
                    getInputView(TextInputDialog.this).setSelection(s.length());
                }
            }
        });
        // Limit the maximum length of the input.
        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        // The callback receives the EditText after its highlight color, watcher and filter are in
        // place.
        listener.onBind(inputView);
        contentView.findViewById(ResourceIds2.dialogConfirm).setOnClickListener(v -> {
            String input = inputView.getText().toString();
            // Only non-empty, all-whitespace input is rejected. For example, "   " shows a toast,
            // while "" still reaches onConfirm.
            if (!input.isEmpty() && TextUtils.isEmpty(input.trim())) {
                ToastUtil.showRes(hostContext, ResourceIds3.inputBlank);
                return;
            }
            // Confirm does not dismiss; closing is up to the callback.
            listener.onConfirm(this, input);
        });
        contentView.findViewById(ResourceIds2.dialogCancel).setOnClickListener(v -> dismiss());
        // The keyboard is hidden on every dismissal, whichever button or path caused it.
        setOnDismissListener(dialog -> KeyboardUtil.hideKeyboard(inputView, hostContext));
        return contentView;
    }

    /**
     * Used by the text watcher to reach the dialog's EditText.
     */
    static EditText getInputView(TextInputDialog dialog) {
        return dialog.inputView;
    }
}
