package com.prisario.photoeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stands in for the photo-editor module's pen icon (the module is outside this code). It keeps the
 * pen type it shows and whether it is checked; checked shows as the selected state.
 */
public class PenParamsIconView extends View {

    private int type;
    private boolean checked;

    public PenParamsIconView(Context context) {
        super(context);
    }

    public PenParamsIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        setSelected(checked);
    }
}
