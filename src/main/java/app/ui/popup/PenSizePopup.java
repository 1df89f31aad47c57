/*
 * Popup with one pen item whose icon type and label show the selected size. Tapping the item
 * reports the icon's current type to the listener and dismisses. Its views are looked up once the
 * content view is ready, and that step also selects type 1 by default.
 */
package app.ui.popup;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.popup.BasePopupWindow;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsCompact;
import app.resources.ResourceIdsLarge;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.view.PenParamsIconView;

import util.DensityUtils;

public class PenSizePopup extends BasePopupWindow implements View.OnClickListener {
    private OnSizeSelectedListener listener;
    private PenParamsIconView penIcon;
    private TextView sizeLabel;

    public PenSizePopup(BaseActivity baseActivity, OnSizeSelectedListener listener) {
        super(baseActivity, true);
        this.listener = listener;
    }

    @Override
    protected int getAnimationStyle() {
        return ResourceIdsCompact.popupAnimation;
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return ContextCompat.getDrawable(this.activity, ResourceIds.popupBackground);
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsLarge.penSizePopup;
    }

    @Override
    protected boolean isFocusable() {
        return false;
    }

    @Override
    protected void onContentViewReady(View contentView) {
        this.penIcon = (PenParamsIconView) contentView.findViewById(ResourceIds2.firstPenIcon);
        this.sizeLabel = (TextView) contentView.findViewById(ResourceIds2.firstPenLabel);
        contentView.findViewById(ResourceIds2.firstPenItem).setOnClickListener(this);
        setSelectedSize(1);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceIds2.firstPenItem) {
            this.listener.onSizeSelected(this.penIcon.getType());
            dismiss();
        }
    }


    // Shows the popup centered above the anchor view
    @Override
    protected void bindContent(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Measuring with 0 specs, which means UNSPECIFIED, gives the container its wanted size
        // before it is shown, so the offsets below can use it.
        this.container.measure(0, 0);
        // Example: with a 200 px wide, 100 px tall container and 2 px per dp, x = -100 + 32 = -68
        // and y = -100 - 96 = -196 px from the anchor's drop-down position.
        this.popupWindow.showAsDropDown(view, (-this.container.getMeasuredWidth()) / 2 + DensityUtils.dpToPx(this.activity, 16.0f), ((-this.container.getMeasuredHeight()) - DensityUtils.dpToPx(this.activity, 48.0f)));
    }

    /**
     * Needs the views found in onContentViewReady, so it only works after the content is ready.
     */
    public void setSelectedSize(int type) {
        this.penIcon.setType(type);
        // Type 1 takes the first pen label; any other value takes the second.
        if (type == 1) {
            this.sizeLabel.setText(((BaseActivity) this.activity).getText(ResourceIds3.firstPenType));
        } else {
            this.sizeLabel.setText(((BaseActivity) this.activity).getText(ResourceIds3.secondPenType));
        }
    }

    public interface OnSizeSelectedListener {
        void onSizeSelected(int size);
    }
}
