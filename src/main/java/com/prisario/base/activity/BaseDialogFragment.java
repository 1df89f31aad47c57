package com.prisario.base.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog fragment hosted by a {@link BActivity}. The window takes its size, background and flags from
 * overridable hooks, and is set up again when the orientation changes. The back key goes through
 * {@link #handleBackPress()}.
 */
public abstract class BaseDialogFragment<T extends BActivity> extends DialogFragment {

    /**
     * The host activity, set when the fragment is attached.
     */
    protected T activity;
    /**
     * Whether the host was in landscape at the last set-up.
     */
    protected boolean landscape;
    private boolean canceledOnTouchOutside = true;
    private final List<DialogInterface.OnDismissListener> dismissListeners = new ArrayList<>();

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BActivity) {
            activity = (T) context;
        }
        landscape = isLandscape(context.getResources().getConfiguration());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(hasTitle() ? STYLE_NORMAL : STYLE_NO_TITLE, 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setOnKeyListener((d, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                handleBackPress();
                return true;
            }
            return keyCode == KeyEvent.KEYCODE_BACK;
        });
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        update();
    }

    /**
     * Applies size, background, flags and the window hooks to the showing dialog.
     */
    public void update() {
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window == null) {
            return;
        }
        Configuration configuration = getResources().getConfiguration();
        if (isBackgroundTransparent()) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            View sheet = getSheetView(getView());
            if (sheet != null) {
                sheet.setBackground(createBackground());
            }
        } else {
            window.setBackgroundDrawable(createBackground());
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = getWidthOverride(configuration);
        layoutParams.height = getHeightOverride(configuration);
        layoutParams.gravity = Gravity.CENTER;
        applyWindowFlags(layoutParams);
        window.setAttributes(layoutParams);
        configureWindow(dialog, window);
    }

    protected boolean hasTitle() {
        return false;
    }

    /**
     * The view that carries the background when the window itself is transparent.
     */
    protected View getSheetView(View dialogView) {
        return dialogView;
    }

    /**
     * Whether a swipe may close the dialog.
     */
    protected boolean isSwipeDismissEnabled() {
        return false;
    }

    protected int getWidthOverride(Configuration configuration) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected int getHeightOverride(Configuration configuration) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * True puts the background from {@link #createBackground()} on the sheet view and leaves the
     * window transparent.
     */
    protected boolean isBackgroundTransparent() {
        return false;
    }

    /**
     * A theme value for the background; 0 here.
     */
    public int getThemeResId() {
        return 0;
    }

    protected Drawable createBackground() {
        return new ColorDrawable(Color.TRANSPARENT);
    }

    /**
     * Whether the dialog draws behind the status bar.
     */
    public boolean isFullscreen() {
        return false;
    }

    /**
     * Last changes to the window attributes before they are applied.
     */
    protected void applyWindowFlags(WindowManager.LayoutParams layoutParams) {
        if (isFullscreen()) {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        }
    }

    /**
     * Window set-up after the attributes are applied.
     */
    protected void configureWindow(Dialog dialog, Window window) {
        if (isFullscreen()) {
            window.setStatusBarColor(Color.TRANSPARENT);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * System-bar hooks for dialogs that style the bars of their own window: the status and
     * navigation bars see-through over a dimmed window, with light icons.
     */
    public boolean isStatusBarTranslucent() {
        return true;
    }

    public boolean isNavigationBarTranslucent() {
        return true;
    }

    public int getStatusBarColor() {
        return Color.TRANSPARENT;
    }

    public int getNavigationBarColor() {
        return Color.TRANSPARENT;
    }

    public boolean isLightStatusBar() {
        return false;
    }

    public boolean isLightNavigationBar() {
        return false;
    }

    /**
     * The dim behind a dialog that fills the window.
     */
    public int getWindowBackgroundColor() {
        return 0x99000000;
    }

    /**
     * Called when the host turns between portrait and landscape, with the new landscape flag.
     */
    protected void onShowStateChanged(boolean landscape) {
        update();
    }

    /**
     * The back key: closes the dialog when it is cancelable.
     */
    protected void handleBackPress() {
        if (isCancelable()) {
            dismissAllowingStateLoss();
        }
    }

    public boolean isCanceledOnTouchOutside() {
        return canceledOnTouchOutside;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancel);
        }
    }

    public void addOnDismissListener(DialogInterface.OnDismissListener listener) {
        if (listener != null) {
            dismissListeners.add(listener);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        for (DialogInterface.OnDismissListener listener : new ArrayList<>(dismissListeners)) {
            listener.onDismiss(dialog);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean newLandscape = isLandscape(newConfig);
        if (newLandscape != landscape) {
            landscape = newLandscape;
            onShowStateChanged(newLandscape);
        }
    }

    private static boolean isLandscape(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
