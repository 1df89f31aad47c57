package com.prisario.photoeditor.model.download;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Stands in for the photo-editor module's download button: state 0 offers the download, state 1
 * shows the progress in percent while it runs, state 2 offers to use what was downloaded.
 */
public class ButtonProgressView extends AppCompatTextView {
    private int state;
    private float progress;

    public ButtonProgressView(Context context) {
        this(context, null);
    }

    public ButtonProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setState(0);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        if (state == 0) {
            setText("\u2193");
        } else if (state == 2) {
            setText("\u2713");
        }
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Puts the button in state 1 showing progress (0 to 100).
     */
    public void setProgress(float progress) {
        this.state = 1;
        this.progress = Math.max(0, Math.min(100, progress));
        setText((int) this.progress + "%");
    }
}
