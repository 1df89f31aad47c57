/*
 * An FAQ screen that lists the items from FaqItems in a RecyclerView and themes its own views.
 * initView wires the back and feedback buttons and builds the adapter once. applyThemeTag styles
 * views by tag string, and onThemeChanged sets the page and status bar colors for light or dark
 * themes. The adapter reports its action through onActionClick, which either opens the trash page
 * or asks for all-files access. The feedback button here and ActivityFeedback's FAQ button open
 * each other, handing off between the two pages.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.adapter.OptionListAdapter;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsLarge;

import com.prisario.gallery.base.BaseActivity;

import storage.PermissionUtils;

import theme.Theme;
import theme.ThemeManager;
import theme.Themeable;

import skin.ThemeBackgroundProvider;

import support.FaqItems;

import utils.ActivityStarter;
import util.DensityUtils;
import util.DrawableUtils;
import utils.StateListUtils;
import app.util.ViewUtil;

public class ActivityFaq extends BaseActivity implements OptionListAdapter.OptionListener, Themeable {

    private OptionListAdapter faqAdapter;
    private View rootView;

    public static void start(Activity activity) {
        ActivityStarter.start(activity, new Intent(activity, ActivityFaq.class));
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        view.findViewById(ResourceIds2.faqBack).setOnClickListener(v -> onBackPressed());
        View feedbackBtn = view.findViewById(ResourceIds2.faqFeedback);
        // The current theme is cast to ThemeBackgroundProvider, so this throws ClassCastException
        // if the active theme does not implement it.
        ThemeBackgroundProvider bgProvider = (ThemeBackgroundProvider) ThemeManager.getInstance().getCurrentTheme();
        Drawable feedbackBtnBg = DrawableUtils.createSelector(bgProvider.getThemeColor(),
                0xB3FFFFFF, DensityUtils.dp2px(this, 100.0f));
        feedbackBtn.setBackground(feedbackBtnBg);
        feedbackBtn.setOnClickListener(v -> {
            Intent feedbackIntent = new Intent(ActivityFaq.this, ActivityFeedback.class);
            // With these flags an ActivityFeedback already in the task is brought back instead of
            // a second copy being created. Finishing this page keeps FAQ and feedback pages from
            // piling up.
            feedbackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            ActivityStarter.start(ActivityFaq.this, feedbackIntent);
            finish();
        });
        rootView = view.findViewById(ResourceIds2.root);
        RecyclerView faqList = view.findViewById(ResourceIds2.faqList);
        faqList.setLayoutManager(new LinearLayoutManager(this));
        // Created only on the first initView; any later call reuses the same adapter and its
        // items.
        if (faqAdapter == null) {
            faqAdapter = new OptionListAdapter(this, this, this);
            faqAdapter.setItems(FaqItems.create());
        }
        faqList.setAdapter(faqAdapter);
    }

    @Override
    public boolean applyThemeTag(Theme theme, Object tag, View view) {
        if ("faqCardBackground".equals(tag)) {
            view.setBackground(DrawableUtils.createRoundDrawable(DensityUtils.dp2px(view.getContext(), 10.0f),
                    theme.isLightTheme() ? 0x08000000 : 0x1AFFFFFF));
            return true;
        }
        if ("faqAnswerText".equals(tag)) {
            ((TextView) view).setTextColor(ColorUtils.setAlphaComponent(theme.getContentColor(), 0x99));
            return true;
        }
        if ("faqIcon".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getContentColor()));
            return true;
        }
        if ("faqHelpfulBtn".equals(tag)) {
            int radius = DensityUtils.dp2px(view.getContext(), 48.0f);
            view.setBackground(DrawableUtils.createSelector(
                    theme.isLightTheme() ? 0x0D000000 : 0x1AFFFFFF,
                    theme.isLightTheme() ? 0x1A000000 : 0x33FFFFFF,
                    radius));
            return true;
        }
        if ("faqOutlineBtn".equals(tag)) {
            view.setBackground(DrawableUtils.createStrokeDrawable(1000,
                    DensityUtils.dp2px(view.getContext(), 1.5f), theme.getThemeColor(), theme.getBackgroundColor()));
            ((TextView) view).setTextColor(theme.getThemeColor());
            return true;
        }
        if ("buttonConfirm".equals(tag)) {
            view.setBackground(StateListUtils.createStateListDrawable(
                    DrawableUtils.createSelector(theme.getThemeColor(),
                            0x33FFFFFF, 1000.0f),
                    DrawableUtils.createRoundDrawable(1000.0f,
                            ColorUtils.setAlphaComponent(theme.getThemeColor(), 0x4D))
            ));
            ((TextView) view).setTextColor(StateListUtils.createColorStateList(Color.WHITE, 0x80FFFFFF));
            return true;
        }
        // Unlike the other text branches, this one checks the type and returns false for a
        // non-TextView instead of throwing.
        if ("itemTextColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getContentColor());
                return true;
            }
        }
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return ResourceIdsLarge.activityFaq;
    }

    @Override
    public void onActionClick() {
        // Below API 30 no all-files permission is needed, so the trash page opens at once.
        // Otherwise, without that access, it is requested with code 2001 and the trash page is not
        // opened here.
        if (Build.VERSION.SDK_INT < 30 || PermissionUtils.hasAllFilesAccess()) {
            TrashActivity.start(this);
        } else {
            PermissionUtils.requestAllFilesAccess(this, 2001);
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        // The same light or dark color goes on the root and the status bar; the status bar's
        // boolean is true only for the light theme.
        rootView.setBackgroundColor(theme.isLightTheme() ? 0xFFF9FAFC : 0xFF131416);
        if (theme.isLightTheme()) {
            ViewUtil.setStatusBarColor(this, 0xFFF9FAFC, true);
        } else {
            ViewUtil.setStatusBarColor(this, 0xFF131416, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds every row each time the page returns to the front. The null check covers a
        // resume before initView has built the adapter.
        if (faqAdapter != null) {
            faqAdapter.notifyDataSetChanged();
        }
    }
}
