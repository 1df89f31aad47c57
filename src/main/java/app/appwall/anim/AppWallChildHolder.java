/*
 * Binds a GiftEntity, or the AnimParams defaults when there is none, into the icon, title, name
 * and badge views of an existing AppWallLayout, looking them up there instead of inflating a
 * child. The constructor finds the views and then calls setGift(null), so the defaults show first.
 * setGift rebinds every view when the gift changes. openGift always launches GiftActivity and
 * reports a click only when a gift is set.
 */
package app.appwall.anim;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.appwall.AppWallLayout;
import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.display.GiftActivity;
import com.prisario.appwall.model.switcher.AnimParams;

import appwallflags.GiftFlags;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import gift.GiftManager;
import app.image.ImageLoader;

public class AppWallChildHolder {
    private GiftEntity gift;
    private AppWallLayout layout;
    private AnimParams params;
    private ImageView iconView;
    private TextView nameView, titleView;
    private ImageView badgeView;

    public AppWallChildHolder(AppWallLayout layout, AnimParams params) {
        this.layout = layout;
        this.params = params;
        bindViews();
        setGift(null);
    }

    private void bindViews() {
        // Any of these may be null when the layout lacks the id; each bind method checks its view
        // before use.
        iconView = layout.findViewById(ResourceIds2.giftIcon);
        titleView = layout.findViewById(ResourceIds2.giftTitle);
        nameView = layout.findViewById(ResourceIds2.giftName);
        badgeView = layout.findViewById(ResourceIds2.giftBadge);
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
                // The first flag takes precedence: {true, true} gives the primary badge, {false,
                // true} the secondary, and all-false or no gift hides it.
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

    public void openGift() {
        Context context = layout.getContext();
        GiftEntity ent = getGift();
        // GiftActivity is launched before the null check, so it opens even when no gift is bound;
        // only the click report needs a gift.
        GiftActivity.launch(context, 0);
        if (ent == null) {
            return;
        }
        GiftManager.getInstance().onGiftClick(ent);
    }

    public void setGift(GiftEntity gift) {
        // A repeated non-null instance, compared by reference, skips the rebind; null always
        // rebinds to the defaults.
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
