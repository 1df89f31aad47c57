/*
 * Inflates one child layout into a parent ViewGroup, keeps its icon, title, name and badge views,
 * and fills them from a GiftEntity or, when no gift is set, from the AnimParams defaults. The
 * constructor inflates first and then calls setGift(null), so every view starts on the defaults.
 * Each setGift call with a new gift rebinds all four views in turn. handleAction reads an action
 * bit mask and, depending on the bits and whether a gift is set, opens the gift, launches
 * GiftActivity or reports a click to GiftManager.
 */
package app.appwall.anim;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.display.GiftActivity;
import com.prisario.appwall.model.switcher.AnimParams;

import appwallflags.DebugFlags;
import appwallflags.GiftFlags;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import gift.GiftManager;
import giftui.GiftLauncher;
import app.image.ImageLoader;

public class AnimChildHolder {
    private GiftEntity gift;
    private int childIndex;
    private ViewGroup parentView;
    private AnimParams params;
    private View childView;
    private ImageView iconView;
    private TextView nameView, titleView;
    private ImageView badgeView;

    public AnimChildHolder(ViewGroup parentView, AnimParams params) {
        this.parentView = parentView;
        this.params = params;
        createChildView();
        setGift(null);
    }

    private void createChildView() {
        // View.inflate with a non-null root adds the inflated layout to parentView and returns
        // parentView, so the new child is fetched as the last child by index rather than from the
        // return value.
        View.inflate(parentView.getContext(), params.getLayoutId(), parentView);
        childIndex = parentView.getChildCount() - 1;
        childView = parentView.getChildAt(childIndex);
        // A lookup returns null when the layout has no view with that id; every bind method checks
        // its view for null, so layouts may leave any of these four out.
        iconView = childView.findViewById(ResourceIds2.giftIcon);
        titleView = childView.findViewById(ResourceIds2.giftTitle);
        nameView = childView.findViewById(ResourceIds2.giftName);
        badgeView = childView.findViewById(ResourceIds2.giftBadge);
        if (DebugFlags.isDebug())
        Log.e("AnimChildHolder", "createChildView:" + parentView.getChildCount());
    }


    private void bindIcon() {
        if (iconView != null) {
            ImageLoader.loadIcon(iconView, gift==null?null:gift.getIconUrl(),params.getDefaultIcon());
        }
    }

    private void bindName() {
        if (nameView != null) {
            nameView.setText(gift == null ? params.getDefaultName() : gift.getName());
        }
    }

    private void bindTitle() {
        if (titleView != null) {
            titleView.setText(gift == null ? params.getDefaultTitle() : gift.getTitle());
        }
    }

    private void bindBadge() {
        if (badgeView != null) {
            if (gift != null) {
                // The first flag wins over the second: {true, true} shows the primary badge,
                // {false, true} the secondary, {false, false} hides the badge, and no gift also
                // hides it.
                boolean[] ret = GiftFlags.getBadgeFlags(gift);
                if (ret[0]) {
                    badgeView.setImageResource(ResourceIds.badgePrimary);
                    badgeView.setVisibility(View.VISIBLE);
                } else if (ret[1]) {
                    badgeView.setImageResource(ResourceIds.badgeSecondary);
                    badgeView.setVisibility(View.VISIBLE);
                } else badgeView.setVisibility(View.GONE);
            } else badgeView.setVisibility(View.GONE);
        }
    }

    public GiftEntity getGift() {
        return gift;
    }

    public int getChildIndex() {
        return childIndex;
    }

    /**
     * Bits combine: bit 1 marks the gift and opens it, bit 2 launches GiftActivity, bit 4 reports
     * a click; action 5 with a gift does both bit 1 and bit 4. If nothing ran, for example action
     * 0, or action 1 or 4 with no gift, GiftActivity is launched as a fallback.
     */
    public void handleAction(int action) {
        boolean handled = false;
        Context context = parentView.getContext();
        GiftEntity ent = getGift();
        if ((action & 1) == 1 && ent != null) {
            GiftManager.getInstance().getGiftListStore().markGift(ent, true);
            GiftLauncher.open(context, ent, null);
            handled = true;
        }

        if ((action & 2) == 2) {
            GiftActivity.launch(context, 0);
            handled = true;
        }

        if ((action & 4) == 4 && ent != null) {
            GiftManager.getInstance().onGiftClick(ent);
            handled = true;
        }
        if (!handled) {
            GiftActivity.launch(context, 0);
        }
    }

    public void setGift(GiftEntity gift) {
        if (DebugFlags.isDebug())
        Log.e("AnimChildHolder", "setGiftEntity:" + getChildIndex() + " title:" + (gift == null ? "null" : gift.getTitle()));
        // Only the same non-null instance (compared by reference) skips the rebind; null always
        // rebinds, so setGift(null) resets the views to the defaults even when no gift was set
        // before.
        if (gift != null && this.gift == gift) {
            return;
        }
        this.gift = gift;
        bindIcon();
        bindTitle();
        bindName();
        bindBadge();
    }
}
