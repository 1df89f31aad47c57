/*
 * Builds a bottom sheet dialog whose content layout, size, background and setup come from subclass
 * hooks, all called from the constructor. The host context is kept as the activity. Theme color,
 * night mode, immersive mode and light status bar are read from it when it is a BaseActivity, with
 * fixed defaults otherwise. On attach, the sheet's wrapper views stop fitting system windows, an
 * optional soft input mode is applied and the window style is set. The style is set again whenever
 * the window regains focus, and on start the sheet opens fully expanded.
 */
package app.ui.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import app.resources.ResourceIdsCompact;

import com.google.android.material.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.prisario.photoeditor.base.BaseActivity;

import theme.ThemedHost;
import drawable.DrawableFactory;
import app.util.ViewUtil;
import widget.ThemedView;

public abstract class BaseBottomSheet extends BottomSheetDialog implements ThemedHost {

    protected AppCompatActivity activity;

    /**
     * The context must be an AppCompatActivity or the cast throws. Every hook here runs during
     * construction, before any subclass field initializers, so overrides must not depend on
     * subclass fields.
     */
    public BaseBottomSheet(Context context) {
        super(context, ResourceIdsCompact.bottomSheetDialog);
        this.activity = (AppCompatActivity) context;
        // Inflated with no parent, so the layout params are set by hand below from getSheetWidth
        // and getSheetHeight, which default to full width and wrap-content height.
        View contentView = LayoutInflater.from(context).inflate(getLayoutRes(), null);
        if (contentView instanceof ThemedView) {
            ThemedView themed = (ThemedView) contentView;
            themed.attachHost(this);
            // In immersive mode the content fits neither the top nor the bottom inset.
            themed.setFitsTop(!isImmersive());
            themed.setFitsBottom(!isImmersive());
        }
        contentView.setLayoutParams(new ViewGroup.LayoutParams(getSheetWidth(), getSheetHeight()));
        contentView.setBackground(createBackground());
        setupContent(contentView);
        setContentView(contentView);
    }

    @Override
    public int getThemeColor() {
        return activity instanceof BaseActivity ? ((BaseActivity) activity).getThemeColor() : 0;
    }

    // Only the top corners are rounded
    protected Drawable createBackground() {
        // With the default radius of 0 all eight entries are zero, so the background is a plain
        // rectangle of getBackgroundColor.
        float cornerRadius = getCornerRadius();
        float[] radii = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0};
        return DrawableFactory.createRoundedDrawable(getBackgroundColor(), radii);
    }

    protected abstract void setupContent(View content);

    protected abstract int getLayoutRes();

    protected abstract int getBackgroundColor();

    protected int getCornerRadius() {
        return 0;
    }

    protected int getSheetWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    protected int getSheetHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public abstract boolean shouldDrawBehindBars();

    // -1 keeps the window's current soft input mode
    protected int getSoftInputMode() {
        return -1;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        Window window = getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            // These ids come from the Material library's bottom sheet layout; turning off
            // fitsSystemWindows on them lets the content extend under the system bars.
            decorView.findViewById(R.id.container).setFitsSystemWindows(false);
            decorView.findViewById(R.id.coordinator).setFitsSystemWindows(false);

            WindowManager.LayoutParams params = window.getAttributes();
            if (params != null) {
                int softInputMode = getSoftInputMode();
                if (softInputMode != -1) {
                    params.softInputMode = softInputMode;
                }
                // The attributes are written back even when the soft input mode is left unchanged.
                window.setAttributes(params);
            }
        }

        applyWindowStyle();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Skipping the collapsed state means a downward drag hides the sheet instead of stopping
        // at the peek height.
        this.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        this.getBehavior().setSkipCollapsed(true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            applyWindowStyle();
        }
    }

    public boolean isImmersive() {
        return activity instanceof BaseActivity
                && ((BaseActivity) activity).isImmersive();
    }

    public boolean isNightMode() {
        return activity instanceof BaseActivity
                && ((BaseActivity) activity).isNightMode();
    }

    public boolean isStatusBarLight() {
        // Without a BaseActivity host this defaults to true, while isImmersive and isNightMode
        // default to false.
        return !(activity instanceof BaseActivity)
                || ((BaseActivity) activity).isStatusBarLight();
    }

    protected void applyWindowStyle() {
        Window window = getWindow();

        ViewUtil.applyNightMode(window, isNightMode());
        ViewUtil.applyTranslucent(window, true);
        ViewUtil.applyImmersive(window, isImmersive());
        ViewUtil.applySystemBars(window, isStatusBarLight(), 0, true, shouldDrawBehindBars(), 0);
    }
}
