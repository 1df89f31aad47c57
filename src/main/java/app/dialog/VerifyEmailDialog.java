/*
 * Prompts the user to verify the stored email address, showing the address in the theme color. OK
 * closes the dialog and then opens VerifyEmailCodeActivity if the network is up, or shows a toast
 * if it is not. Close just dismisses.
 */
package app.dialog;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.gallery.ui.BaseDialog;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsLarge;
import app.security.SecuritySettings;

import com.prisario.gallery.activity.VerifyEmailCodeActivity;
import com.prisario.gallery.base.BaseActivity;

import theme.ThemeManager;

import util.NetworkUtil;
import util.ToastUtil;

public class VerifyEmailDialog extends BaseDialog {

    public VerifyEmailDialog(Context context) {
        super(context);
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(hostContext).inflate(ResourceIdsLarge.verifyEmailDialog, null);
        TextView textView = contentView.findViewById(ResourceIds2.verifyEmailText);
        String email = SecuritySettings.getInstance().getEmail();
        String msg = hostContext.getString(ResourceIds3.verifyEmailPrompt, email);
        SpannableString spannableString = new SpannableString(msg);
        // Finds the first occurrence of the email in the formatted message. For example, an email
        // of length 5 found at index 13 is colored from 13 to 18. If the prompt does not contain
        // it, the plain message is shown.
        int start = msg.indexOf(email);
        int len = email.length();
        if (start != -1) {
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the email uncolored.
            spannableString.setSpan(new ForegroundColorSpan(ThemeManager.getInstance().getTheme().getThemeColor()), start, start + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);
        } else {
            textView.setText(msg);
        }
        contentView.findViewById(ResourceIds2.dialogOk).setOnClickListener(v -> {
            // Dismisses before the network check. The activity launch casts hostContext, so the
            // host must be a BaseActivity.
            dismiss();
            if (NetworkUtil.isConnected(hostContext)) {
                VerifyEmailCodeActivity.start((BaseActivity) hostContext);
            } else {
                ToastUtil.showRes(hostContext, ResourceIds3.networkUnavailable);
            }
        });
        contentView.findViewById(ResourceIds2.dialogClose).setOnClickListener(v -> dismiss());
        return contentView;
    }
}
