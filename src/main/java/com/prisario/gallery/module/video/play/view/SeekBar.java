/*
 * Wraps android.widget.SeekBar so that listeners receive this subclass instead of the platform
 * type. setOnProgressChangeListener adapts the listener into an OnSeekBarChangeListener that
 * passes each of the three callbacks on with SeekBar.this. Because the platform holds one
 * listener, setting another replaces the first.
 */
package com.prisario.gallery.module.video.play.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The player's seek bar; its listener hears the drag start, each progress change and the drag end.
 */
public class SeekBar extends android.widget.SeekBar {

    public interface OnProgressChangeListener {
        void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }

    public SeekBar(Context context) {
        super(context);
    }

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        // Passing null removes the platform listener; otherwise a new adapter replaces any earlier
        // listener.
        setOnSeekBarChangeListener(listener == null ? null : new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
                // SeekBar.this is the same object as seekBar, passed with this subclass's type.
                listener.onProgressChanged(SeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
                listener.onStartTrackingTouch(SeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
                listener.onStopTrackingTouch(SeekBar.this);
            }
        });
    }
}
