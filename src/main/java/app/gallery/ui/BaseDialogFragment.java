/*
 * Provides a full-screen sheet dialog fragment whose background colour follows the theme's light
 * or dark mode and whose sheet gets rounded top corners sized from DialogHelper.cornerRadius.
 * While it lives it is listed as a popup on the hosting BaseActivity, and the optional
 * lifecycleHelper is told on show and on destroy. A fragment restored from saved state dismisses
 * itself as its view is created.
 */
package app.gallery.ui;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;

import com.prisario.base.activity.BActivity;
import com.prisario.gallery.base.BaseActivity;

import app.sheet.SheetDialogFragment;

import app.dialog.DialogHelper;

import theme.ThemeManager;

import skin.ThemeBackgroundProvider;

import util.DensityUtils;

import callback.LifecycleHelper;

public abstract class BaseDialogFragment extends SheetDialogFragment<BActivity> {
    protected LifecycleHelper lifecycleHelper;

    @Override
    protected float[] getCornerRadii() {
        // Four radius values followed by four zeros; in Android's eight-value corner order (x and
        // y per corner, clockwise from top-left) this rounds only the top corners.
        float radius = DensityUtils.dp2px(activity, DialogHelper.cornerRadius);
        return new float[]{radius, radius, radius, radius, 0, 0, 0, 0};
    }

    @Override
    public int getThemeResId() {
        // Casts the current theme to ThemeBackgroundProvider; a theme of any other type throws
        // ClassCastException.
        if (((ThemeBackgroundProvider) ThemeManager.getInstance().getTheme()).isLightTheme()) {
            return DialogHelper.noColor;
        }
        return DialogHelper.darkBackgroundColor;
    }

    @Override
    protected void applyWindowFlags(WindowManager.LayoutParams layoutParams) {
        // Short-edges cutout mode exists only from API 28, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 28) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        super.applyWindowFlags(layoutParams);
    }

    @Override
    public boolean isFullscreen() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (activity != null) {
            ((BaseActivity) activity).addPopup(this);
        }
        // A non-null bundle means the fragment is being recreated; it dismisses itself, ignoring
        // any failure, yet still returns the superclass view.
        if (bundle != null) {
            try {
                dismiss();
            } catch (Exception ignored) {
            }
        }
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    @Override
    public void onDestroy() {
        // Removes the popup entry added in onCreateView and reports dismissal before the
        // superclass tears down.
        if (activity != null) {
            ((BaseActivity) activity).removePopup(this);
        }
        if (lifecycleHelper != null) {
            lifecycleHelper.onDismiss();
        }
        super.onDestroy();
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        super.show(fragmentManager, tag);
        if (lifecycleHelper != null) {
            lifecycleHelper.onShow();
        }
    }

    @Override
    protected Drawable createBackground() {
        // The value from getThemeResId is used directly as a colour here.
        return new ColorDrawable(getThemeResId());
    }
}
