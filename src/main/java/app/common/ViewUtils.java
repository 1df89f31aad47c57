package app.common;

import android.app.Activity;
import android.content.Context;
import theme.ThemeManager;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.prisario.gallery.entity.GroupEntity;

import app.resources.R;
import util.KeyboardUtil;

/**
 * Small view helpers, and the app-wide guard against double taps.
 */
public final class ViewUtils {

    /**
     * Taps closer together than this count as one.
     */
    private static final long CLICK_INTERVAL = 500L;

    private static long lastClickTime;

    private ViewUtils() {
    }

    /**
     * True when a tap was accepted less than CLICK_INTERVAL ago, so this one is to be ignored.
     * Only an accepted tap restarts the interval: taps at 0, 300 and 600 ms give false, true,
     * false.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * Whether a tap was accepted within the interval, without counting this call as a tap.
     */
    public static synchronized boolean isBusy() {
        return lastClickTime != 0 && SystemClock.elapsedRealtime() - lastClickTime < CLICK_INTERVAL;
    }

    public static void setVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static void setVisible(View view, boolean visible) {
        setVisibility(view, visible ? View.VISIBLE : View.GONE);
    }

    public static void setGone(View view, boolean gone) {
        setVisibility(view, gone ? View.GONE : View.VISIBLE);
    }

    public static void setItemAlpha(View view, float alpha) {
        if (view != null) {
            view.setAlpha(alpha);
        }
    }

    public static void setBackground(View view, Drawable background) {
        if (view != null) {
            view.setBackground(background);
        }
    }

    public static boolean isLayoutRtl(View view) {
        return ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Removes the overscroll glow of the pager's inner list.
     */
    public static void setupViewPager(ViewPager2 viewPager) {
        View child = viewPager.getChildAt(0);
        if (child != null) {
            child.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    /**
     * A 2 dp wide text cursor in color. The cursor drawable can be set from Android 10 on.
     */
    public static void setCursorColor(EditText editText, int color) {
        if (Build.VERSION.SDK_INT >= 29) {
            GradientDrawable cursor = new GradientDrawable();
            cursor.setColor(color);
            cursor.setSize((int) (2 * editText.getResources().getDisplayMetrics().density + 0.5f),
                    (int) editText.getTextSize());
            editText.setTextCursorDrawable(cursor);
        }
    }

    /**
     * Titles an empty view after the album it stands for: its empty_title text shows the album's
     * name.
     */
    public static void setupEmptyView(View emptyView, GroupEntity group) {
        TextView title = emptyView.findViewById(R.id.empty_title);
        if (title != null) {
            title.setText(group.getBucketName());
        }
    }

    public static void setHeaderGroup(View emptyView, GroupEntity group) {
        setupEmptyView(emptyView, group);
    }

    public static void bindEmptyView(View emptyView, GroupEntity group) {
        setupEmptyView(emptyView, group);
    }

    public static void bindEntity(View emptyView, GroupEntity group) {
        setupEmptyView(emptyView, group);
    }

    public static void bindPlaceholder(View emptyView, GroupEntity group) {
        setupEmptyView(emptyView, group);
    }

    /**
     * The colour of the current theme.
     */
    public static int getThemeColor(Context context) {
        return ThemeManager.getInstance().getThemeColor();
    }

    /**
     * A horizontal progress bar's drawable: a light grey track, filled in the theme colour as far
     * as the progress goes.
     */
    public static Drawable createProgressDrawable(Context context) {
        float radius = context.getResources().getDisplayMetrics().density * 2f;
        GradientDrawable track = new GradientDrawable();
        track.setCornerRadius(radius);
        track.setColor(0x33808080);
        GradientDrawable fill = new GradientDrawable();
        fill.setCornerRadius(radius);
        fill.setColor(getThemeColor(context));
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{track, new ClipDrawable(fill, Gravity.START, ClipDrawable.HORIZONTAL)});
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.progress);
        return drawable;
    }

    /**
     * Readies a screen for selection mode, whose bar takes the place of its text field: the soft
     * keyboard goes away and the focused view lets go of the focus.
     */
    public static void applySelectionStyle(Activity activity) {
        View focused = activity.getCurrentFocus();
        if (focused != null) {
            KeyboardUtil.hideKeyboard(focused, activity);
            focused.clearFocus();
        }
    }
}
