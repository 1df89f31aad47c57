/*
 * Shows short themed toasts: a rounded background in the current theme colour with white centred
 * text, padded 16 dp across and 6 dp down, placed at the bottom or top centre. The resource
 * variants resolve the string through the activity and then call the text variants.
 */
package app.common;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.Toast;

import theme.ThemeManager;
import app.toast.ToastBuilder;
import app.toast.ToastPosition;
import app.toast.ToastShower;
import app.toast.ToastStyle;
import util.DensityUtils;
import util.ScreenUtils;

import com.prisario.gallery.base.BaseActivity;

public abstract class ToastUtils {

    public static void showBottomToastRes(BaseActivity activity, int resId) {
        showBottomToast(activity, activity.getString(resId));
    }

    public static void showBottomToast(BaseActivity activity, String msg) {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(DensityUtils.dp2px(activity, 100.0F));
        background.setColor(ThemeManager.getInstance().getCurrentTheme().getThemeColor());
        // setOffset receives a fifth of the screen height, 400 for a screen height of 2000; the
        // size and padding values go through dp2px first.
        ToastShower.show(new ToastBuilder(activity)
                .setMessage(msg)
                .setDuration(Toast.LENGTH_SHORT)
                .setStyle(new ToastStyle().setPaddingHorizontal(DensityUtils.dp2px(activity, 16.0F)).setGravity(Gravity.CENTER).setPaddingVertical(DensityUtils.dp2px(activity, 6.0F)).setBackground(background).setTextColor(Color.WHITE)
                ).setPosition(new ToastPosition().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL).setOffset(ScreenUtils.getScreenHeight(activity) / 5)));
    }

    public static void showTopToastRes(BaseActivity activity, int resId) {
        showTopToast(activity, activity.getString(resId));
    }

    /**
     * Builds the same toast as showBottomToast; only the vertical gravity is TOP instead of
     * BOTTOM, and the fifth-of-height offset is the same.
     */
    public static void showTopToast(BaseActivity activity, String msg) {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(DensityUtils.dp2px(activity, 100.0F));
        background.setColor(ThemeManager.getInstance().getCurrentTheme().getThemeColor());
        ToastShower.show(new ToastBuilder(activity)
                .setMessage(msg)
                .setDuration(Toast.LENGTH_SHORT)
                .setStyle(new ToastStyle().setPaddingHorizontal(DensityUtils.dp2px(activity, 16.0F)).setGravity(Gravity.CENTER).setPaddingVertical(DensityUtils.dp2px(activity, 6.0F)).setBackground(background).setTextColor(Color.WHITE)
                ).setPosition(new ToastPosition().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL).setOffset(ScreenUtils.getScreenHeight(activity) / 5)));
    }

}
