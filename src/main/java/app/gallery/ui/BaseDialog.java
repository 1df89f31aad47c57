/*
 * Provides a base dialog whose window geometry, background, dim, animation and cancel behaviour
 * come from overridable hooks, applied in onCreate before the subclass's content view is built and
 * set. Height is capped by getMaxHeight through computeContentHeight, both at creation and again
 * whenever the root ConfigurationLinearLayout reports a configuration change. show and dismiss
 * bracket the dialog's life: they notify the first lifecycle helper and add or remove the dialog
 * from a BaseActivity host. Cancel options must be set before onCreate runs, since they are read
 * only there.
 */
package app.gallery.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.resources.ResourceIds2;
import app.resources.ResourceIdsCompact;

import com.prisario.gallery.base.BaseActivity;
import com.lb.library.configuration.ConfigurationLinearLayout;

import app.dialog.DialogHelper;

import theme.ThemeManager;

import util.DensityUtils;
import util.ScreenUtils;

import callback.LifecycleHelper;


public abstract class BaseDialog extends androidx.appcompat.app.AppCompatDialog {
    /**
     * The context passed to the constructor; used for density and screen metrics and, when it is a
     * BaseActivity, for registering the dialog in show and removing it in dismiss.
     */
    protected Context hostContext;
    protected boolean cancelableFlag = true;
    protected boolean touchOutsideCancelable = true;
    /**
     * Every helper passed to setLifecycleHelpers is kept here, but only primaryHelper, the first
     * entry, receives show and dismiss callbacks.
     */
    protected LifecycleHelper[] lifecycleHelpers;
    protected LifecycleHelper primaryHelper;
    /**
     * Built by createContentView in onCreate; it is null before that, so computeContentHeight
     * returns -2 until then.
     */
    protected View contentView;

    protected BaseDialog(Context context) {
        super(context);
        hostContext = context;
    }

    protected boolean isCompactLayout() {
        return false;
    }

    public void setCancelableOption(boolean cancelable) {
        cancelableFlag = cancelable;
    }

    public void setTouchOutsideCancelableOption(boolean enabled) {
        touchOutsideCancelable = enabled;
    }

    public void setLifecycleHelpers(LifecycleHelper... lifecycleHelpers) {
        this.lifecycleHelpers = lifecycleHelpers;
        // A null or empty array leaves primaryHelper as it was, so a helper set by an earlier call
        // still gets callbacks.
        if (lifecycleHelpers != null && lifecycleHelpers.length >= 1) {
            primaryHelper = lifecycleHelpers[0];
        }
        // Immersive flags are applied once, here; if the window is not available yet, this call
        // changes nothing on the system bars.
        if (primaryHelper != null && primaryHelper.isImmersive()) {
            Window window = getWindow();
            if (window != null) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }

    public void setWindowSize(int width, int height) {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = width;
            attributes.height = height;
            window.setAttributes(attributes);
        }
    }

    @Override
    public void dismiss() {
        // A failing super.dismiss is only logged, so the helper callback and the host's dialog
        // list below are still updated.
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (primaryHelper != null) {
            primaryHelper.onDismiss();
        }
        if (hostContext instanceof BaseActivity) {
            ((BaseActivity) hostContext).removeDialog(this);
        }
    }

    /**
     * Returns the measured height when no positive maximum applies, the maximum when the content
     * is taller, and -2 otherwise. Example: with a maximum of 800 px, a 1000 px measurement gives
     * 800 while a 500 px measurement gives -2, Android's wrap-content value.
     */
    protected int computeContentHeight() {
        if (contentView != null) {
            contentView.measure(-2, -2);
            int measuredHeight = contentView.getMeasuredHeight();
            if (getMaxHeight() <= 0) {
                return measuredHeight;
            }
            int maxHeight = getMaxHeight();
            if (measuredHeight > maxHeight) {
                return maxHeight;
            }
        }
        return -2;
    }

    protected abstract View createContentView();

    /**
     * A width of -1 (match parent) gets a plain white background; any other width uses the current
     * theme's dialog background.
     */
    protected Drawable createBackground() {
        if (isFullWidth()) {
            return new ColorDrawable(Color.WHITE);
        }
        return ThemeManager.getInstance().getTheme().getDialogBackground();
    }

    protected float getDimAmount() {
        return 0.2F;
    }

    /**
     * Bottom-gravity dialogs get 24 dp plus getOffsetY(); every other gravity gets 0.
     */
    protected float getVerticalOffset() {
        if (getGravity() == Gravity.BOTTOM) {
            return DensityUtils.dp2px(hostContext, 24) + getOffsetY();
        }
        return 0;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Window window = getWindow();
        if (window != null) {
            // All window attributes are set before createContentView runs, so the hooks called
            // here must not depend on contentView.
            window.setBackgroundDrawable(createBackground());
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = getGravity();
            if (getOffsetX() != 0) {
                attributes.x = getOffsetX();
            }
            if (getOffsetY() != 0) {
                attributes.y = getOffsetY();
            }
            attributes.dimAmount = getDimAmount();
            attributes.windowAnimations = getWindowAnimations();
            attributes.width = getWidth();
            // The first height is the maximum itself; it is replaced below by the measured content
            // height when a positive maximum and the dialog root both exist.
            attributes.height = getMaxHeight();
            if (shouldAdjustSoftInput()) {
                attributes.softInputMode = 4;
            }
            window.setAttributes(attributes);
            // Flag 8 is set here and cleared again in show, so it is in effect only while the
            // dialog is being created.
            window.setFlags(8, 8);
            window.clearFlags(131072);
        }
        // Read once here; changing the cancel options after onCreate has no effect through these
        // hooks.
        setCancelable(shouldCancel());
        setCanceledOnTouchOutside(shouldCancelOnTouchOutside());
        // createContentView must return a non-null view, because findViewById is called on it
        // straight away.
        contentView = createContentView();
        View findViewById = contentView.findViewById(ResourceIds2.dialogRoot);
        if (findViewById instanceof ConfigurationLinearLayout) {
            ((ConfigurationLinearLayout) findViewById).setOnConfigurationChangeListener(new ConfigurationLinearLayout.OnConfigurationChangeListener() {
                @Override
                public void onConfigurationChanged(Configuration configuration) {
                    int width;
                    // On a configuration change, a width other than -1 becomes the shorter screen
                    // side, so the dialog keeps one width across orientations, while -1 stays full
                    // width. Example: a 1080x2400 screen gives 1080 in portrait and landscape
                    // alike.
                    if (BaseDialog.this.getWidth() != -1) {
                        width = Math.min(ScreenUtils.getScreenWidth(hostContext), ScreenUtils.getScreenHeight(hostContext));
                    } else {
                        width = -1;
                    }
                    BaseDialog baseDialog = BaseDialog.this;
                    baseDialog.setWindowSize(width, baseDialog.computeContentHeight());
                }
            });
        }
        if (getMaxHeight() > 0 && findViewById != null && window != null) {
            WindowManager.LayoutParams attributes2 = window.getAttributes();
            attributes2.height = computeContentHeight();
            window.setAttributes(attributes2);
        }
        setContentView(contentView);
    }

    protected int getGravity() {
        // Either branch gives BOTTOM when isBottomAligned() is true and CENTER otherwise.
        if (isCompactLayout()) {
            if (isBottomAligned()) {
                return Gravity.BOTTOM;
            }
            return Gravity.CENTER;
        } else if (isBottomAligned()) {
            return Gravity.BOTTOM;
        } else {
            return Gravity.CENTER;
        }
    }

    protected int getMaxHeight() {
        return DialogHelper.getWrapWidth(hostContext);
    }

    protected int getOffsetX() {
        return 0;
    }

    protected int getOffsetY() {
        if (getGravity() == Gravity.BOTTOM) {
            return DialogHelper.getDialogMaxWidth();
        }
        return 0;
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            // Clears the flag set in onCreate now that the dialog is on screen.
            window.clearFlags(8);
        }
        if (primaryHelper != null) {
            primaryHelper.onShow();
        }
        // Pairs with the removeDialog call in dismiss.
        if (hostContext instanceof BaseActivity) {
            ((BaseActivity) hostContext).addDialog(this);
        }
    }

    protected int getWidth() {
        return DialogHelper.getWrapHeight(hostContext);
    }

    protected int getWindowAnimations() {
        if (isBottomAligned()) {
            return ResourceIdsCompact.bottomDialogAnimation;
        }
        return ResourceIdsCompact.defaultAnimation;
    }

    protected boolean isBottomAligned() {
        return false;
    }

    protected boolean shouldCancel() {
        return cancelableFlag;
    }

    protected boolean shouldCancelOnTouchOutside() {
        return touchOutsideCancelable;
    }

    /**
     * -1 is Android's match-parent value, so a subclass returning it from getWidth gets full width
     * and a white background.
     */
    protected boolean isFullWidth() {
        return getWidth() == -1;
    }

    protected boolean shouldAdjustSoftInput() {
        return false;
    }
}
