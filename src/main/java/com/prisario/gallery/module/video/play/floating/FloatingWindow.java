/*
 * Keeps at most one floating player window, held in the static current field. show builds the
 * window, adds VideoFloatingView to the WindowManager and subscribes to EventBus; hide clears the
 * field first, then unsubscribes and removes the view. While the window shows, a display event
 * with any mode other than floating hides it, a single tap toggles the controls and scroll deltas
 * move the window; double tap, long press and release do nothing.
 */
package com.prisario.gallery.module.video.play.floating;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import event.MediaDisplayEvent;
import gesture.VideoTouchListener;
import util.DensityUtils;
import video.PlayerState;

/**
 * Shows VideoFloatingView in a small window above other apps (needs the draw-over-apps
 * permission) while the player's display mode is floating; a drag moves it, a tap toggles its
 * controls, and it goes when the display mode changes.
 */
public class FloatingWindow implements VideoTouchListener.Callback {
    /**
     * Static, so the window outlives the screen that opened it; null means none is shown.
     */
    private static FloatingWindow current;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params;
    private final VideoFloatingView view;

    private FloatingWindow(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        view = new VideoFloatingView(context);
        view.setTouchListener(new VideoTouchListener(context, this));
        // 240 by 135 dp is a 16:9 window. From API 26 an overlay must use
        // TYPE_APPLICATION_OVERLAY, and older versions use TYPE_PHONE. FLAG_NOT_FOCUSABLE leaves
        // key input to whatever lies beneath.
        params = new WindowManager.LayoutParams(DensityUtils.dpToPx(context, 240), DensityUtils.dpToPx(context, 135),
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // With TOP | START gravity, x and y are offsets from the top-left corner; the window
        // starts 96 dp down.
        params.gravity = Gravity.TOP | Gravity.START;
        params.y = DensityUtils.dpToPx(context, 96);
    }

    public static void show(Context context) {
        // A second call while a window shows does nothing, even with another context.
        if (current == null) {
            current = new FloatingWindow(context);
            current.windowManager.addView(current.view, current.params);
            EventBus.getDefault().register(current);
        }
    }

    public static boolean isShowing() {
        return current != null;
    }

    public static void hide() {
        if (current != null) {
            FloatingWindow window = current;
            // Cleared before removal, so isShowing is already false and a nested hide call does
            // nothing.
            current = null;
            EventBus.getDefault().unregister(window);
            window.windowManager.removeView(window.view);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaDisplayChanged(MediaDisplayEvent event) {
        if (event.getDisplayInfo().getMode() != PlayerState.MODE_FLOATING) {
            hide();
        }
    }

    @Override
    public void onSingleTap() {
        view.toggleControls();
    }

    @Override
    public void onDoubleTap(boolean rightHalf) {
    }

    @Override
    public void onLongPress() {
    }

    @Override
    public void onScroll(float dx, float dy, boolean leftHalf) {
        // Each scroll delta is cut to an int before it is added, so fractions of a pixel are
        // dropped on every event.
        params.x += (int) dx;
        params.y += (int) dy;
        windowManager.updateViewLayout(view, params);
    }

    @Override
    public void onRelease() {
    }
}
