package com.prisario.gallery.module.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Behavior of a panel sliding up from the bottom of a CoordinatorLayout (the share sheet). The
 * panel opens expanded; dragging it down to its peek height (state 4, collapsed) or off the screen
 * is reported through the state listener, which closes the screen.
 */
public class BottomViewBehavior extends BottomSheetBehavior<View> {

    public interface StateListener {
        void onStateChanged(int newState);
    }

    private StateListener stateListener;

    public BottomViewBehavior() {
        init();
    }

    public BottomViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setState(STATE_EXPANDED);
        addBottomSheetCallback(new BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (stateListener != null) {
                    stateListener.onStateChanged(newState);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
    }

    public void setStateListener(StateListener listener) {
        this.stateListener = listener;
    }
}
