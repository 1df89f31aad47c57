package com.prisario.gallery.view.subscaleview;

import android.content.Context;
import android.util.AttributeSet;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import listener.RotateListener;

/**
 * The zoomable, tiled full-size picture of the preview. Pictures are shown the way their EXIF
 * orientation says. rotate() turns the picture on screen by a quarter turn clockwise and tells
 * the listener, which queues the turn for the file; when a new picture is shown after turns were
 * made, the listener hears that the turning has ended and the view goes back to the file's own
 * orientation.
 */
public class ScaleImageView extends SubsamplingScaleImageView {
    private RotateListener rotateListener;

    public ScaleImageView(Context context) {
        this(context, null);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(ORIENTATION_USE_EXIF);
    }

    public void setImageRotateListener(RotateListener listener) {
        this.rotateListener = listener;
    }

    /** Turns the picture on screen by 90 degrees clockwise. */
    public void rotate() {
        int current = getOrientation() == ORIENTATION_USE_EXIF ? getAppliedOrientation() : getOrientation();
        setOrientation((current + 90) % 360);
        if (rotateListener != null) {
            rotateListener.onRotate(90);
        }
    }

    @Override
    protected void onReady() {
        super.onReady();
        endTurning();
    }

    @Override
    public void recycle() {
        super.recycle();
        endTurning();
    }

    private void endTurning() {
        if (getOrientation() != ORIENTATION_USE_EXIF) {
            setOrientation(ORIENTATION_USE_EXIF);
            if (rotateListener != null) {
                rotateListener.onRotateCancel();
            }
        }
    }
}
