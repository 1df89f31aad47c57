/*
 * While the slideShowing flag is set, onInterceptTouchEvent claims every event so children receive
 * none, and onTouchEvent runs the listener on each ACTION_DOWN and consumes the whole gesture. The
 * layout never clears the flag itself, so each new gesture runs the listener again until
 * setSlideShowing(false) is called.
 */
package com.prisario.gallery.module.slide.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The layout a slideshow plays on. While the slideshow runs, the first touch is taken from the
 * children and reported to the listener (which stops the slideshow).
 */
public class SlideTouchLayout extends FrameLayout {
    private Runnable onSlideTouchListener;
    private boolean slideShowing;

    public SlideTouchLayout(Context context) {
        super(context);
    }

    public SlideTouchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideTouchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSlideTouchListener(Runnable listener) {
        this.onSlideTouchListener = listener;
    }

    public void setSlideShowing(boolean showing) {
        this.slideShowing = showing;
    }

    public boolean isSlideShowing() {
        return slideShowing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (slideShowing) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (slideShowing) {
            // Only the down event runs the listener, so one gesture triggers it once; its moves
            // and up are swallowed.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && onSlideTouchListener != null) {
                onSlideTouchListener.run();
            }
            // True even with no listener, so the gesture stays away from the children and the rest
            // of its events arrive here.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
