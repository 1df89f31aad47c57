/*
 * Shows a bottom-aligned menu for the preview screen that closes itself three seconds after it is
 * shown. The lifecycle helper array saved by setLifecycleHelpers is read twice: once there, to
 * pick the primary helper and check whether it is immersive, and again when the menu button is
 * tapped, to pick the helper passed to the settings dialog. Any dismissal removes the pending
 * auto-close through the dismiss listener installed in createContentView.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.Window;

import app.common.GalleryConfig;
import app.gallery.ui.BaseDialog;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsLarge;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;

import callback.LifecycleHelper;

import util.DensityUtils;
import util.MainHandler;

public class PreviewMenuDialog extends BaseDialog {
    /**
     * Posted on the main handler by show. The isShowing check skips a dialog that is already
     * closed, and exceptions thrown by dismiss are only printed.
     */
    private final Runnable dismissRunnable = () -> {
        try {
            if (isShowing()) {
                dismiss();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    };

    public PreviewMenuDialog(Context context) {
        super(context);
    }

    @Override
    public void setLifecycleHelpers(LifecycleHelper... systemUiHelpers) {
        lifecycleHelpers = systemUiHelpers;
        // With exactly one helper the primary is element 0; with two or more it is element 1. A
        // null or empty array leaves the earlier primaryHelper in place.
        if (systemUiHelpers != null && systemUiHelpers.length >= 1) {
            this.primaryHelper = systemUiHelpers.length == 1 ? systemUiHelpers[0] : systemUiHelpers[1];
        }
        // The decor view gets the 4098 visibility flags only when the primary helper is immersive
        // and the window exists.
        if (this.primaryHelper != null && this.primaryHelper.isImmersive()) {
            Window window = getWindow();
            if (window != null) {
                window.getDecorView().setSystemUiVisibility(4098);
            }
        }
    }

    @Override
    protected Drawable createBackground() {
        // A background supplied by DialogHelper takes priority; if it is null, the base class
        // default is used.
        Drawable backgroundDrawable = DialogHelper.getBackgroundDrawable();
        if (backgroundDrawable != null) {
            return backgroundDrawable;
        }
        return super.createBackground();
    }


    @Override
    protected boolean isBottomAligned() {
        return true;
    }

    @Override
    protected int getOffsetY() {
        // The offset is DialogHelper.alphaValue converted to pixels. When the preview is not open,
        // the maximum bottom inset is subtracted. For example, 24 dp at density 2 gives 48 px, and
        // with a 30 px inset the result is 18 px.
        int alpha = DensityUtils.dpToPx(hostContext, DialogHelper.alphaValue);
        int maxBottomInset = BasePreviewActivity.getMaxBottomInset();
        if (BasePreviewActivity.isPreviewOpen()) {
            return alpha;
        } else {
            return alpha - maxBottomInset;
        }
    }


    @Override
    public void show() {
        super.show();
        // Auto-closes after 3000 ms. The dismiss listener removes this callback, so closing
        // earlier cancels it.
        MainHandler.getInstance().postDelayed(dismissRunnable, 3000L);
    }

    @Override
    protected android.view.View createContentView() {
        Window window = getWindow();
        if (window != null) {
            // The window elevation is taken from the base class's getVerticalOffset value.
            window.setElevation(getVerticalOffset());
        }
        android.view.View view = LayoutInflater.from(hostContext).inflate(ResourceIdsLarge.previewMenuDialog, null);
        // Dismiss failures are caught so that the navigation below still runs.
        view.findViewById(ResourceIds2.previewMenuButton).setOnClickListener(v -> {
            try {
                dismiss();
            } catch (Exception exception1) {
                exception1.printStackTrace();
            }
            LifecycleHelper helper = null;
            // With three or more helpers the one at index 2 is used; with one or two, the one at
            // index 0; with a null array, null is passed on.
            if (lifecycleHelpers != null) {
                if (lifecycleHelpers.length >= 3) {
                    helper = lifecycleHelpers[2];
                } else if (lifecycleHelpers.length >= 1) {
                    helper = lifecycleHelpers[0];
                }
            }
            // hidePrivacyTab true opens the settings dialog; false opens the privacy policy. Both
            // paths cast hostContext to BaseActivity, so the host must be one.
            if (GalleryConfig.hidePrivacyTab) {
                DialogHelper.showSettingDialog((BaseActivity) hostContext, helper);
            } else {
                DialogHelper.openPrivacyPolicy((BaseActivity) hostContext);
            }
        });
        // Runs on every dismissal, including the auto-close itself, so no stale callback stays on
        // the main handler.
        setOnDismissListener(dialog -> MainHandler.getInstance().removeCallbacks(dismissRunnable));
        return view;
    }

}
