/*
 * Hosts subclass content in a bottom sheet inside a full-screen transparent dialog. onCreateView
 * inflates a root holding a coordinator, the sheet and a scrim view. It attaches a
 * BottomSheetBehavior and places the subclass content at the bottom of the sheet. When the sheet
 * reaches the hidden state, sheetCallback routes it through handleBackPress. Touching the scrim or
 * using the accessibility dismiss action closes the dialog when it is cancelable, and the content
 * is resized from getSheetWidth and getSheetHeight when the orientation flips.
 */
package app.sheet;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import app.resources2.LayoutIds;
import app.resources2.ViewIds;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.prisario.base.activity.BActivity;
import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.music.view.square.CornerFrameLayout;
import com.lb.library.view.InterceptTouchCoordinatorLayout;

import util.ScreenUtils;

public abstract class SheetDialogFragment<T extends BActivity> extends BaseDialogFragment<T> {

    protected FrameLayout container;
    protected InterceptTouchCoordinatorLayout coordinatorLayout;
    protected CornerFrameLayout sheetLayout;
    protected BottomSheetBehavior behavior;
    protected View contentView;
    /**
     * When true, back first hides the sheet. Reaching STATE_HIDDEN then calls handleBackPress
     * again, which falls through to super because the state is now hidden.
     */
    protected boolean collapseOnBack;

    protected final BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View view, int newState) {
            // Any route to STATE_HIDDEN, including a drag down, ends in handleBackPress.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                handleBackPress();
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
        }
    };


    /**
     * Returning false makes the coordinator intercept touches and keeps the behavior non-hideable.
     */
    protected boolean isHideableSheet() {
        return true;
    }

    @Override
    protected View getSheetView(View dialogView) {
        return sheetLayout;
    }

    /**
     * Null leaves the sheet's corner radii unchanged.
     */
    protected float[] getCornerRadii() {
        return null;
    }

    @Override
    protected boolean isSwipeDismissEnabled() {
        return true;
    }

    protected int getSheetWidth(Configuration configuration) {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    protected int getSheetHeight(Configuration configuration) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState);

    /**
     * First setup expands the sheet, sets the peek height to Integer.MAX_VALUE and skips the
     * collapsed state, so a hiding sheet goes straight to hidden. Refresh calls do nothing here,
     * and visibleForCurrentConfig is unused by this default.
     */
    protected void setupBehavior(BottomSheetBehavior sheetBehavior, boolean visibleForCurrentConfig, boolean refreshOnly) {
        if (!refreshOnly) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            sheetBehavior.setPeekHeight(Integer.MAX_VALUE);
            sheetBehavior.setSkipCollapsed(true);
        }
    }

    @Override
    protected final int getWidthOverride(Configuration configuration) {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected final int getHeightOverride(Configuration configuration) {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected final boolean isBackgroundTransparent() {
        return true;
    }

    @Override
    protected void onShowStateChanged(boolean visible) {
        super.onShowStateChanged(visible);
        if (behavior != null) {
            // Calls setupBehavior in refresh mode, so the first-setup steps are not repeated.
            setupBehavior(behavior, visible, true);
        }
    }

    @Override
    protected void handleBackPress() {
        if (behavior != null && collapseOnBack && behavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            super.handleBackPress();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        // visible holds the new landscape state and is compared with the landscape field before
        // super runs. For example, rotating from portrait to landscape reapplies the width and
        // height getters to the content.
        boolean visible = ScreenUtils.isLandscape(newConfiguration);
        if (landscape != visible && contentView != null) {
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            params.width = getSheetWidth(newConfiguration);
            params.height = getSheetHeight(newConfiguration);
            contentView.setLayoutParams(params);
        }
        super.onConfigurationChanged(newConfiguration);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        container = (FrameLayout) inflater.inflate(LayoutIds.layoutRoot, null);
        coordinatorLayout = container.findViewById(ViewIds.viewIdFirst);
        // Touch interception is on only when the sheet is not hideable.
        coordinatorLayout.setInterceptTouchEnabled(!isHideableSheet());
        sheetLayout = container.findViewById(ViewIds.viewIdSecond);
        behavior = BottomSheetBehavior.from(sheetLayout);
        // Hideable only when the sheet allows hiding and the dialog is cancelable; setCancelable
        // keeps this in sync later.
        behavior.setHideable(isHideableSheet() && isCancelable());
        behavior.addBottomSheetCallback(sheetCallback);
        // Passes the current landscape flag as visibleForCurrentConfig.
        setupBehavior(behavior, landscape, false);
        float[] radii = getCornerRadii();
        if (radii != null) {
            sheetLayout.setCornerRadii(radii);
        }
        contentView = createContentView(inflater, sheetLayout, savedInstanceState);
        // A content view already given a parent by createContentView is left as is. Otherwise it
        // is added with the sheet size and bottom gravity.
        if (contentView.getParent() == null) {
            Configuration configuration = activity.getResources().getConfiguration();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getSheetWidth(configuration), getSheetHeight(configuration));
            layoutParams.gravity = Gravity.BOTTOM;
            sheetLayout.addView(contentView, layoutParams);
        }
        View scrimView = container.findViewById(ViewIds.viewIdThird);
        // Consumes every touch on the scrim, but dismisses only when the dialog is cancelable,
        // resumed and canceled on outside touch.
        scrimView.setOnTouchListener((view, event) -> {
            if (isCancelable() && isResumed() && isCanceledOnTouchOutside()) {
                dismissAllowingStateLoss();
            }
            return true;
        });
        // Consumes touches on the sheet's own area so they do not fall through to views beneath
        // it.
        sheetLayout.setOnTouchListener((view, event) -> true);
        ViewCompat.setAccessibilityDelegate(sheetLayout, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // The dismiss action and dismissable flag follow isCancelable at the time the node
                // info is built.
                if (isCancelable()) {
                    // 1048576 is the dismiss accessibility action
                    info.addAction(1048576);
                    info.setDismissable(true);
                } else {
                    info.setDismissable(false);
                }
            }

            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                // Dismisses only if still cancelable; any other action gets the default handling.
                if (action == 1048576 && isCancelable()) {
                    dismissAllowingStateLoss();
                    return true;
                }
                return super.performAccessibilityAction(host, action, args);
            }
        });
        return container;
    }

    @Override
    public void onDestroyView() {
        if (behavior != null) {
            // Removes the callback so that a hide after the view is gone does not call
            // handleBackPress.
            behavior.removeBottomSheetCallback(sheetCallback);
        }
        super.onDestroyView();
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        // Before onCreateView the behavior is null, and onCreateView reads isCancelable itself.
        // Non-hideable sheets stay non-hideable whatever the cancel state.
        if (behavior != null && isHideableSheet()) {
            behavior.setHideable(cancelable);
        }
    }

}
