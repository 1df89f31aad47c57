/*
 * Modal dialog showing integer percent progress as text and a progress bar. createContentView
 * inflates the layout and stores both views, so it must have run before onProgress is called,
 * since the fields are assigned only there. Reaching 100 dismisses the dialog on its own, and
 * onFinish dismisses it directly.
 */
package video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.common.ViewUtils;
import app.gallery.ui.BaseDialog;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsLarge;

public class ProgressDialog extends BaseDialog implements ProgressListener {
    private TextView messageView;
    private ProgressBar progressBar;

    public ProgressDialog(Context context) {
        super(context);
    }

    public void onFinish() {
        dismiss();
    }

    /**
     * Expects a value from 0 to 100; for example 40 formats the percent string with 40 and sets
     * the bar to 40.
     */
    public void onProgress(int i10) {
        TextView textView = this.messageView;
        Context context = this.hostContext;
        textView.setText(context.getString(ResourceIds3.progressPercent, Integer.valueOf(i10)));
        this.progressBar.setProgress(i10);
        // Dismissal at 100 swallows any exception, so a dialog whose window is already gone does
        // not crash the caller.
        if (i10 == 100) {
            try {
                dismiss();
            } catch (Exception unused) {
            }
        }

    }

    protected View createContentView() {
        View inflate = LayoutInflater.from(this.hostContext).inflate(ResourceIdsLarge.dialogProgress, null);
        ProgressBar progressBar2 = inflate.findViewById(ResourceIds2.progressBar);
        this.progressBar = progressBar2;
        // Replaces the layout's drawable with one built for the host context.
        progressBar2.setProgressDrawable(ViewUtils.createProgressDrawable(this.hostContext));
        this.messageView = inflate.findViewById(ResourceIds2.progressText);
        return inflate;
    }

    /**
     * Touches outside the dialog do not close it, so progress cannot be hidden by accident.
     */
    protected boolean shouldCancelOnTouchOutside() {
        return false;
    }
}
