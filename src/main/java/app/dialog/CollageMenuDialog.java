/*
 * Shows a collage entry menu with three start options and a promotional banner, and closes itself
 * after any tap. createContentView inflates the layout, wires every clickable row to this dialog
 * as click listener, and then calls loadBanner. loadBanner needs the banner field to be assigned
 * already. onClick routes each row to a CollageSelectActivity start mode with an empty starting
 * list, or routes the banner to ImageActions.openPromoApp, and then dismisses.
 */
package app.dialog;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsLarge;

import com.bumptech.glide.Glide;
import com.prisario.appwall.GiftEntity;
import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.module.theme.view.ColorLinearLayout;

import app.gallery.ui.BaseDialog;

import app.common.ImageActions;

import java.util.ArrayList;

import theme.ThemeManager;

import gift.GiftManager;

/**
 * 拼图入口弹窗
 */
public class CollageMenuDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Assigned in createContentView before loadBanner runs; loadBanner dereferences it, so it must
     * not be called any earlier.
     */
    private ColorImageView banner;

    public CollageMenuDialog(BaseActivity context) {
        super(context);
    }

    /**
     * 加载Banner（广告用）
     */
    private void loadBanner() {
        // Searches the stored gift list in three passes of falling priority: first a name
        // containing the first substring, then a name containing the second, then a package name
        // containing the third. A match from an earlier pass wins even if a gift earlier in the
        // list matches a later pass; null means no pass matched.
        GiftEntity bannerGift = (GiftEntity) GiftManager.getInstance().getGiftListStore().find(giftList -> {
            for (GiftEntity giftEntity : giftList) {
                String str = giftEntity.getName();
                if (str != null && str.contains("videomaker")) {
                    return giftEntity;
                }
            }
            for (GiftEntity giftEntity : giftList) {
                String str = giftEntity.getName();
                if (str != null && str.contains("veditorMaker")) {
                    return giftEntity;
                }
            }
            for (GiftEntity giftEntity : giftList) {
                String str = giftEntity.getPackageName();
                if (str != null && str.contains("photo.video.maker.music.slideshow")) {
                    return giftEntity;
                }
            }
            return null;
        });
        // A match with no icon URL is treated like no match. Theme tint is off while a remote icon
        // is loaded, including the placeholder Glide shows during the load, and on when only the
        // local placeholder is set.
        if (bannerGift != null && !TextUtils.isEmpty(bannerGift.getIconUrl())) {
            banner.setThemeTintEnabled(false);
            Glide.with(hostContext).load(bannerGift.getIconUrl()).placeholder(ResourceIds.collage_banner_placeholder).into(banner);
        } else {
            banner.setThemeTintEnabled(true);
            banner.setImageResource(ResourceIds.collage_banner_placeholder);
        }
    }

    @Override
    protected View createContentView() {
        View customView = LayoutInflater.from(hostContext).inflate(ResourceIdsLarge.dialog_collage_menu, null);
        ColorLinearLayout empty = customView.findViewById(ResourceIds2.collage_empty);
        ColorLinearLayout collage = customView.findViewById(ResourceIds2.collage_grid);
        ColorLinearLayout freestyle = customView.findViewById(ResourceIds2.collage_freestyle);
        empty.setOnClickListener(this);
        collage.setOnClickListener(this);
        freestyle.setOnClickListener(this);
        banner = customView.findViewById(ResourceIds2.collage_banner_image);
        customView.findViewById(ResourceIds2.collage_banner).setOnClickListener(this);

        // In a dark theme the three rows stop taking the theme color.
        if (ThemeManager.getInstance().getCurrentTheme().isDarkTheme()) {
            empty.setThemeColorEnabled(false);
            collage.setThemeColorEnabled(false);
            freestyle.setThemeColorEnabled(false);
        }

        loadBanner();
        return customView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds2.collage_empty) {
            CollageSelectActivity.startEmpty((BaseActivity) hostContext);
        } else if (v.getId() == ResourceIds2.collage_grid) {
            CollageSelectActivity.startCollage((BaseActivity) hostContext, new ArrayList<>());
        } else if (v.getId() == ResourceIds2.collage_freestyle) {
            CollageSelectActivity.startFreestyle((BaseActivity) hostContext, new ArrayList<>());
        } else if (v.getId() == ResourceIds2.collage_banner) {
            ImageActions.openPromoApp((BaseActivity) hostContext);
        }
        // Runs for every click, including ids that match no branch.
        dismiss();
    }
}
