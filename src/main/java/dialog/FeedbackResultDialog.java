package dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.resources.ResourceIds3;

/**
 * Thanks the user once the feedback went to the mail app; its button hands itself to the given
 * listener.
 */
public class FeedbackResultDialog {

    private final AlertDialog dialog;

    public FeedbackResultDialog(Activity activity, View.OnClickListener listener) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle(ResourceIds3.feedback_result_title)
                .setMessage(ResourceIds3.feedback_result_message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (d, which) ->
                        listener.onClick(((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)))
                .create();
    }

    public void show() {
        dialog.show();
    }
}
