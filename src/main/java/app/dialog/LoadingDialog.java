/*
 * Shows a modal loading indicator in a transparent, undimmed window, using a LoadingAnimation
 * drawable as the background of the loading view. The animation is started after show and stopped
 * on dismiss. Back press and outside touches cannot cancel the dialog, so only dismiss closes it.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import app.resources.ResourceIds2;
import app.resources.ResourceIdsCompact;
import app.resources.ResourceIdsLarge;

import loading.LoadingAnimation;

public class LoadingDialog extends Dialog {
    /**
     * Null until onCreate finds the loading view, and stays null if the layout lacks it; show and
     * dismiss both check for that.
     */
    private LoadingAnimation loadingDrawable;

    protected LoadingDialog(Context context) {
        super(context, ResourceIdsCompact.loading_dialog);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (this.loadingDrawable != null) {
            this.loadingDrawable.stop();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setDimAmount(0.0f);
            window.getDecorView().setBackgroundResource(android.R.color.transparent);
            window.setLayout(-2, -2);
        }
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        View contentView = LayoutInflater.from(getContext()).inflate(ResourceIdsLarge.dialog_loading, null);
        setContentView(contentView);
        View loadingView = contentView.findViewById(ResourceIds2.loading_view);
        if (loadingView != null) {
            this.loadingDrawable = new LoadingAnimation();
            loadingView.setBackground(this.loadingDrawable);
        }
    }

    @Override
    public void show() {
        // On first show, super.show creates the dialog and runs onCreate, so the drawable exists
        // by the time start is called.
        super.show();
        if (this.loadingDrawable != null) {
            this.loadingDrawable.start();
        }
    }
}
