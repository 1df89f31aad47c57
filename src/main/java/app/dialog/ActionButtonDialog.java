/*
 * Shows a centered dialog with a single button styled in the theme color. Tapping the button
 * closes the dialog and then passes the click on to the listener given to the constructor, if
 * there is one.
 */
package app.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.gallery.ui.BaseDialog;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsLarge;

import theme.ThemeManager;

import util.DensityUtils;
import util.DrawableUtils;
import util.ScreenUtils;

public class ActionButtonDialog extends BaseDialog {
    /**
     * May be null; the button handler checks for null before calling it.
     */
    private final View.OnClickListener clickListener;

    public ActionButtonDialog(Context context, View.OnClickListener listener) {
        super(context);
        this.clickListener = listener;
    }

    @Override
    protected boolean shouldCancel() {
        // Returns false, as shouldCancelOnTouchOutside does, so this class does not ask the base
        // dialog to close on cancel or on an outside touch.
        return false;
    }

    @Override
    protected boolean shouldCancelOnTouchOutside() {
        return false;
    }

    @Override
    protected int getWidth() {
        // Screen width minus 88 dp. For example, a 1080 px wide screen at density 3.0 gives 1080 -
        // 264 = 816 px.
        return ScreenUtils.getScreenWidth(hostContext) - DensityUtils.dpToPx(hostContext, 88.0f);
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override 
    protected View createContentView() {
        View mainView = LayoutInflater.from(hostContext).inflate(ResourceIdsLarge.actionButtonDialog, null);
        TextView button = (TextView) mainView.findViewById(ResourceIds2.dialogConfirm);
        button.setBackground(DrawableUtils.createSelector(ThemeManager.getInstance().getTheme().getThemeColor(), -1275068417, DensityUtils.dpToPx(hostContext, 100.0f)));
        // Dismisses first, so the dialog is already closing when the listener runs.
        button.setOnClickListener(v -> {
            dismiss();
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        });
        return mainView;
    }
}
