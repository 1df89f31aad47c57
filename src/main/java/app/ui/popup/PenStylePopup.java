/*
 * Popup offering two pen styles, the first icon of type 1 and the second of type 0, with the
 * current style marked through icon check state and label color by setSelectedStyle. Tapping the
 * style that is already checked just dismisses. Tapping the other one calls the listener's
 * onConfirmed and then dismisses; that call takes no argument, so the caller must track the new
 * style itself. Views are looked up in onContentViewReady, so setSelectedStyle must run after
 * that.
 */
package app.ui.popup;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import app.popup.BasePopupWindow;
import app.resources.R;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsLarge;
import app.resources.ResourceIdsCompact;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.view.PenParamsIconView;

import util.DensityUtils;

public class PenStylePopup extends BasePopupWindow implements View.OnClickListener {
    @Override
    protected int getAnimationStyle() {
        return ResourceIdsCompact.popupAnimation;
    }
    private OnStyleConfirmedListener listener;
    @Override
    protected Drawable getBackgroundDrawable() {
        return ContextCompat.getDrawable(this.activity, ResourceIds.popupBackground);
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsLarge.penStylePopup;
    }

    @Override
    protected boolean isFocusable() {
        return false;
    }
    private PenParamsIconView firstIcon;
    private TextView firstLabel;
    public PenStylePopup(BaseActivity activity, OnStyleConfirmedListener mListener) {
        super(activity, true);
        this.listener = mListener;
    }

    private PenParamsIconView secondIcon;
    private TextView secondLabel;
    @Override
    protected void onContentViewReady(View contentView) {
        // These fields stay null until this runs, and both onClick and setSelectedStyle read them.
        this.firstIcon = (PenParamsIconView) contentView.findViewById(ResourceIds2.firstPenIcon);
        this.secondIcon = (PenParamsIconView) contentView.findViewById(ResourceIds2.secondPenIcon);
        this.firstLabel = (TextView) contentView.findViewById(ResourceIds2.firstPenLabel);
        this.secondLabel = (TextView) contentView.findViewById(ResourceIds2.secondPenLabel);
        // Type 1 is also the value PenSizePopup pairs with the first pen type label.
        this.firstIcon.setType(1);
        this.secondIcon.setType(0);
        contentView.findViewById(ResourceIds2.firstPenItem).setOnClickListener(this);
        contentView.findViewById(ResourceIds2.secondPenItem).setOnClickListener(this);
    }


    // Notifies the listener only when a style other than the checked one is picked
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds2.firstPenItem) {
            if (this.firstIcon.isChecked()) {
                dismiss();
                return;
            } else {
                this.listener.onConfirmed();
                dismiss();
                return;
            }
        } else if (id != ResourceIds2.secondPenItem) {
            return;
        } else {
            if (this.secondIcon.isChecked()) {
                dismiss();
                return;
            } else {
                this.listener.onConfirmed();
                dismiss();
                return;
            }
        }
    }

    @Override
    protected void bindContent(View root) {
        // Shows the popup 120 dp above the anchor's usual drop-down position, with no horizontal
        // offset.
        this.popupWindow.showAsDropDown(root, 0, -DensityUtils.dpToPx(this.activity, 120.0f));
    }

    public void setSelectedStyle(String style) {
        // The style must be non-null. It is compared with the first pen type's string, and any
        // other value marks the second style, not only the second type's string.
        if (style.equals(((BaseActivity) this.activity).getString(ResourceIds3.firstPenType))) {
            this.firstIcon.setChecked(true);
            this.secondIcon.setChecked(false);
            this.firstLabel.setTextColor(ContextCompat.getColor(this.activity, R.color.selectedTextColor));
            // MEASURED_STATE_MASK is 0xFF000000, opaque black, used here as the unselected label
            // color.
            this.secondLabel.setTextColor(ViewCompat.MEASURED_STATE_MASK);
            return;
        }
        this.firstIcon.setChecked(false);
        this.secondIcon.setChecked(true);
        this.firstLabel.setTextColor(ViewCompat.MEASURED_STATE_MASK);
        this.secondLabel.setTextColor(ContextCompat.getColor(this.activity, R.color.selectedTextColor));
    }

    public interface OnStyleConfirmedListener {
        void onConfirmed();
    }
}
