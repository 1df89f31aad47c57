package callback;

import android.app.Dialog;
import android.widget.EditText;

/**
 * Callback of the text-input dialogs: the input field once it is created, then the text the user
 * confirmed. The dialog stays open; the callback dismisses it when the text is accepted.
 */
public interface InputCallback {

    void onBind(EditText editText);

    void onConfirm(Dialog dialog, String text);
}
