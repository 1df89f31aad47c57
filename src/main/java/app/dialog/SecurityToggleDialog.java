/*
 * Two-option chooser. The option built from the email ids, selected by default, leads to
 * VerifyEmailDialog; the option built from the security ids leads to
 * SetSecurityActivity.startCheck. The enabled flag records which option is highlighted. applyState
 * sets the flag and restyles both tabs, so the views must be found in createContentView before its
 * first call. Confirm dismisses and opens the follow-up for the current choice; cancel only
 * dismisses.
 */
package app.dialog;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.gallery.ui.BaseDialog;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsLarge;

import com.prisario.gallery.activity.SetSecurityActivity;
import theme.Theme;
import theme.ThemeManager;

public class SecurityToggleDialog extends BaseDialog implements View.OnClickListener {

    /**
     * True selects the option built from the email ids, false the one built from the security ids.
     */
    private boolean enabled = true;
    private View onTab, offTab;
    private ImageView onIcon, offIcon, onCheck, offCheck;
    private TextView onLabel, offLabel;

    public SecurityToggleDialog(Context context) {
        super(context);
    }

    /**
     * Every call repaints both tabs. The chosen tab gets the selected background (dark or light
     * variant by theme), the primary colour on its icon and label, and its check mark shown. The
     * other tab gets the normal background, the secondary colour and a hidden check. Theme colours
     * are read again on each call.
     */
    private void applyState(boolean on) {
        enabled = on;
        Theme theme = ThemeManager.getInstance().getTheme();
        int color2nd = theme.getSecondaryColor();
        int color1st = theme.getPrimaryColor();

        if (enabled) {
            onTab.setBackgroundResource(theme.isDarkTheme() ? ResourceIds.optionSelectedDark : ResourceIds.optionSelectedLight);
            offCheck.setVisibility(View.GONE);
            // LightingColorFilter multiplies the icon's colour channels by the theme colour,
            // tinting light icons toward it.
            onIcon.setColorFilter(new LightingColorFilter(color1st, 1));
            onLabel.setTextColor(color1st);
            offTab.setBackgroundResource(ResourceIds.optionNormal);
            onCheck.setVisibility(View.VISIBLE);
            offIcon.setColorFilter(new LightingColorFilter(color2nd, 1));
            offLabel.setTextColor(color2nd);
        } else {
            onTab.setBackgroundResource(ResourceIds.optionNormal);
            offCheck.setVisibility(View.VISIBLE);
            onIcon.setColorFilter(new LightingColorFilter(color2nd, 1));
            onLabel.setTextColor(color2nd);
            offTab.setBackgroundResource(theme.isDarkTheme() ? ResourceIds.optionSelectedDark : ResourceIds.optionSelectedLight);
            onCheck.setVisibility(View.GONE);
            offIcon.setColorFilter(new LightingColorFilter(color1st, 1));
            offLabel.setTextColor(color1st);
        }
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(hostContext).inflate(ResourceIdsLarge.dialogSecurityToggle, null);

        onTab = view.findViewById(ResourceIds2.emailOptionLayout);
        onTab.setOnClickListener(this);
        onIcon = view.findViewById(ResourceIds2.emailOptionIcon);
        onLabel = view.findViewById(ResourceIds2.emailOptionText);
        offCheck = view.findViewById(ResourceIds2.securityOptionCheck);

        offTab = view.findViewById(ResourceIds2.securityOptionLayout);
        offTab.setOnClickListener(this);
        offIcon = view.findViewById(ResourceIds2.securityOptionIcon);
        offLabel = view.findViewById(ResourceIds2.securityOptionText);
        onCheck = view.findViewById(ResourceIds2.emailOptionCheck);

        // The dialog always opens with the email option selected.
        applyState(true);

        view.findViewById(ResourceIds2.dialogConfirm).setOnClickListener(this);
        view.findViewById(ResourceIds2.dialogCancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds2.securityOptionLayout) {
            applyState(false);
        } else if (v.getId() == ResourceIds2.emailOptionLayout) {
            applyState(true);
        } else if (v.getId() == ResourceIds2.dialogConfirm) {
            // Dismiss happens first. The email branch builds its dialog on hostContext, and the
            // other branch starts the check flow with getContext().
            dismiss();
            if (enabled) {
                new VerifyEmailDialog(hostContext).show();
            } else {
                SetSecurityActivity.startCheck(getContext());
            }
        } else if (v.getId() == ResourceIds2.dialogCancel) {
            dismiss();
        }
    }
}
